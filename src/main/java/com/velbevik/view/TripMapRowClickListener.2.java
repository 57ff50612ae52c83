package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.Trip;

/**
 * Click handler for a trip map row; it persists the selection and opens the visit dialog.
 */
final class TripMapRowClickListener implements View.OnClickListener {
    final TripMapRowHolder holder;
    final TripMapRowAdapter adapter;

    TripMapRowClickListener(TripMapRowAdapter adapter, TripMapRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int id = this.holder.id;
        // Negative ids are ignored; id 0 still passes this check.
        if (id >= 0) {
            Trip trip = this.adapter.activity.dbHelper.getCurrentTrip();
            trip.dayNumber = TripMapActivityGoogle.access$3300(this.adapter.activity);
            trip.firstDay = this.holder.dayPeriod;
            // Updates both the stored current trip and the activity's currentTrip with the same
            // day number and period.
            this.adapter.activity.dbHelper.setCurrentDayAndPeriod(trip.dayNumber, trip.firstDay, trip.tripId, trip.position);
            this.adapter.activity.preferences.putBoolean(this.adapter.activity.getListModeKey(), true);
            this.adapter.activity.preferences.putBoolean(this.adapter.activity.getSelectionKey(), true);
            this.adapter.activity.preferences.putInt(this.adapter.activity.getSelectedIdKey(), id);
            // The camera zoom is truncated to an int before being stored.
            this.adapter.activity.preferences.putInt(TripMapActivityGoogle.getZoomKey(), (int) ((GoogleMtripMap) this.adapter.activity.mapView).getMap().getCameraPosition().zoom);
            // holder.duration holds the trip id or subject id set in bindView.
            this.adapter.activity.preferences.putInt(this.adapter.activity.getSelectedSubjectKey(), this.holder.duration);
            this.adapter.activity.preferences.putInt(this.adapter.activity.getSelectedPositionKey(), this.holder.position);
            this.adapter.activity.currentTrip.dayNumber = TripMapActivityGoogle.access$3300(this.adapter.activity);
            this.adapter.activity.currentTrip.firstDay = this.holder.dayPeriod;
            Navigator.getInstance();
            TripDialogLauncher.show(this.adapter.activity.getSupportFragmentManager(), this.holder.duration, id);
        }
    }
}
