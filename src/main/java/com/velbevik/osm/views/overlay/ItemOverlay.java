/*
 * Map overlay that draws a list of DrawableItems and turns taps into a focused item. draw and
 * onTap both walk the synchronized item list under its lock, converting each item's point to
 * screen pixels. The focused item is left out of draw, and onTap sets focus on the first item
 * whose drawable, widened by a 10-pixel margin, contains the tap. A zoom limit hides the items at
 * and below a given zoom, while -1 shows them at every zoom.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mapsforge.android.maps.MapView;

/**
 * List of items.
 * 
 */
public class ItemOverlay<T extends DrawableItem> implements org.mapsforge.android.maps.overlay.Overlay {
    /**
     * Synchronized wrapper, so setItems can replace the contents while draw and onTap lock the
     * same list; the field itself is never reassigned.
     */
    private List<T> items = Collections.synchronizedList(new ArrayList<T>());
    /**
     * Compared with equals, not identity, so an equal replacement item is still treated as
     * focused.
     */
    private T focusItem;
    private int zoomLimit;

    public ItemOverlay(int zoomLimit) {
        this.zoomLimit = zoomLimit;
    }

    /**
     * The origin is the bounding box's north-west corner in Mercator pixels, which every item
     * subtracts from its own pixel position. Items are drawn in list order, so later items appear
     * over earlier ones.
     */
    @Override
    public final synchronized void draw(org.mapsforge.core.model.BoundingBox bbox, byte zoom, Canvas canvas) {
        if (isVisibleAt(zoom)) {
            org.mapsforge.core.model.Point origin = new org.mapsforge.core.model.Point(org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(bbox.minLongitude, zoom),
                    org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(bbox.maxLatitude, zoom));
            synchronized (items) {
                int s = items.size();
                for (int i = 0; i < s; i++) {
                    T item = items.get(i);
                    if (this.focusItem == null || !this.focusItem.equals(item)) {
                        item.draw(zoom, canvas, origin);
                    }
                }
            }
        }
    }

    /**
     * Use it to show overlay only at some zooms.
     * 
     * @param zoom
     * @return true if items are visible at <b>zoom</b>
     */
    protected boolean isVisibleAt(byte zoom) {
        // Strictly above the limit: with zoomLimit 14, zoom 15 shows items and zoom 14 does not.
        return zoomLimit < 0 || zoom > zoomLimit;
    }

    /**
     * Taps are ignored when a limit is set and the current zoom is below it. Items are checked in
     * list order, and the first hit becomes the focus. The return value then comes from that
     * item's isTappable, so a non-tappable item still takes focus but the method returns false.
     */
    @Override
    public final boolean onTap(MotionEvent event, MapView mapView) {
        if (items == null || items.isEmpty() || (zoomLimit >= 0 && mapView.getMapViewPosition().getZoomLevel() < zoomLimit))
            return false;

        org.mapsforge.android.maps.Projection projection = mapView.getProjection();
        org.mapsforge.core.model.Point tap = new org.mapsforge.core.model.Point(event.getX(), event.getY());
        Point p = new Point();
        synchronized (items) {
            int s = items.size();
            for (int i = 0; i < s; i++) {
                DrawableItem item = items.get(i);
                p = projection.toPixels(item.getItem(), p);

                // We have to check if we got a point
                if (p != null) {
                    // Bounds are read as anchor-relative, which holds because draw restores them
                    // after drawing.
                    Drawable drawable = item.getDrawable(item.item);
                    if (drawable != null) {
                        Rect bounds = drawable.getBounds();
                        // ---------------------------Error margin
                        // correction---------------
                        int _b_t = 10;
                        // Example: an item at pixel (100,50) with bounds (-16,-32,16,0) gives a
                        // hit box of (74,8)-(126,60).
                        int left = p.x + bounds.left - _b_t;
                        int right = p.x + bounds.right + _b_t;
                        int top = p.y + bounds.top - _b_t;
                        int bottom = p.y + bounds.bottom + _b_t;

                        // ----------------------------------------------------------------

                        if (right >= tap.x && left <= tap.x && bottom >= tap.y && top <= tap.y) {
                            setFocusItem((T) item);
                            return item.isTappable();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Subclasses may override this; ZoomRangeItemOverlay makes it a no-op, so its taps never set a
     * focus.
     */
    public void setFocusItem(T item) {
        this.focusItem = item;
    }

    /**
     * After an item has been swapped for an equal one, the focus moves to the new instance.
     */
    public final synchronized void refreshItem(T item) {
        // Synchronized on the overlay like draw, so a draw in progress sees either the old or the
        // new focus instance.
        if (focusItem != null && focusItem.equals(item)) {
            focusItem = item;
        }
    }

    /**
     * Returns the live synchronized list, not a copy. The lock here ends on return, so callers
     * iterating the list must synchronize on it themselves.
     */
    public final List<T> getItems() {
        synchronized (items) {
            return items;
        }
    }

    /**
     * Copies the given elements into the existing list under its lock, so a concurrent draw sees
     * either the old contents or the full new contents; the focus item is left unchanged.
     */
    public final void setItems(List<T> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * @param zoomLimit
     *            -1 for unlimited range, otherwise items show only above
     *            this zoom.
     */
    public final void setZoomLimit(int zoomLimit) {
        this.zoomLimit = zoomLimit;
    }
}
