// Stand-in for mapsforge (android.maps.overlay.ListOverlay, obfuscated): a layer drawing a list of items.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.mapsforge.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b implements d {

    private final List<f> items = Collections.synchronizedList(new ArrayList<f>());

    /** The items, to change in place. */
    public List<f> a() {
        return items;
    }

    @Override
    public void a(org.mapsforge.core.model.BoundingBox boundingBox, byte zoomLevel, Canvas canvas) {
        org.mapsforge.core.model.Point origin = new org.mapsforge.core.model.Point(org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(boundingBox.minLongitude, zoomLevel),
                org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(boundingBox.maxLatitude, zoomLevel));
        synchronized (items) {
            for (f item : items) {
                item.a(zoomLevel, canvas, origin);
            }
        }
    }

    @Override
    public boolean a(MotionEvent event, MapView mapView) {
        return false;
    }
}
