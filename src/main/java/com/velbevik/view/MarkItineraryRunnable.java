/*
 * Posted to the UI thread by addToTrip after a visit is placed; selects the itinerary toggle
 * unless it or the activity is gone.
 */
package com.velbevik.view;

final class MarkItineraryRunnable implements Runnable {

	final PoiDetailFragment owner;

	MarkItineraryRunnable(final PoiDetailFragment poiDetailActivity) {
		owner = poiDetailActivity;
	}

	@Override
	public void run() {
		if(owner.itineraryToggle != null && !owner.isActivityGone()) {
			owner.itineraryToggle.updateSelection(true);
		}
	}
}
