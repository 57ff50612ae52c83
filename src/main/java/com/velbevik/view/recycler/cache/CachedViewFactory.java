/*
 * Builds header views for a sticky-header RecyclerView and caches one view per header id, so each
 * id is inflated and measured once. On a cache miss, the adapter creates a holder and binds it at
 * the given position. The view is then measured to the parent's width and laid out at the origin.
 * Cached views are never removed.
 */
package com.velbevik.view.recycler.cache;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.base.StickyHeaderAdapter;

/**
 * {@link HeaderDrawer} that caches the header views based on their id
 */
public final class CachedViewFactory implements HeaderDrawer {
    /**
     * Keyed by the int header id widened to long.
     */
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();
    private final StickyHeaderAdapter helper;

    public CachedViewFactory(StickyHeaderAdapter helper) {
        this.helper = helper;
    }

    @Override
    public final View getHeaderView(RecyclerView parent, int headerId, int adapterPosition) {
        View view = viewCache.get(headerId);

        if (view == null) {
            RecyclerView.ViewHolder holder = helper.createViewHolder(parent);
            helper.bindHeaderViewHolder(holder, adapterPosition);
            view = holder.itemView;

            // Setup layout params
            if (view.getLayoutParams() == null)
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Width is the parent's exact width minus padding. Height is UNSPECIFIED, so the
            // header takes its natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);

            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

            view.measure(childWidth, childHeight);
            // Gives the detached view its measured bounds at the origin.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            viewCache.put(headerId, view);
        }
        return view;
    }
}
