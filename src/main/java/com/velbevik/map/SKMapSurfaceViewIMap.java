/*
 * Wraps a Skobbler map surface behind the app's map interface, turning the screens' region,
 * camera, location and overlay calls into calls on getMapSurfaceView(). Alongside the surface it
 * keeps the last region, the last reported location, whether the position is shown, and a counter
 * for route-line identifiers. Locations can be reported before enableMyLocation. The last one is
 * held and drawn once the position is switched on, and every later report is drawn at once.
 */
package com.velbevik.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.SKScreenPoint;

/**
 * The vector map view of the SK screens (layout id glSurface): the map surface with its callout,
 * plus the region shown, the annotations, the route lines and the user's position that the
 * screens set on it.
 */
public class SKMapSurfaceViewIMap extends SKMapViewHolder implements IMap {

    /**
     * Last region given to showRegion (null allowed), handed back by getRegion.
     */
    private MapRegion region;
    /**
     * Most recent non-null location reported; enableMyLocation replays it so the position appears
     * without waiting for the next fix.
     */
    private Location lastLocation;
    /**
     * Set once by enableMyLocation and never cleared, so from then on every reported location is
     * drawn.
     */
    private boolean myLocationEnabled;
    private boolean destroyed;
    /**
     * Next identifier for addRoutePolyline; it starts at 1, grows by one per line and is not reset
     * by clearOverlays.
     */
    private int nextPolylineId = 1;

    public SKMapSurfaceViewIMap(Context context) {
        super(context);
    }

    public SKMapSurfaceViewIMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* * * MapController * * */

    /**
     * Keeps the region; zoomToRegion also fits the view to its box.
     */
    @Override
    public void showRegion(MapRegion region, boolean zoomToRegion, boolean update) {
        this.region = region;
        if (region != null && zoomToRegion) {
            // The box is given as the north-west corner (latMax, lonMin) and then the south-east
            // one (latMin, lonMax), with no padding. A null region is only stored, and the camera
            // does not move.
            getMapSurfaceView().fitBoundingBox(new SKBoundingBox(region.latMax, region.lonMin, region.latMin, region.lonMax), 0, 0);
        }
        if (update) {
            getMapSurfaceView().invalidate();
        }
    }

