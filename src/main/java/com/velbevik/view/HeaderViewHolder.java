package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

/**
 * A holder for a header view
 * 
 */
public final class HeaderViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
	/** The title view */
	public final TextView titleView;

	/**
	 * Constructs a new header view holder
	 * 
	 * @param view
	 *            the view from which to get the components
	 */
	public HeaderViewHolder(final View view) {
		super(view);
		// The whole inflated view is the title, so the header layout must be a TextView.
		titleView = (TextView) view;
	}
}
