/*
 * Reorders the itinerary off the UI thread: doInBackground builds an ItineraryBuilder from the
 * activity's current trip, database and location, then onPostExecute tracks an Itinerary/Order
 * event and dismisses the activity's waiting dialog.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.itinerary.ItineraryBuilder;

import org.pellatec.track.GeoPoint;

final class ItineraryReorderTask extends AsyncTask {

	final TripActivitySwitchActivity activity;

	ItineraryReorderTask(TripActivitySwitchActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		// With no location nothing is built, but the waiting dialog is still dismissed afterwards.
		if(this.activity.location != null){
			new ItineraryBuilder(this.activity.getApplicationContext(), this.activity.getTripDao().getCurrentTrip(), this.activity.tripDatabase, new GeoPoint(this.activity.location));
		}

		return Boolean.valueOf(true);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute((Boolean) result);

		if (this.activity.isFinishing()) {
			return;
		}

		this.activity.trackEvent("Itinerary", "Order", "", true);

		// hide dialog
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
	}
}
