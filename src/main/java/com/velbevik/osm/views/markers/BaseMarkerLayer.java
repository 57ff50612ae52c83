/*
 * Adds thin entry points to RouteMapView for the exploration and routing screens, each handing on
 * to an inherited method. They show and centre a point of interest, draw route lines and turn the
 * position pointer. Points outside the open map file's area are refused before anything is shown.
 * City areas arrive in two steps: setMarkers stores the list, and showLoadedMarkers later turns it
 * into tappable labels on infoLayer and puts that layer on the map once.
 */
package com.velbevik.osm.views.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.geo.RouteNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline map of the exploration and routing screens: the points of interest of the trip,
 * the chosen point with its balloon, the route lines and the city areas.
 */
public class BaseMarkerLayer extends RouteMapView {

    /** City areas loaded by setMarkers, placed on the map by showLoadedMarkers. */
    private List<MapRegion> loadedRegions;

    public BaseMarkerLayer(Context context, TripDao tripDao) {
        super(context, tripDao);
    }

    /** Start position, area and start zoom of the map file, or null when none is open. */
    public final org.mapsforge.android.maps.MapView.MapFileHeader getMapPosition() {
        return getMapFileHeader();
    }

    public final org.mapsforge.android.maps.MapView.MapFileHeader getMapData() {
        return getMapFileHeader();
    }

    /** Centre and zoom level of the view. */
    public final org.mapsforge.android.maps.MapViewPosition getMapController() {
        return getMapViewPosition();
    }

    /**
     * Turns the user's position pointer to the compass heading.
     */
    public final void setZoomLevel(float heading) {
        setCurrentBitmapRouteLocation(heading);
    }

    /**
     * Shows the point with its balloon and centres on it. False when the point is missing or lies
     * outside the map file's area.
     */
    public final boolean centerOnPoi(PointOfInterest poi) {
        if (poi == null || !isOnMap(poi)) {
            // A missing point, or one outside the map area, gives false and leaves the map
            // unchanged; otherwise the result is whatever showRoute reports.
            return false;
        }
        return showRoute(poi);
    }

    /**
     * Like centerOnPoi, with the picture shown in the balloon.
     */
    public final boolean centerOnPoi(PointOfInterest poi, Bitmap picture) {
        if (poi == null || !isOnMap(poi)) {
            return false;
        }
        return setCurrentBitmapRoute(poi, picture);
    }

    /**
     * Shows the point with the picture in its balloon, as centerOnPoi(poi, picture).
     */
    public final boolean setStartEndPoints(PointOfInterest poi, Bitmap picture) {
        return centerOnPoi(poi, picture);
    }

    private boolean isOnMap(PointOfInterest poi) {
        org.mapsforge.android.maps.MapView.MapFileHeader header = getMapFileHeader();
        // With no map file open there is no area to test against, so every point counts as on the
        // map. Otherwise the point must lie inside the file's bounding box.
        return header == null || header.getMapFileInfo().boundingBox.contains(poi);
    }

    /**
     * With center set the point is shown with its balloon and the view centres on it; otherwise
     * it only becomes the marked point.
     */
    public final void selectPoi(PointOfInterest poi, boolean center) {
        if (center) {
            // Neither branch checks the map area, unlike centerOnPoi, and a null point is passed
            // on as it is.
            showRoute(poi);
        } else {
            setCurrentRoute(poi);
        }
    }

    /**
     * Shows the destination point with its balloon.
     */
    public final void showPoi(PointOfInterest poi) {
        showRoute(poi);
    }

    /**
     * Draws the computed route; refresh also fits the view to it.
     */
    public final void showRoute(ArrayList<org.pellatec.track.GeoPoint> routeLine, boolean refresh) {
        showPolyline(routeLine, refresh);
    }

    /**
     * Draws the lines of a street.
     */
    public final void showRoute(ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lines) {
        showRoutes(lines);
    }

    public final void setCurrentRouteWithBounds(ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lines, boolean refresh) {
        showRoutesWithBounds(lines, refresh);
    }

    /**
     * Removes the drawn route lines.
     */
    public final void clearRoute() {
        // polylineLayer may not exist yet; the redraw runs either way so that the cleared lines
        // leave the screen.
        if (polylineLayer != null) {
            polylineLayer.getOverlayItems().clear();
        }
        getOverlayController().redrawOverlays();
    }

    public final Location getLastLocation() {
        return getCurrentLocation();
    }

    public final void setMarkersVisible(boolean visible, boolean isRefresh) {
        setRoutesVisible(visible, isRefresh);
    }

    /** This view draws its layers itself; refresh() redraws them. */
    public final BaseMarkerLayer getOverlayManager() {
        return this;
    }

    public final BaseMarkerLayer getRouteLayer() {
        return this;
    }

    /**
     * Redraws the layers.
     */
    public final void refresh() {
        getOverlayController().redrawOverlays();
    }

    /**
     * Puts back the layers that are missing and reloads the markers.
     */
    public final void refreshOverlays() {
        resume();
    }

    /**
     * Keeps the city areas to show; showLoadedMarkers places them (may run off the UI thread).
     */
    public final void setMarkers(List<MapRegion> regions) {
        loadedRegions = regions;
    }

    /**
     * Places a tappable label for each city area given to setMarkers; a tap opens the area.
     */
    public final void showLoadedMarkers() {
        // Reads the field once, so a setMarkers call during the loop cannot swap the list being
        // walked. Nothing is shown until infoLayer exists.
        List<MapRegion> regions = loadedRegions;
        if (regions == null || infoLayer == null) {
            return;
        }
        List areas = infoLayer.getItems();
        // Clearing and refilling both hold the list's lock, so code that locks the same list sees
        // either the old labels or the full new set, never half of it.
        synchronized (areas) {
            areas.clear();
            for (MapRegion region : regions) {
                org.pellatec.track.GeoPoint center = region.getCenter();
                if (center == null) {
                    // An area without a centre gets no label and is skipped.
                    continue;
                }
                RouteNode node = new RouteNode(center.getLatitude(), center.getLongitude());
                node.nodeId = region.regionId;
                node.name = region.getDisplayName(getContext());
                node.textSize = region.gridY;
                // A city area opens as an area, a city as a city.
                node.selected = !region.isSelected;
                // E.g. an area with isSelected true gets selected false and the icon subregionId,
                // while one with isSelected false gets selected true and the icon sourceIndex.
                node.iconResId = region.isSelected ? region.subregionId : region.sourceIndex;
                areas.add(createTapItem(node));
            }
        }
        List<org.mapsforge.android.maps.overlay.Overlay> layers = getOverlays();
        // The layer is added only when missing, so repeated calls do not stack it twice; the
        // redraw then shows the new labels.
        if (!layers.contains(infoLayer)) {
            layers.add(infoLayer);
        }
        getOverlayController().redrawOverlays();
    }
}
