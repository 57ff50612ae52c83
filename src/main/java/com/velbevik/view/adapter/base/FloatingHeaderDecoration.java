/*
 * Draws the header of the section at the top of a RecyclerView over its rows, shifted by a fixed
 * offset, and slides it up as the next section's header reaches it. Drawing stops early when the
 * list's adapter is empty or reports no sticky headers; section questions go to the adapter given
 * at construction. A top row that is itself a header is drawn as it is; otherwise the header view
 * comes from headerDrawer.
 */
package com.velbevik.view.adapter.base;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.util.NullTarget;
import com.velbevik.view.recycler.cache.HeaderDrawer;
import com.velbevik.view.recycler.cache.OffsetViewFactory;

public final class FloatingHeaderDecoration extends RecyclerView.ItemDecoration {

	private final StickyHeaderAdapter adapter;

	private final HeaderDrawer headerDrawer;

	private float offset;

	public FloatingHeaderDecoration(final StickyHeaderAdapter adapter, final float offset) {
		this.adapter = adapter;
		headerDrawer = new OffsetViewFactory(adapter);
		this.offset = offset;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		new NullTarget();
		final RecyclerView.Adapter recyclerAdapter = parent.getAdapter();
		if(recyclerAdapter == null || recyclerAdapter.getItemCount() <= 0) {
			return;
		}
		if(!(recyclerAdapter instanceof StickyHeaderAdapter && ((StickyHeaderAdapter) recyclerAdapter).hasStickyHeaders())) {
			return;
		}
		final View topChild = parent.getChildAt(0);
		final int topChildPosition = parent.getChildAdapterPosition(topChild);
		int headerId;
		View currentHeader;
		if(!adapter.isHeader(topChildPosition)) {
			headerId = (int) adapter.getItemHeaderId(topChildPosition);
			currentHeader = headerDrawer.getHeaderView(parent, headerId, topChildPosition);
		} else {
			headerId = (int) adapter.getHeaderId(topChildPosition);
			currentHeader = topChild;
		}
		for(int i = 1;i < parent.getChildCount() - 1;++i) {
			final View child = parent.getChildAt(i);
			final int position = parent.getChildAdapterPosition(child);
			if(adapter.isHeader(position)) {
				if(headerId != adapter.getHeaderId(adapter.getHeaderPosition(position))) {
					// Example: a next header at top 20, with offset 10 and a 48-pixel current
					// header, gives 30, so the canvas moves up 18 and the current header's bottom
					// meets 30; at 0 or less the new header itself is drawn instead.
					final float biasedOffset = child.getTop() + offset;
					if(biasedOffset <= 0) {
						child.draw(c);
						return;
					}
					final int headerHeight = currentHeader.getHeight();
					if(biasedOffset <= headerHeight) {
						c.translate(0, biasedOffset - headerHeight);
					}
					break;
				}
			}
		}
		currentHeader.draw(c);
	}
}
