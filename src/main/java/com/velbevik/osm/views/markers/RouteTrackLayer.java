/*
 * Gives a few RouteMapView operations the names the locate-on-map screen calls. Every method
 * forwards to a single superclass call, so all map state, drawing and the open map file stay in
 * the superclass.
 */
package com.velbevik.osm.views.markers;

import android.content.Context;

import com.velbevik.dao.TripDao;

import java.util.ArrayList;

/**
 * The offline map of the locate-on-map screen: the point chosen is the map centre; a street
 * picked from the list is drawn and fitted into the view.
 */
public class RouteTrackLayer extends RouteMapView {

    public RouteTrackLayer(Context context, TripDao tripDao) {
        super(context, tripDao);
    }

    /** Centre and zoom level of the view. */
    public final org.mapsforge.android.maps.MapViewPosition getMapPosition() {
        return getMapViewPosition();
    }

    /** Start position, area and start zoom of the map file, or null when none is open. */
    public final org.mapsforge.android.maps.MapView.MapFileHeader getMapInfo() {
        return getMapFileHeader();
    }

    /**
     * Gives the same result as getMapInfo, since both read getMapFileHeader.
     */
    public final org.mapsforge.android.maps.MapView.MapFileHeader getMapFile() {
        return getMapFileHeader();
    }

    /**
     * Draws the lines of the street and fits the view to them.
     */
    public final void showStreet(ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lines) {
        // A null list is ignored, so the view keeps its current centre and zoom.
        if (lines != null) {
            showRoutesWithBounds(lines, true);
        }
    }

    /**
     * Zooms in (positive) or out (negative) by the number of levels.
     */
    public final void zoomBy(float levels) {
        // Math.round rounds halves upward, so 1.5 adds two levels and -1.5 removes one. From zoom
        // 14, -1.6 rounds to -2 and gives 12. The sum is cast to byte and is not clamped here.
        getMapViewPosition().setZoomLevel((byte) (getMapViewPosition().getZoomLevel() + Math.round(levels)));
    }

    public final void refreshOverlays() {
        resume();
    }

    /**
     * Redraws the map and its layers.
     */
    public final void invalidateLayers() {
        redraw();
    }
}
