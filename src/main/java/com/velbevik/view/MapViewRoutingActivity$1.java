package com.velbevik.view;

import android.view.View;

/**
 * Click handler for the cancel button.
 */
final class MapViewRoutingActivity$1 implements View.OnClickListener {
	final MapViewRoutingActivity activity;

	MapViewRoutingActivity$1(MapViewRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Clears the route and resets the stored map mode.
		activity.resetRouting();
	}
}
