// Stand-in for mapsforge (android.maps.overlay.OverlayItem, obfuscated): one drawable thing of a layer.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;

public interface f {

    /** Draws the item; canvasPosition is the world pixel of the canvas's top-left corner. True if drawn. */
    boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point canvasPosition);
}
