// Stand-in for mapsforge (android.maps.overlay.ListOverlay): a layer drawing a list of items.
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.mapsforge.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListOverlay implements Overlay {

    private final List<OverlayItem> items = Collections.synchronizedList(new ArrayList<OverlayItem>());

    /** The items, to change in place. */
    public List<OverlayItem> getOverlayItems() {
        return items;
    }

    @Override
    public void draw(org.mapsforge.core.model.BoundingBox boundingBox, byte zoomLevel, Canvas canvas) {
        org.mapsforge.core.model.Point origin = new org.mapsforge.core.model.Point(org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(boundingBox.minLongitude, zoomLevel),
                org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(boundingBox.maxLatitude, zoomLevel));
        synchronized (items) {
            for (OverlayItem item : items) {
                item.draw(zoomLevel, canvas, origin);
            }
        }
    }

    @Override
    public boolean onTap(MotionEvent event, MapView mapView) {
        return false;
    }
}
