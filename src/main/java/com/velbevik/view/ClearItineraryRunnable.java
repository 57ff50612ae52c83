/*
 * Posted to the UI thread by addToTrip after a visit is removed; unselects the itinerary toggle
 * unless it or the activity is gone.
 */
package com.velbevik.view;

final class ClearItineraryRunnable implements Runnable {

	final PoiDetailFragment owner;

	ClearItineraryRunnable(final PoiDetailFragment poiDetailActivity) {
		owner = poiDetailActivity;
	}

	@Override
	public void run() {
		if(owner.itineraryToggle != null && !owner.isActivityGone()) {
			owner.itineraryToggle.updateSelection(false);
		}
	}
}
