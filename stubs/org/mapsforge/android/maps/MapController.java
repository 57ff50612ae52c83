// Stand-in for mapsforge (android.maps.MapController): zooms its MapView.
package org.mapsforge.android.maps;

public final class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(byte zoomLevel) {
        mapView.getMapViewPosition().setZoomLevel(zoomLevel);
    }
}
