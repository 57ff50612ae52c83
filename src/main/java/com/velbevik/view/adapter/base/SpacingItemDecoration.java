/*
 * Sets the gaps around RecyclerView items, with spacing/4 as the usual gap in integer pixels, so
 * spacing 10 gives 2. A single-column list gets a bottom gap on every item and a top gap on the
 * first. In a grid, header rows are left untouched, full-width items get full spacing left and
 * right when sticky headers are on, and other items get a quarter gap on each side.
 */
package com.velbevik.view.adapter.base;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private final StickyHeaderAdapter adapter;

	private int spacing;

	private int spanCount;

	public SpacingItemDecoration(final int spacing, final StickyHeaderAdapter adapter) {
		this.adapter = adapter;
		this.spacing = spacing;
		// Read once, so later changes to the adapter's span count are not seen.
		spanCount = adapter.getSpanCount();
	}

	@Override
	public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
		int spanIndex;
		int spanSize;
		boolean hasStickyHeaders;
		final int position = parent.getChildAdapterPosition(view);
		if(spanCount <= 1) {
			outRect.bottom = spacing / 4;
			outRect.left = 0;
			outRect.right = 0;
			if(parent.getChildAdapterPosition(view) == 0) {
				outRect.top = spacing / 4;
			}
		} else if(!adapter.isHeader(position)) {
			final int positionInSection = adapter.getPositionInSection(position);
			final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
			if(lp instanceof GridLayoutManager.LayoutParams) {
				final GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) lp;
				spanSize = glp.getSpanSize();
				spanIndex = glp.getSpanIndex();
			} else {
				// Without grid layout params the column is worked out from the position in the
				// section; e.g. the seventh item (index 6) with 3 spans is in column 0.
				spanIndex = positionInSection % spanCount;
				spanSize = 1;
			}
			hasStickyHeaders = adapter.hasStickyHeaders();
			if(spanSize <= 0 || spanIndex < 0) {
				// no valid span: offsets stay untouched
			} else {
				if(spanSize == spanCount) {
					if(hasStickyHeaders) {
						// item spans the full width
						outRect.left = spacing;
						outRect.right = spacing;
					}
				} else {
					outRect.bottom = 0;
					if(spanCount < 2) {
						if(positionInSection == 0) {
							outRect.top = 0;
						} else {
							outRect.left = spacing;
							outRect.right = spacing;
						}
					} else {
						if(positionInSection < spanCount) {
							outRect.bottom = spacing / 4;
							outRect.top = spacing / 4;
							outRect.left = spacing / 4;
							outRect.right = spacing / 4;
						} else {
							outRect.bottom = spacing / 4;
							outRect.left = spacing / 4;
							outRect.right = spacing / 4;
							outRect.top = spacing / 4;
						}
					}
				}
			}
		}
	}
}
