package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * A holder for a trip summary widget
 * 
 */
final class TripViewHolder {

	/** The position of the trip */
	public int position;

	/** The title view */
	public final TextView titleView;

	/** The trip dates */
	public final TextView dateView;

	/**
	 * Constructs a new holder
	 * 
	 * @param view
	 *            the view from which to get the components
	 */
	public TripViewHolder(final View view) {
		// Both views must exist in the trip row layout.
		titleView = (TextView) view.findViewById(R.id.titleNameTV);
		dateView = (TextView) view.findViewById(R.id.dateTV);
	}
}
