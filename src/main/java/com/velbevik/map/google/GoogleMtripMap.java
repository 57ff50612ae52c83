/*
 * Puts a Google Maps support fragment behind MapController, turning region, camera and location
 * calls into calls on its GoogleMap. getMap() can be null before the map is ready, so each method
 * checks it first. While there is no map, a method does nothing, returns null, or gives 0 for the
 * zoom. Beside the map it keeps only the last region and the last reported location.
 */
package com.velbevik.map.google;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.map.MapController;
import com.velbevik.osm.geo.MapRegion;

/**
 * The online map of the Google screens (fragment id mapViewId). The markers, lines and camera set
 * through it stay on its GoogleMap; the fragment follows its activity's lifecycle by itself.
 */
public class GoogleMtripMap extends SupportMapFragment implements MapController {

    /**
     * Last region given to showRegion, kept whether or not the camera moved.
     */
    private MapRegion region;
    /**
     * Last non-null location reported; the map draws the user's own position itself once
     * enableMyLocation has run.
     */
    private Location lastLocation;

    /**
     * Keeps the region; zoomToRegion also moves the camera onto its box.
     */
    @Override
    public void showRegion(MapRegion region, boolean zoomToRegion, boolean update) {
        this.region = region;
        if (region != null && zoomToRegion && getMap() != null) {
            // LatLngBounds takes the south-west corner and then the north-east one, here (latMin,
            // lonMin) and (latMax, lonMax), with no padding. Bounds given without a size need the
            // map to have been laid out, so this call belongs after the fragment's view has its
            // size.
            moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                    new LatLng(region.latMin, region.lonMin), new LatLng(region.latMax, region.lonMax)), 0));
        }
    }

    public MapRegion getRegion() {
        return region;
    }

    @Override
    public void resume() {
        // The fragment is resumed with its activity.
    }

    @Override
    public void pause() {
        // The fragment is paused with its activity.
    }

    /**
     * Drops the markers and lines of the map.
     */
    @Override
    public void destroy() {
        if (getMap() != null) {
            // clear() removes every marker and line added through addMarkerOverlay and
            // addPolylineOverlay; the fragment, the stored region and the stored location stay.
            getMap().clear();
        }
    }

    @Override
    public org.mapsforge.core.model.MapPosition getCenter() {
        GoogleMap map = getMap();
        if (map == null) {
            return null;
        }
        CameraPosition camera = map.getCameraPosition();
        // camera.zoom is a float and the cast truncates it, e.g. 14.8 gives 14, whereas
        // SKMapSurfaceViewIMap rounds.
        return new org.mapsforge.core.model.MapPosition(new org.mapsforge.core.model.GeoPoint(camera.target.latitude, camera.target.longitude),
                (byte) camera.zoom);
    }

    @Override
    public void enableMyLocation() {
        if (getMap() != null) {
            // This needs the app's location permission, and GoogleMap throws a SecurityException
            // without it. Nothing happens while the map is not ready, and no later call repeats
            // the step.
            getMap().setMyLocationEnabled(true);
        }
    }

    /**
     * The map shows the user's position itself; the last location is kept.
     */
    @Override
    public void reportLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    public void centerOnLocation(Location location, int zoomLevel) {
        if (location != null) {
            moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoomLevel));
        }
    }

    @Override
    public int getZoom() {
        // Truncated like getCenter; gives 0 while the map is not ready.
        return getMap() != null ? (int) getMap().getCameraPosition().zoom : 0;
    }

    @Override
    public int getZoomLevel() {
        return getZoom();
    }

    @Override
    public void centerOn(double latitude, double longitude) {
        // Keeps the current zoom and moves without animation.
        moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    @Override
    public void reportLocationDetails(Location location, String label, int itemId, int itemIndex, String itemName) {
        if (location != null) {
            centerOn(location.getLatitude(), location.getLongitude());
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void animateCamera(CameraUpdate update) {
        if (getMap() != null) {
            getMap().animateCamera(update);
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (getMap() != null) {
            getMap().moveCamera(update);
        }
    }

    public Marker addMarkerOverlay(MarkerOptions options) {
        // Null while the map is not ready, so callers must check before keeping the marker.
        return getMap() != null ? getMap().addMarker(options) : null;
    }

    public Polyline addPolylineOverlay(PolylineOptions options) {
        return getMap() != null ? getMap().addPolyline(options) : null;
    }
}
