// Stand-in for mapsforge (android.maps.overlay.OverlayItem): one drawable thing of a layer.
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;

public interface OverlayItem {

    /** Draws the item; canvasPosition is the world pixel of the canvas's top-left corner. True if drawn. */
    boolean draw(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point canvasPosition);
}
