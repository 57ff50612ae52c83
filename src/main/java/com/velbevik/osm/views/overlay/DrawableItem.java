/*
 * Map overlay item that draws a drawable anchored at a geographic point. draw projects the point
 * to Mercator pixels at the given zoom, subtracts the map origin, shifts the drawable's own bounds
 * by that pixel, and draws only when the shifted rectangle overlaps the canvas. Subclasses supply
 * the drawable for each item, and equality follows the wrapped point.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class DrawableItem<T extends org.mapsforge.core.model.GeoPoint> extends BaseOverlayItem {
    protected T item;

    public DrawableItem(T item) {
        this.item = item;
    }

    /**
     * The drawable's bounds are treated as relative to the anchor pixel. Example: anchor (100,50)
     * after subtracting the origin and bounds (-16,-32,16,0) place the drawable at
     * (84,18)-(116,50). The original bounds are put back afterwards so the next call and overlay
     * tap tests still read anchor-relative bounds.
     */
    @Override
    public boolean draw(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point mapOrigin) {
        Drawable drawable = getDrawable(item);
        if (item == null || drawable == null)
            return false;
        double latitude = item.latitude;
        int pixelX = (int) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(item.longitude, zoomLevel) - mapOrigin.x);
        int pixelY = (int) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);

        Rect originalBounds = drawable.copyBounds();
        int left = pixelX + originalBounds.left;
        int top = pixelY + originalBounds.top;
        int right = pixelX + originalBounds.right;
        int bottom = pixelY + originalBounds.bottom;

        boolean isOnCanvas = isOnCanvas(canvas, left, top, right, bottom);
        if (!isOnCanvas)
            return false;

        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
        drawable.setBounds(originalBounds);
        return true;
    }

    /**
     * Edges are inclusive: a rectangle whose right edge is exactly 0 still counts as on the
     * canvas.
     */
    protected static boolean isOnCanvas(Canvas canvas, float left, float top, float right, float bottom) {
        return right >= 0 && left <= canvas.getWidth() && bottom >= 0 && top <= canvas.getHeight();
    }

    public boolean isTappable() {
        return true;
    }

    /**
     * Two items are equal only when both wrap a non-null point and those points are equal; an item
     * with a cleared point equals nothing, itself included.
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (item != null && o != null && o instanceof DrawableItem<?>) {
            DrawableItem<?> i = (DrawableItem<?>) o;
            if (i.item != null)
                equals = this.item.equals(i.item);
        }
        return equals;
    }

    public abstract Drawable getDrawable(T item);

    public final org.mapsforge.core.model.GeoPoint getItem() {
        return item;
    }

    /**
     * After this, getItem returns null and the item no longer equals any other.
     */
    public final void clearItem() {
        item = null;
    }

}
