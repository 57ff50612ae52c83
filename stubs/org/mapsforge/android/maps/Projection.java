// Stand-in for mapsforge (android.maps.Projection): geo point to view pixels of its MapView.
package org.mapsforge.android.maps;

import android.graphics.Point;

public final class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /** The point's position in the view, written into reuse (or a new Point). */
    public Point toPixels(org.mapsforge.core.model.GeoPoint geoPoint, Point reuse) {
        MapViewPosition position = mapView.getMapViewPosition();
        byte zoom = position.getZoomLevel();
        org.mapsforge.core.model.GeoPoint center = position.getCenter();
        double x = org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.getLongitude(), zoom) - org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(center.getLongitude(), zoom) + mapView.getWidth() / 2.0;
        double y = org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(geoPoint.getLatitude(), zoom) - org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(center.getLatitude(), zoom) + mapView.getHeight() / 2.0;
        Point out = reuse != null ? reuse : new Point();
        out.set((int) Math.round(x), (int) Math.round(y));
        return out;
    }
}
