/*
 * Search-button listener that opens the search screen through Navigator, using the routing
 * activity's support fragment manager. The clicked view is ignored and no state is kept.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;

/**
 * Click handler for the search button.
 */
final class RoutingSearchClickListener implements View.OnClickListener {
	final MapViewRoutingActivity activity;

	RoutingSearchClickListener(MapViewRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Opens the search UI in the activity's fragment manager.
		Navigator.showSearch(activity.getSupportFragmentManager());
	}
}
