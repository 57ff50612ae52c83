/*
 * Receives location messages on a Handler and hands each one to the map activity. It accepts a
 * location only while checkLocationAtDestination approves it and otherwise stops location updates.
 * The first accepted location also centers the map at the current zoom and clears the pending
 * initial-load flag.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

// handler used to process the latest location received from the location
// service
final class LocationMessageHandler extends Handler {
	/**
	 * Weak so that queued messages do not keep a closed activity alive; a cleared reference makes
	 * messages no-ops.
	 */
	private final WeakReference<AbstractGeneralMtripMapViewActivity> activityRef;

	public LocationMessageHandler(final AbstractGeneralMtripMapViewActivity activity) {
		activityRef = new WeakReference<AbstractGeneralMtripMapViewActivity>(activity);

	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			final AbstractGeneralMtripMapViewActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing() || msg == null) {
				return;
			}
			final Location location = (Location) msg.obj;
			// A location that fails the destination check stops further updates and is not
			// forwarded to the activity.
			if (!activity.checkLocationAtDestination(location, activity.getTripDao(), true)) {
				if (activity.locationManager != null) {
					activity.locationManager.stopUpdates();
				}
				return;
			}
			activity.onLocationChanged(location);
			if (activity.isInitialLoadPending()) { // on the initial load always
													// center the location

				activity.initialLoadPending = false;
				activity.mapView.centerOnLocation(location, activity.mapView.getZoom());
			}

		} catch (Exception ex2) {

		}
	}
}
