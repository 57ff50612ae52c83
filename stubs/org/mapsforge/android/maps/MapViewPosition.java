// Stand-in for mapsforge (android.maps.MapViewPosition): centre and zoom of its MapView.
package org.mapsforge.android.maps;

public final class MapViewPosition {

    private final MapView mapView;
    private org.mapsforge.core.model.GeoPoint center = new org.mapsforge.core.model.GeoPoint(0, 0);
    private byte zoomLevel = MapView.DEFAULT_ZOOM;

    MapViewPosition(MapView mapView) {
        this.mapView = mapView;
    }

    /** getBoundingBox: the area the view shows now. */
    public synchronized org.mapsforge.core.model.BoundingBox a() {
        return mapView.boundingBox(center, zoomLevel);
    }

    /** getZoomLevel */
    public synchronized byte b() {
        return zoomLevel;
    }

    /** getCenter */
    public synchronized org.mapsforge.core.model.GeoPoint c() {
        return center;
    }

    /** getMapPosition */
    public synchronized org.mapsforge.core.model.MapPosition d() {
        return new org.mapsforge.core.model.MapPosition(center, zoomLevel);
    }

    /** setZoomLevel, kept within the view's zoom range. */
    public void a(byte zoom) {
        synchronized (this) {
            zoomLevel = (byte) Math.max(0, Math.min(mapView.E(), zoom));
        }
        mapView.postInvalidate();
    }

    /** setCenter */
    public void a(org.mapsforge.core.model.GeoPoint point) {
        a(point.getLatitude(), point.getLongitude());
    }

    /** setCenter (same as a(c), used for points of interest). */
    public void b(org.mapsforge.core.model.GeoPoint point) {
        a(point);
    }

    /** setCenter from degrees, kept inside the view's limits when set. */
    public void a(double latitude, double longitude) {
        org.mapsforge.core.model.BoundingBox limits = mapView.limits();
        if (limits != null) {
            latitude = Math.max(limits.minLatitude, Math.min(limits.maxLatitude, latitude));
            longitude = Math.max(limits.minLongitude, Math.min(limits.maxLongitude, longitude));
        }
        synchronized (this) {
            center = new org.mapsforge.core.model.GeoPoint(latitude, longitude);
        }
        mapView.postInvalidate();
    }

    /** setMapPosition */
    public void a(org.mapsforge.core.model.MapPosition position) {
        a(position.geoPoint);
        a(position.zoomLevel);
    }
}
