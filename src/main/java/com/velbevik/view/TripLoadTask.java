/*
 * Imports one shared trip into the local trip database and then opens it. onPreExecute disables
 * the trip list and shows loading screen 93. doInBackground saves the first TripSummary as the
 * main trip and adds each visit from its days array. onPostExecute undoes the loading state, if
 * the activity is still alive. On success it records an "Itinerary"/"Load" event and starts the
 * trip or map screen. Any exception while saving yields false, so nothing is opened.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.model.Trip;
import com.velbevik.model.TripSummary;
import com.velbevik.util.AppUtils;

import org.json.JSONObject;

final class TripLoadTask extends AsyncTask {

    TripLoadTask(final GuideLoadTripActivity activity) {
        this.activity = activity;
    }

    final GuideLoadTripActivity activity;

    @Override
    protected final Object doInBackground(Object... params) {
        // The varargs array must have runtime type TripSummary[], or this cast throws outside the
        // try; only element 0 is used.
        return saveTrip((TripSummary[]) params);
    }

    @Override
    protected void onPostExecute(final Object isSuccess) {

        // When the activity is finishing, the loading view and list state are left alone and no
        // navigation happens.
        if (!activity.isFinishing()) {
            activity.hideLoading(93);
            activity.tripList.setEnabled(true);
            // Unboxes the Boolean from saveTrip, which is never null.
            if ((Boolean) isSuccess) {
                activity.trackEvent("Itinerary", "Load", "", true);
                Navigator.getInstance().startTripOrMap((Context) activity, true);
            }
        }
    }

    private Boolean saveTrip(final TripSummary... params) {
        Boolean result;
        try {
            TripSummary summary = params[0];
            Trip trip = this.activity.tripDatabase.loadTripByShareId(summary.tripId);
            // When the loaded trip's position differs from the share id, all main trips are
            // cleared and a fresh trip is created. A null trip throws here and the whole save
            // returns false.
            if (trip.position != summary.tripId) {
                this.activity.tripDatabase.clearMainTrips();
                trip = this.activity.tripDatabase.createTrip();
            }
            trip.dayNumber = 1;
            trip.firstDay = 1;
            trip.title = summary.title;
            trip.setStartMillis(AppUtils.shiftTimeZone(summary.startDate.getTime(), false));
            trip.setEndMillis(AppUtils.shiftTimeZone(summary.endDate.getTime(), false));
            trip.deleted = true;
            trip.archived = true;
            trip.position = summary.tripId;
            trip.version = summary.dayCount;
            // The note is set only for a non-empty location; otherwise the trip keeps its earlier
            // note.
            if (summary.location != null && summary.location.length() > 0) {
                trip.note = "http://guide.example/trip/" + summary.location;
            }
            this.activity.tripDatabase.saveTrip(trip, false);
            // Turns the share id, stored in position, into the local row id in the "ztrip" table.
            int dayId = this.activity.tripDatabase.getIdByShareIdBound(trip.position, "ztrip");
            // The return value is discarded.
            this.activity.tripDatabase.hasVisitsInTrip(dayId);
            this.activity.tripDatabase.setMainTrip(dayId, trip.isDirty);
            int count = summary.days.length();
            for (int i = 0; i < count; i++) {
                JSONObject json = summary.days.optJSONObject(i);
                int placeId = json.optInt("poi_id");
                // Looks the place up by poi_id first; a result of 0 or less falls back to the
                // user_poi_id lookup.
                int index = this.activity.tripDatabase.findPrimaryKey(placeId, "zattraction");
                if (index <= 0) {
                    index = this.activity.tripDatabase.getIdByShareIdBound(json.optInt("user_poi_id"), "zattraction");
                }

                // optInt yields 0 for missing fields, so a visit with no day or period still gets
                // added with zeros.
                this.activity.tripDatabase.addVisitToItinerary(index, json.optInt("day_number"),
                        json.optInt("period_type_id"), json.optInt("order_in_period"), trip.tripId, null);
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    @Override
    protected final void onPreExecute() {
        activity.tripList.setEnabled(false);
        // Uses the same id 93 that onPostExecute passes to hideLoading.
        activity.showLoading(93);
    }
}
