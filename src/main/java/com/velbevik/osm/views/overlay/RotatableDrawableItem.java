/*
 * Map item that draws one drawable at a settable geographic point, rotated about that point's
 * pixel by a settable angle in degrees, 90 by default. Until setItem supplies a point, draw
 * returns false.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class RotatableDrawableItem implements org.mapsforge.android.maps.overlay.OverlayItem {

    private float rotation = 90;
    private org.mapsforge.core.model.GeoPoint item = null;
    private Drawable drawable;

    public RotatableDrawableItem(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * The pivot is the anchor pixel, not the drawable's center: with bounds (-16,-32,16,0) and the
     * default 90 degrees, the part that sat above the anchor ends up to its right.
     */
    @Override
    public final synchronized boolean draw(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point mapOrigin) {
        if (item == null)
            return false;
        double latitude = item.latitude;
        int pixelX = (int) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(item.longitude, zoomLevel) - mapOrigin.x);
        int pixelY = (int) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);

        Rect originalBounds = drawable.copyBounds();

        int left = pixelX + originalBounds.left;
        int top = pixelY + originalBounds.top;
        int right = pixelX + originalBounds.right;
        int bottom = pixelY + originalBounds.bottom;
        boolean isOnCanvas = right >= 0 && left <= canvas.getWidth() && bottom >= 0 && top <= canvas.getHeight();
        if (isOnCanvas) {
            // save/restore confines the rotation to this drawable. The bounds are restored inside
            // that span so they stay anchor-relative for the next call.
            canvas.save();
            canvas.rotate(rotation, pixelX, pixelY);
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
            drawable.setBounds(originalBounds);
            canvas.restore();
            return true;
        }
        return false;
    }

    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Synchronized with draw, so the point cannot change or become null partway through a draw.
     */
    public final synchronized void setItem(org.mapsforge.core.model.GeoPoint item) {
        this.item = item;
    }
}
