/*
 * Turns RouteMapView into the map of one trip. setCursor reads the trip's stops into overlay items
 * on the route layer and keeps their points. drawStops then draws one line through them, with the
 * chosen point at its end, and fits the view. loadTrips and setRoutesVisible are empty, so the
 * view's own point loading and visibility switching are left out.
 */
package com.velbevik.osm.views.markers;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline map of the trip screen: a marker for each stop of the itinerary (in its subject's
 * colour and symbol) and the line through them. It shows no other points of interest.
 */
public class ItineraryMarkerLayer extends RouteMapView {

    /**
     * Points of the stops in cursor order; setCursor rebuilds them, and drawStops only copies
     * them.
     */
    private final ArrayList<org.pellatec.track.GeoPoint> stops = new ArrayList<org.pellatec.track.GeoPoint>();
    private PointOfInterest selectedItem;
    /**
     * Trip of the last setCursor call, 0 before it.
     */
    private int tripId;

    public ItineraryMarkerLayer(Context context, TripDao tripDao) {
        super(context, tripDao);
    }

    /** The markers are the trip's stops (setCursor), not the points of interest nearby. */
    @Override
    protected void loadTrips() {
    }

    @Override
    public void setRoutesVisible(boolean visible, boolean isRefresh) {
    }

    /** Start position, area and start zoom of the map file, or null when none is open. */
    public final org.mapsforge.android.maps.MapView.MapFileHeader getMapInfo() {
        return getMapFileHeader();
    }

    public final org.mapsforge.android.maps.MapView.MapFileHeader getMapSource() {
        return getMapFileHeader();
    }

    /** Centre and zoom level of the view. */
    public final org.mapsforge.android.maps.MapViewPosition getMapPosition() {
        return getMapViewPosition();
    }

    /**
     * Turns the user's position pointer to the compass heading.
     */
    public final void setLevel(float heading) {
        setCurrentBitmapRouteLocation(heading);
    }

    public final void refreshOverlays() {
        resume();
    }

    public final int getTripId() {
        return tripId;
    }

    /**
     * One marker per stop of the trip (columns _id, ZA_ZLATITUDE, ZA_ZLONGITUDE, ZA_MAINCOLOR,
     * ZSYMBOL, ZIDMTRIP), then the line through the stops and the view fitted to them.
     */
    public final void setCursor(Cursor cursor, int tripId, TripDao tripDao) {
        this.tripId = tripId;
        List items = new ArrayList();
        stops.clear();
        if (cursor != null) {
            // Rewinds so all rows are read; the cursor is left open, so closing it stays with the
            // caller.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                double latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
                RouteNode node = new RouteNode(latitude, longitude);
                node.nodeId = cursor.getInt(cursor.getColumnIndex("_id"));
                node.originalNodeId = node.nodeId;
                // The column values land in RouteNode fields as they stand: ZIDMTRIP in category,
                // the parsed ZA_MAINCOLOR in sequence and ZSYMBOL in address.
                node.category = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                node.sequence = StringUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR")));
                node.address = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                items.add(createRouteItem(node));
                stops.add(new org.pellatec.track.GeoPoint(latitude, longitude));
            }
        }
        if (routeLayer != null) {
            // routeLayer may not exist yet, but the points are still kept in stops, so the line is
            // drawn either way.
            routeLayer.setItems(items);
        }
        drawStops();
    }

    /**
     * The chosen point joins the line and the fitted area; null takes it out.
     */
    public final void setSelectedItem(PointOfInterest item) {
        selectedItem = item;
        drawStops();
    }

    public final PointOfInterest getSelectedItem() {
        return selectedItem;
    }

    private void drawStops() {
        // Copied so that appending the chosen point never changes stops. E.g. three stops and a
        // chosen point give a four-point line whose last leg runs from the third stop to the
        // chosen one.
        ArrayList<org.pellatec.track.GeoPoint> line = new ArrayList<org.pellatec.track.GeoPoint>(stops);
        if (selectedItem != null) {
            line.add(new org.pellatec.track.GeoPoint(selectedItem.getLatitude(), selectedItem.getLongitude()));
        }
        // With no stops and no chosen point, the old line is removed instead of an empty one being
        // drawn.
        if (line.isEmpty()) {
            if (polylineLayer != null) {
                polylineLayer.getOverlayItems().clear();
            }
            refreshRouteLayer();
            return;
        }
        ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lines = new ArrayList<ArrayList<org.pellatec.track.GeoPoint>>();
        lines.add(line);
        // A single line; true makes the view fit to its points.
        showRoutesWithBounds(lines, true);
    }
}
