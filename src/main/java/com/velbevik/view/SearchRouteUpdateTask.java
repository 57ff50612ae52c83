/*
 * Runs once in the background to put the selected street search result on the routing map. It
 * reads searchResultId from MapViewRoutingActivity, loads that street through the trip DAO, and
 * sets it as the current route with the bounds flag true. No work is done after the load.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.osm.views.markers.BaseMarkerLayer;

/**
 * Shows the selected street result as the current route, fitting the map to its bounds.
 */
final class SearchRouteUpdateTask extends AsyncTask<Void, Integer, Void> {
	final MapViewRoutingActivity activity;

	SearchRouteUpdateTask(MapViewRoutingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return updateSearchRoute();
	}

	private Void updateSearchRoute() {
		try {
			// A search result ID of -1 means nothing has been selected. Any failure is ignored, so
			// the map keeps its previous route.
			if (activity.searchResultId != -1) {
				((BaseMarkerLayer) activity.mapView).setCurrentRouteWithBounds(activity.getTripDao().getStreetById(activity.searchResultId, activity.getApplicationContext()), true);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