    public MapRegion getRegion() {
        return region;
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void destroy() {
        // Only flags the view (see isDestroyed) and detaches the surface listener; nothing else of
        // the surface is released here.
        destroyed = true;
        getMapSurfaceView().setMapSurfaceListener(null);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public org.mapsforge.core.model.MapPosition getCenter() {
        // Combines the surface centre from getMapPoint with the rounded zoom from getZoom, cast to
        // the byte the mapsforge position takes.
        return new org.mapsforge.core.model.MapPosition(getMapPoint(), (byte) getZoom());
    }

    /**
     * The user's position is shown from now on, starting with the last location reported.
     */
    @Override
    public void enableMyLocation() {
        myLocationEnabled = true;
        if (lastLocation != null) {
            showPosition(lastLocation);
        }
    }

    @Override
    public void reportLocation(Location location) {
        if (location != null) {
            lastLocation = location;
            if (myLocationEnabled) {
                showPosition(location);
            }
        }
    }

    private void showPosition(Location location) {
        // SKCoordinate takes longitude first; the fix's accuracy in metres goes along with it.
        getMapSurfaceView().setPositionAsCurrent(new SKCoordinate(location.getLongitude(), location.getLatitude()),
                location.getAccuracy(), false);
    }

    /* * * Camera * * */

    /**
     * The point at the centre of the map.
     */
    public org.mapsforge.core.model.GeoPoint getMapPoint() {
        SKCoordinate center = getMapSurfaceView().getCenter();
        return new org.mapsforge.core.model.GeoPoint(center.getLatitude(), center.getLongitude());
    }

    @Override
    public int getZoomLevel() {
        return getZoom();
    }

    @Override
    public int getZoom() {
        // The surface zoom is fractional and is rounded to the nearest level, e.g. 14.5 gives 15
        // and 14.4 gives 14.
        return Math.round(getMapSurfaceView().getZoomLevel());
    }

    public void setZoomLevel(int zoomLevel) {
        getMapSurfaceView().setZoom(zoomLevel);
    }

    public void centerOnCoordinate(SKCoordinate coordinate) {
        if (coordinate != null) {
            getMapSurfaceView().centerMapOnPosition(coordinate);
        }
    }

    @Override
    public void centerOn(double latitude, double longitude) {
        // Longitude comes first here as well, the reverse of this method's own parameter order.
        getMapSurfaceView().centerMapOnPosition(new SKCoordinate(longitude, latitude));
    }

    @Override
    public void centerOnLocation(Location location, int zoomLevel) {
        if (location != null) {
            // Moves the centre and zoom in one step without animation; a null location is ignored
            // and the map stays where it is.
            getMapSurfaceView().changeMapVisibleRegion(new SKCoordinateRegion(
                    new SKCoordinate(location.getLongitude(), location.getLatitude()), zoomLevel),
                    SKAnimationSettings.ANIMATION_NONE);
        }
    }

    public void centerOnPoi(PointOfInterest poi) {
        if (poi != null) {
            centerOn(poi.getLatitude(), poi.getLongitude());
        }
    }

    /**
     * Centres on the point of interest, whose marker the screen has added.
     */
    public void showPoi(PointOfInterest poi) {
        centerOnPoi(poi);
    }

    /**
     * Moves the map centre to the coordinate.
     */
    public void setCurrentPosition(SKCoordinate coordinate) {
        centerOnCoordinate(coordinate);
    }

    /**
     * Centres on the location of the item chosen in the list.
     */
    @Override
    public void reportLocationDetails(Location location, String label, int itemId, int itemIndex, String itemName) {
        if (location != null) {
            centerOn(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Zooms in by one level, centred on the point.
     */
    public void zoomInAtPoint(SKScreenPoint point) {
        SKMapSurfaceView surface = getMapSurfaceView();
        // The tapped screen point becomes the new centre one level deeper, e.g. zoom 12.3 becomes
        // 13.3. No rounding is done here, unlike in getZoom.
        surface.changeMapVisibleRegion(new SKCoordinateRegion(surface.coordinateForPoint(point), surface.getZoomLevel() + 1),
                SKAnimationSettings.ANIMATION_NONE);
    }

    /**
     * Runs the task in order with the map's own events.
     */
    public void runOnGlThread(Runnable task) {
        // Returns at once and the task runs later, so its effects are not yet visible to the
        // caller when this returns.
        getMapSurfaceView().queueEvent(task);
    }

    /* * * Annotations and lines * * */

    public void addMapAnnotation(SKAnnotation annotation) {
        // Added at once with no animation; addAnimatedAnnotation takes the animation from the
        // caller instead.
        getMapSurfaceView().addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    public void addAnimatedAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        getMapSurfaceView().addAnnotation(annotation, animation);
    }

    public void removeAnnotation(int uniqueId) {
        getMapSurfaceView().deleteAnnotation(uniqueId);
    }

    /**
     * Adds a route line beside those already shown (each gets its own identifier).
     */
    public void addRoutePolyline(SKPolyline polyline) {
        if (polyline != null) {
            // Overwrites any identifier the caller set: the first line gets 1, the next 2, and so
            // on.
            polyline.setIdentifier(nextPolylineId++);
            getMapSurfaceView().addPolyline(polyline);
        }
    }

    /**
     * Removes the lines; the annotations stay.
     */
    public void clearOverlays() {
        getMapSurfaceView().clearAllOverlays();
    }

    /**
     * The marker of a point of interest: its subject colour and symbol (category 900002 shows
     * "!").
     */
    public View getMarkerView(int category, int color, String symbol) {
        return BalloonFactory.createMarkerView(color, category == 900002 ? "!" : symbol, getContext(), R.layout.marker_layout);
    }

    /**
     * Height of a marker in pixels.
     */
    public int getMarkerId() {
        return BalloonFactory.getMarkerSize(getContext());
    }
}
