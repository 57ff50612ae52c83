/*
 * Keeps the current section's header drawn at the top of a RecyclerView and pushes it up as the
 * next section's header arrives. It does nothing for an empty list, an adapter without sticky
 * headers, or a StickyListHeadersRecyclerGridView whose headers are set not to stick. The section
 * comes from the header position of the top row; its header is the top row itself when that row is
 * a header, or else a view from the cached headerDrawer.
 */
package com.velbevik.view.adapter.base;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.util.NullTarget;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.recycler.cache.CachedViewFactory;
import com.velbevik.view.recycler.cache.HeaderDrawer;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

	private final StickyHeaderAdapter adapter;

	private final HeaderDrawer headerDrawer;

	public StickyHeaderDecoration(final StickyHeaderAdapter adapter) {
		this.adapter = adapter;
		headerDrawer = new CachedViewFactory(adapter);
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
		// A list whose headers are set not to stick lets them scroll with the rows.
		if(parent instanceof StickyListHeadersRecyclerGridView && !((StickyListHeadersRecyclerGridView) parent).areHeadersSticky()) {
			return;
		}
		final View topChild = parent.getChildAt(0);
		final int topChildPosition = parent.getChildAdapterPosition(topChild);
		final int headerPosition = adapter.getHeaderPosition(topChildPosition);
		final int headerId = (int) adapter.getHeaderId(headerPosition);
		View currentHeader = topChild;
		if(!adapter.isHeader(topChildPosition)) {
			currentHeader = headerDrawer.getHeaderView(parent, headerId, headerPosition);
		}
		// Saved so any translate below is undone once the header is drawn, and later drawing is
		// not shifted.
		final int saveCount = c.getSaveCount();
		for(int i = 1;i < parent.getChildCount() - 1;++i) {
			final View child = parent.getChildAt(i);
			final int position = parent.getChildAdapterPosition(child);
			if(adapter.isHeader(position)) {
				final long nextHeaderId = adapter.getHeaderId(adapter.getHeaderPosition(position));
				if(headerId != nextHeaderId) {
					// Example: a next header at top 30 and a 48-pixel header move the canvas up 18
					// so the two meet; at 0 or less the new header is already at the top and is
					// drawn instead.
					final int offset = child.getTop();
					if(offset <= 0) {
						child.draw(c);
						return;
					}
					final int headerHeight = currentHeader.getHeight();
					if(offset <= headerHeight) {
						c.save();
						c.translate(0, offset - headerHeight);
					}
					break;
				}
			}
		}
		currentHeader.draw(c);
		c.restoreToCount(saveCount);
	}
}
