// Stand-in for mapsforge (android.maps.MapController, obfuscated): zooms its MapView.
package org.mapsforge.android.maps;

public final class d {

    private final MapView mapView;

    d(MapView mapView) {
        this.mapView = mapView;
    }

    /** setZoom */
    public void a(byte zoomLevel) {
        mapView.r().a(zoomLevel);
    }
}
