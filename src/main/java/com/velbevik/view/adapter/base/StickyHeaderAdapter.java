package com.velbevik.view.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Section model for a grid with headers; positions are adapter positions that include header rows.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

	/**
	 * Return the header ID for a given position.
	 */
	long getHeaderId(int position);

	/**
	 * Return the header ID for a given position.
	 */
	long getItemHeaderId(int position);

	/**
	 * Return the position of the header of the section that the given position or header belongs to.
	 */
	int getHeaderPosition(int position);

	/**
	 * True if the adapter has sticky headers.
	 */
	boolean hasStickyHeaders();

	/**
	 * True if the position represents a header view.
	 */
	boolean isHeader(final int position);

	/**
	 * Return the position of the item in its section.
	 */
	int getPositionInSection(int position);

	/**
	 * Return the span count of the recycler view.
	 */
	int getSpanCount();

	/**
	 * Create a new view holder for a section.
	 */
	VH createViewHolder(ViewGroup parent);

	/**
	 * Bind a view holder to a header's data.
	 */
	void bindHeaderViewHolder(VH vh, int position);
}
