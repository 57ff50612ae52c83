// Stand-in for mapsforge (android.maps.overlay.Circle): a circle of a radius in metres around a point.
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle implements OverlayItem {

    private final Paint fill;
    private final Paint stroke;
    private org.mapsforge.core.model.GeoPoint geoPoint;
    private float radius;

    public Circle(Paint fill, Paint stroke) {
        this.fill = fill;
        this.stroke = stroke;
    }

    public synchronized void setGeoPoint(org.mapsforge.core.model.GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    /** Radius in metres. */
    public synchronized void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public synchronized boolean draw(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point canvasPosition) {
        if (geoPoint == null || radius <= 0) {
            return false;
        }
        double latitude = geoPoint.getLatitude();
        float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.getLongitude(), zoomLevel) - canvasPosition.x);
        float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - canvasPosition.y);
        double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(latitude)) / (org.mapsforge.core.util.MercatorProjection.TILE_SIZE * Math.pow(2, zoomLevel));
        float pixels = (float) (radius / metresPerPixel);
        if (fill != null) {
            canvas.drawCircle(x, y, pixels, fill);
        }
        if (stroke != null) {
            canvas.drawCircle(x, y, pixels, stroke);
        }
        return true;
    }
}
