/*
 * Map overlay holding at most one DrawableItem. draw and onTap each read the field once into a
 * local and lock that item while using it, so a setItem or clear from another thread cannot swap
 * it out midway. A tap counts when it falls inside the item's drawable bounds widened by 10 pixels
 * on each side, and the item's own onTap then decides the result.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.mapsforge.android.maps.MapView;

/**
 * Single Drawable item in overlay
 */
public final class SingleItemOverlay<T extends DrawableItem> implements org.mapsforge.android.maps.overlay.Overlay {

    private T item;

    @Override
    public final synchronized void draw(org.mapsforge.core.model.BoundingBox bbox, byte zoom, Canvas canvas) {
        T current = item;
        if (current != null) {
            // The origin is the bounding box's north-west corner in Mercator pixels, matching what
            // the item's draw subtracts.
            org.mapsforge.core.model.Point origin = new org.mapsforge.core.model.Point(org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(bbox.minLongitude, zoom),
                    org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(bbox.maxLatitude, zoom));
            // The field may be cleared by another thread, so the item read once above is used
            // under the lock.
            synchronized (current) {
                current.draw(zoom, canvas, origin);
            }
        }
    }

    /**
     * Returns false when no item is set, its point has been cleared, the projection gives no
     * pixel, the drawable is null or the tap misses. Example: a point at pixel (100,50) with
     * bounds (-16,-32,16,0) accepts taps in (74,8)-(126,60).
     */
    @Override
    public final boolean onTap(MotionEvent event, MapView mapView) {
        T current = item;
        if (current != null) {
            org.mapsforge.android.maps.Projection projection = mapView.getProjection();
            org.mapsforge.core.model.Point tap = new org.mapsforge.core.model.Point(event.getX(), event.getY());
            Point p = new Point();

            synchronized (current) {
                if (current.getItem() != null) {
                    p = projection.toPixels(current.getItem(), p);

                    // We have to check if we got a point
                    if (p != null) {
                        Drawable drawable = current.getDrawable(current.item);
                        if (drawable != null) {
                            // Bounds are anchor-relative here because each draw restores them
                            // after drawing.
                            Rect bounds = drawable.getBounds();
                            // ---------------------------Error margin
                            // correction---------------
                            int _b_t = 10;
                            int left = p.x + bounds.left - _b_t;
                            int right = p.x + bounds.right + _b_t;
                            int top = p.y + bounds.top - _b_t;
                            int bottom = p.y + bounds.bottom + _b_t;
                            // ----------------------------------------------------------------

                            if (right >= tap.x
                                    && left <= tap.x
                                    && bottom >= tap.y
                                    && top <= tap.y) {
                                return current.onTap();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void setItem(T item) {
        this.item = item;
    }

    /**
     * Clear overlay from item.
     */
    public final void clear() {
        // Clears the wrapped point first, so any other holder of the same item object sees getItem
        // return null, then drops the reference.
        if (this.item != null)
            this.item.clearItem();
        this.item = null;
    }
}
