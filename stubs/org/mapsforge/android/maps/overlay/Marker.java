// Stand-in for mapsforge (android.maps.overlay.Marker): a drawable at a geo point.
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Marker implements OverlayItem {

    private org.mapsforge.core.model.GeoPoint geoPoint;
    private Drawable drawable;

    public Marker(Drawable drawable) {
        this.drawable = drawable;
    }

    /** Sets the bounds so the drawable's centre sits on the point; returns it. */
    public static <T extends Drawable> T boundCenter(T drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return drawable;
    }

    public synchronized void setGeoPoint(org.mapsforge.core.model.GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public synchronized Drawable getDrawable() {
        return drawable;
    }

    public synchronized org.mapsforge.core.model.GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public synchronized void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public synchronized boolean draw(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point canvasPosition) {
        if (geoPoint == null || drawable == null) {
            return false;
        }
        int x = (int) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.getLongitude(), zoomLevel) - canvasPosition.x);
        int y = (int) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(geoPoint.getLatitude(), zoomLevel) - canvasPosition.y);
        Rect bounds = drawable.copyBounds();
        if (x + bounds.right < 0 || x + bounds.left > canvas.getWidth() || y + bounds.bottom < 0 || y + bounds.top > canvas.getHeight()) {
            return false;
        }
        drawable.setBounds(x + bounds.left, y + bounds.top, x + bounds.right, y + bounds.bottom);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return true;
    }
}
