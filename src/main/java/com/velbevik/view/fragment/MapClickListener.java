/*
 * Click listener set on the trip journal map's content view; onClick takes no action.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class MapClickListener implements View.OnClickListener {
	final TripJournalMapFragment fragment;

	MapClickListener(final TripJournalMapFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
	}
}
