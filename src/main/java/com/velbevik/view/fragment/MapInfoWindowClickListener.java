/*
 * Registered by BaseMapFragment.onMapReady for info-window taps; onInfoWindowClick is empty, so
 * tapping a marker's window does nothing.
 */
package com.velbevik.view.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    final BaseMapFragment owner;

    MapInfoWindowClickListener(final BaseMapFragment baseMapFragment) {
        owner = baseMapFragment;
    }

    @Override
    public final void onInfoWindowClick(final Marker marker) {
    }

}
