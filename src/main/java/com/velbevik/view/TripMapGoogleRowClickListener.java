/*
 * Handles a tap on one row of the Google trip map list. For a non-negative holder id, it writes
 * the activity's day number and the row's day period into the current trip, the database and
 * tripState. It stores hint, subtitle, category, camera zoom, subject and position in settings,
 * then shows the visit dialog for the row.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.Trip;

/**
 * Click handler for a trip map row; it persists the selection and opens the visit dialog.
 */
final class TripMapGoogleRowClickListener implements View.OnClickListener {
    final TripMapRowHolder holder;
    final TripMapRowAdapter adapter;

    TripMapGoogleRowClickListener(TripMapRowAdapter adapter, TripMapRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int id = this.holder.id;
        // Negative ids are ignored; id 0 still passes this check.
        if (id >= 0) {
            // Needs a current trip in tripDatabase, because the next line dereferences it.
            Trip trip = this.adapter.activity.tripDatabase.getCurrentTrip();
            trip.dayNumber = this.adapter.activity.getDayNumber();
            trip.firstDay = this.holder.dayPeriod;
            // Updates both the stored current trip and the activity's tripState with the same
            // day number and period.
            this.adapter.activity.tripDatabase.setCurrentDayAndPeriod(trip.dayNumber, trip.firstDay, trip.tripId, trip.position);
            // The hint and subtitle keys are both set to true on every accepted tap.
            this.adapter.activity.settings.putBoolean(this.adapter.activity.getHint(), true);
            this.adapter.activity.settings.putBoolean(this.adapter.activity.getSubtitle(), true);
            // The row id is stored under the category key. For example, tapping a row with id 7
            // stores 7.
            this.adapter.activity.settings.putInt(this.adapter.activity.getCategory(), id);
            // The camera zoom is truncated to an int before being stored.
            this.adapter.activity.settings.putInt(TripMapActivityGoogle.getZoomKey(), (int) ((GoogleMtripMap) this.adapter.activity.mapView).getMap().getCameraPosition().zoom);
            // holder.duration holds the trip id or subject id set in bindView.
            this.adapter.activity.settings.putInt(this.adapter.activity.getCurrentSubjectKey(), this.holder.duration);
            this.adapter.activity.settings.putInt(this.adapter.activity.getPositionKey(), this.holder.position);
            this.adapter.activity.tripState.dayNumber = this.adapter.activity.getDayNumber();
            this.adapter.activity.tripState.firstDay = this.holder.dayPeriod;
            // The returned instance is discarded.
            Navigator.getInstance();
            // The dialog gets holder.duration and the row id, the same values just stored under
            // the subject and category keys.
            TripDialogLauncher.showVisitDialog(this.adapter.activity.getSupportFragmentManager(), this.holder.duration, id);
        }
    }
}
