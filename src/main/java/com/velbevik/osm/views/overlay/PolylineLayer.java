/*
 * Map overlay item that wraps a polyline renderer, a TrackOverlay when arrows are requested and a
 * plain PolylineOverlay otherwise, and forwards each draw call to it.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;

import java.util.List;

public final class PolylineLayer implements org.mapsforge.android.maps.overlay.OverlayItem {
    private PolylineOverlay overlay;

    public PolylineLayer(List<org.pellatec.track.GeoPoint> geoPoints, boolean showArrows) {
        if (showArrows)
            overlay = new TrackOverlay(geoPoints);
        else
            overlay = new PolylineOverlay(geoPoints);
    }

    /**
     * The constructor sets the renderer in both branches, so this returns true after delegating.
     */
    @Override
    public final synchronized boolean draw(byte zoomLevel, Canvas canvas, org.mapsforge.core.model.Point mapOrigin) {
        if (overlay == null)
            return false;

        overlay.draw(canvas, zoomLevel, mapOrigin);
        return true;
    }
}
