/*
 * Reports a tap on a map row's add button to the activity: unless the activity is finishing, it
 * closes the map's info window, then passes the button and the row holder's id and used flag to
 * onAddRemoveChanged.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.osm.views.markers.CursorMarkerLayer;
import com.velbevik.view.component.AddRemoveButtonTextView;

final class AddButtonClickListener implements View.OnClickListener {
    final GuideMapRowHolder holder;
    final AddRemoveButtonTextView addButton;
    final GuideMapRowAdapter adapter;

    AddButtonClickListener(GuideMapRowAdapter adapter, AddRemoveButtonTextView button, GuideMapRowHolder holder) {
        this.adapter = adapter;
        this.addButton = button;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        if (!this.adapter.activity.isFinishing()) {
            ((CursorMarkerLayer) this.adapter.activity.mapView).closeInfoWindow();
            // The id and used values are read at tap time, as the latest bindView left them.
            this.adapter.activity.onAddRemoveChanged(this.addButton, this.holder.id, this.holder.used);
        }
    }
}
