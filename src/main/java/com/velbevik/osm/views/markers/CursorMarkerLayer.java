/*
 * Extends RouteMapView for the browse screen. loadTrips fetches the points of one category and the
 * chosen filters inside the area on screen, on a background AsyncTask, and marks those whose id is
 * in the trip's set. updateItems fills that set from a visits cursor and starts a new load, and
 * each new load cancels the one running. A load not cancelled after its fetch replaces the route
 * layer's items, and the redraw follows on the UI thread only while the view is not destroyed.
 */
package com.velbevik.osm.views.markers;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.overlay.DrawableItemBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offline map of the browse screen: the points of interest of one category (narrowed to the
 * chosen sub-categories) in the area shown, those in the trip's day marked, and the current point.
 */
public class CursorMarkerLayer extends RouteMapView {

    private final int categoryId;
    private final ArrayList<String> filters;
    /**
     * Ids of the trip's attractions to mark; the set is synchronized because the load thread reads
     * it while updateItems replaces it on the caller's thread.
     */
    private final Set<Integer> tripItemIds = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * One-shot flag: it is set from firstLoad and cleared by the first load that completes, so
     * later loads leave the view where it is.
     */
    private boolean zoomAfterLoad;
    private PointOfInterest currentPoi;

    public CursorMarkerLayer(Context context, TripDao tripDao, int categoryId, List<String> filters) {
        super(context, tripDao);
        this.categoryId = categoryId;
        // Copied, so later changes to the caller's list do not alter the filters; null gives an
        // empty list.
        this.filters = filters != null ? new ArrayList<String>(filters) : new ArrayList<String>();
    }

    public final int getCategoryId() {
        return categoryId;
    }

    /**
     * Loads the markers of the category in the area shown, off the UI thread; a new load cancels
     * the running one.
     */
    @Override
    protected synchronized void loadTrips() {
        // The lock on this view keeps cancel-and-replace whole when callers race. cancel(true)
        // also interrupts the old thread, which then returns false, either at its cancellation
        // check or through the catch.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        currentTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    List items = Collections.synchronizedList(new ArrayList());
                    // The bounding box is read from the view position when the load runs, not when
                    // it was started.
                    tripDao.loadFilteredAttractions(getMapViewPosition().getBoundingBox(), categoryId, items, filters, CursorMarkerLayer.this, false);
                    // Checked after the slow fetch, so a superseded load stops before it touches
                    // the route layer.
                    if (isCancelled() || isLoadCancelled()) {
                        return false;
                    }
                    for (Object o : items) {
                        RouteOverlayItem item = (RouteOverlayItem) o;
                        if (tripItemIds.contains(((RouteNode) item.getItem()).nodeId)) {
                            ((RouteNode) item.getItem()).selected = true;
                        }
                    }
                    if (routeLayer != null) {
                        // Set from the load thread, before onPostExecute; the redraw comes later
                        // on the UI thread.
                        routeLayer.setItems(items);
                    }
                    return true;
                } catch (Exception e) {
                    // Any failure leaves the route layer as it was and skips the redraw.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result && !isCancelled() && !isDestroyed()) {
                    if (zoomAfterLoad) {
                        zoomAfterLoad = false;
                        zoomToItems();
                    }
                    refreshRouteLayer();
                }
            }
        };
        currentTask.execute();
    }

    /**
     * The trip's visits (attraction id in ZVISIT_ZATTRACTION or _id; those of the day when the
     * cursor has ZVISIT_ZDAYNUMBER and the day is above 0) are marked among the markers, which are
     * loaded again; on the first load the view is then fitted to the markers.
     */
    public final void updateItems(Cursor visits, int dayNumber, TripDao tripDao, boolean firstLoad) {
        Set<Integer> ids = new HashSet<Integer>();
        try {
            if (visits != null) {
                // Rewinds so every row is read, wherever the caller left the cursor.
                visits.moveToPosition(-1);
                int day = visits.getColumnIndex("ZVISIT_ZDAYNUMBER");
                int attraction = visits.getColumnIndex("ZVISIT_ZATTRACTION");
                if (attraction < 0) {
                    attraction = visits.getColumnIndex("_id");
                }
                while (attraction >= 0 && visits.moveToNext()) {
                    // E.g. dayNumber 2 with rows of days 1, 2 and 2 keeps two ids, while dayNumber
                    // 0, or no day column, keeps every row. With neither attraction column the
                    // loop never runs and the set ends up empty.
                    if (dayNumber <= 0 || day < 0 || visits.getInt(day) == dayNumber) {
                        ids.add(visits.getInt(attraction));
                    }
                }
            }
        } finally {
            if (visits != null) {
                // The cursor is always closed here, even on failure, so the caller must not use it
                // afterwards.
                visits.close();
            }
        }
        tripItemIds.clear();
        tripItemIds.addAll(ids);
        zoomAfterLoad = firstLoad;
        loadTrips();
    }

    /**
     * Called once the list of the screen is loaded: the markers are loaded again.
     */
    public final void onItemsLoaded() {
        loadTrips();
    }

    public final void refreshLayers() {
        resume();
    }

    /**
     * Marks the current point of interest (null takes the mark away).
     */
    public final void setCurrentPoi(PointOfInterest poi) {
        PointOfInterest previous = currentPoi;
        currentPoi = poi;
        if (previous != null && selectedLayer != null) {
            // List.remove uses equals, so the previous mark goes only if a freshly built item
            // equals the one in the list.
            selectedLayer.getItems().remove(createRouteItem(new RouteNode(previous)));
        }
        if (poi != null) {
            setCurrentRoute(poi);
        } else {
            // Only the null case redraws here, so that the removal shows on screen.
            getOverlayController().redrawOverlays();
        }
    }

    public final PointOfInterest getSelectedItem() {
        return currentPoi;
    }

    /**
     * Centres on the item chosen in the list and keeps which item it was.
     */
    public final void centerOn(Location location, String label, int categoryId, int index, String name) {
        reportLocationDetails(location, label, categoryId, index, name);
    }

    /**
     * Closes the balloon the item belongs to.
     */
    public final void hideBalloon(DrawableItemBase balloon) {
        closeBalloon();
    }

    public final void closeInfoWindow() {
        closeBalloon();
    }

    /**
     * Turns the user's position pointer to the compass heading.
     */
    public final void setLevel(float heading) {
        setCurrentBitmapRouteLocation(heading);
    }
}
