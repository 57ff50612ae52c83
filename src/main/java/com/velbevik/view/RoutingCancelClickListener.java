/*
 * Cancel-button listener that passes every tap to MapViewRoutingActivity.resetRouting. It keeps no
 * state beyond the activity it was built with.
 */
package com.velbevik.view;

import android.view.View;

/**
 * Click handler for the cancel button.
 */
final class RoutingCancelClickListener implements View.OnClickListener {
	final MapViewRoutingActivity activity;

	RoutingCancelClickListener(MapViewRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Clears the route and resets the stored map mode.
		activity.resetRouting();
	}
}
