package com.velbevik.view.component.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView whose first and last visible position lookups work with either a staggered grid or
 * a linear layout manager.
 */
public class StickyListHeadersRecyclerGridView extends RecyclerView {

    /** positions per span, passed to the staggered layout manager. */
    private int[] spanIndices;

    /** whether the section header of the top row stays pinned (see StickyHeaderDecoration). */
    private boolean headersSticky = true;

    // Constructors ---------------------------------------------------------------------------------------------------

    public StickyListHeadersRecyclerGridView(Context context) {
        super(context);
    }

    public StickyListHeadersRecyclerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersRecyclerGridView(Context context, AttributeSet attrs,
                                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Get first visible position by manager type (linear or staggered)
     * @return int
     */
    public final int getFirstVisiblePosition() {
        try {
            LayoutManager layoutManager = getLayoutManager();

            if (layoutManager != null) {

                // The staggered check comes first. Each branch casts to one concrete manager type,
                // so their order decides which branch handles a manager.
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // The result is an array with one entry per span. Only the entry for the first
                    // span is returned.
                    int[] positions = ((StaggeredGridLayoutManager) layoutManager)
                            .findFirstVisibleItemPositions(spanIndices);

                    if (positions != null && positions.length > 0) {
                        return positions[0];
                    }

                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager)
                            .findFirstVisibleItemPosition();
                }
            }
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }

    /**
     * Does nothing when there is no layout manager or when position is not below the value
     * returned by getItemCount(). Negative positions are not filtered here.
     */
    public final void scrollToPositionSafe(int position) {
        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager != null && position < getLayoutManager().getItemCount()) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Get last visible position by manager type (linear or staggered)
     * @return int
     */
    public final int getLastVisiblePosition() {
        try {
            LayoutManager layoutManager = getLayoutManager();

            if (layoutManager != null) {

                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // Only the first span's entry is returned, so on a multi-span grid this may
                    // not be the greatest visible position.
                    int[] positions = ((StaggeredGridLayoutManager) layoutManager)
                            .findLastVisibleItemPositions(spanIndices);

                    if (positions != null && positions.length > 0) {
                        return positions[0];
                    }

                } else if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                }
            }
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }

    public final void setAreHeadersSticky(boolean sticky) {
        if (headersSticky != sticky) {
            headersSticky = sticky;
            invalidateItemDecorations();
        }
    }

    public final boolean areHeadersSticky() {
        return headersSticky;
    }

    /**
     * Stops any fling and goes back to the first row.
     */
    public final void resetSelection() {
        stopScroll();
        scrollToPositionSafe(0);
    }

}
