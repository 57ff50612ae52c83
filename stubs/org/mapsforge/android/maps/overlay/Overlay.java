// Stand-in for mapsforge (android.maps.overlay.Overlay): a layer drawn over the map.
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.mapsforge.android.maps.MapView;

public interface Overlay {

    /** Draws the layer for the visible box at the zoom level. */
    void draw(org.mapsforge.core.model.BoundingBox boundingBox, byte zoomLevel, Canvas canvas);

    /** Handles a tap; true when consumed. */
    boolean onTap(MotionEvent event, MapView mapView);
}
