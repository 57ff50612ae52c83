// Stand-in for mapsforge (android.maps.MapViewPosition): centre and zoom of its MapView.
package org.mapsforge.android.maps;

public final class MapViewPosition {

    private final MapView mapView;
    private org.mapsforge.core.model.GeoPoint center = new org.mapsforge.core.model.GeoPoint(0, 0);
    private byte zoomLevel = MapView.DEFAULT_ZOOM;

    MapViewPosition(MapView mapView) {
        this.mapView = mapView;
    }

    /** The area the view shows now. */
    public synchronized org.mapsforge.core.model.BoundingBox getBoundingBox() {
        return mapView.boundingBox(center, zoomLevel);
    }

    public synchronized byte getZoomLevel() {
        return zoomLevel;
    }

    public synchronized org.mapsforge.core.model.GeoPoint getCenter() {
        return center;
    }

    public synchronized org.mapsforge.core.model.MapPosition getMapPosition() {
        return new org.mapsforge.core.model.MapPosition(center, zoomLevel);
    }

    /** Kept within the view's zoom range. */
    public void setZoomLevel(byte zoom) {
        synchronized (this) {
            zoomLevel = (byte) Math.max(0, Math.min(mapView.getMaxZoomLevel(), zoom));
        }
        mapView.postInvalidate();
    }

    public void setCenter(org.mapsforge.core.model.GeoPoint point) {
        setCenter(point.getLatitude(), point.getLongitude());
    }

    /** Same as setCenter(GeoPoint), used for points of interest. */
    public void centerOn(org.mapsforge.core.model.GeoPoint point) {
        setCenter(point);
    }

    /** From degrees, kept inside the view's limits when set. */
    public void setCenter(double latitude, double longitude) {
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

    public void setMapPosition(org.mapsforge.core.model.MapPosition position) {
        setCenter(position.geoPoint);
        setZoomLevel(position.zoomLevel);
    }
}
