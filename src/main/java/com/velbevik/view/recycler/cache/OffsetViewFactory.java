/*
 * Builds sticky-header views and caches them, binding each new view to the nearest header item at
 * or before the given adapter position. The view is measured to the parent's width and laid out at
 * the origin. It is stored under the id the adapter reports for that found header position. Cached
 * views are never removed.
 */
package com.velbevik.view.recycler.cache;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.base.StickyHeaderAdapter;

/**
 * {@link HeaderDrawer} that caches header views, binding each one to the header item
 * found at or before the given adapter position.
 */
public final class OffsetViewFactory implements HeaderDrawer {
    private final LongSparseArray<View> viewCache = new LongSparseArray<>();
    private final StickyHeaderAdapter helper;

    public OffsetViewFactory(StickyHeaderAdapter helper) {
        super();
        this.helper = helper;
    }

    @Override
    public final View getHeaderView(RecyclerView parent, int headerId, int adapterPosition) {
        View view = viewCache.get(headerId);
        if (view == null) {
            // Walk back to the nearest header item
            int offset = 0;
            while (!helper.isHeader(adapterPosition + offset) && adapterPosition + offset - 1 >= 0) offset--;
            // Example: header at position 0 and items at 1 and 2. For adapterPosition 2, the
            // offset goes to -1, then to -2, and stops at header 0. The walk also stops at
            // position 0 even if that position is not a header.
            int headerPosition = adapterPosition + offset;

            RecyclerView.ViewHolder holder = helper.createViewHolder(parent);
            helper.bindHeaderViewHolder(holder, headerPosition);
            view = holder.itemView;

            // Setup layout params
            if (view.getLayoutParams() == null) view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Width is the parent's exact width minus padding. Height is UNSPECIFIED, so the
            // header takes its natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);

            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

            view.measure(childWidth, childHeight);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // Lookups use the headerId argument, so a cached view is found again only when that id
            // equals the adapter's id for the found position.
            viewCache.put(helper.getHeaderId(adapterPosition + offset), view);
        }
        return view;
    }
}
