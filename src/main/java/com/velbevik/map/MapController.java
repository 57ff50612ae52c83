/*
 * Declares what a map view offers the map screens: keeping and fitting a region, lifecycle calls,
 * the camera's centre and zoom, and taking the user's location. GoogleMtripMap implements it over
 * a Google map fragment, so a screen can work against either view through this one type.
 */
package com.velbevik.map;

import android.location.Location;

import com.velbevik.osm.geo.MapRegion;

/**
 * What every map view of the app offers to the map screens: the region shown, the lifecycle and
 * the user's location.
 */
public interface MapController {

    /**
     * Shows the region; zoomToRegion also fits the view to it, update redraws at once.
     */
    void showRegion(MapRegion region, boolean zoomToRegion, boolean update);

    void resume();

    void pause();

    void destroy();

    /**
     * The centre and zoom level shown now, or null when the map cannot tell.
     */
    org.mapsforge.core.model.MapPosition getCenter();

    /**
     * Shows the user's position from now on.
     */
    void enableMyLocation();

    void reportLocation(Location location);

    void centerOn(double latitude, double longitude);

    /**
     * Centres on the location at the zoom level.
     */
    void centerOnLocation(Location location, int zoomLevel);

    int getZoom();

    /**
     * In the implementations shown, this is the same value as getZoom.
     */
    int getZoomLevel();

    /**
     * Centres on the location of the item chosen in a list and keeps which item it was.
     */
    void reportLocationDetails(Location location, String label, int itemId, int itemIndex, String itemName);
}
