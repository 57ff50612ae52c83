/*
 * Shows the exploration map screen: it reads the map mode and chosen street id from preferences,
 * adds the map view to the layout, restores the saved position, and then either centers on a
 * location or point of interest or loads region markers on a background task. It also listens for
 * marker taps, balloons, area selection, search results and list picks, and turns each into a map
 * move or a screen change through Navigator. The mode field drives marker loading, back navigation
 * and whether the stored mode is reset to exploration after loading. Several preference keys
 * combine the activity class name and the app name, so each screen and app keeps its own values.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbevik.Navigator;
import com.velbevik.enums.MapMode;
import com.velbevik.map.MapController;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.BaseMarkerLayer;
import com.velbevik.osm.views.markers.ItemListener;
import com.velbevik.osm.views.overlay.DrawableItemBase;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.velbevik.view.fragment.DataLoadListener;
import com.velbevik.view.fragment.EditNameDialogFragment;
import com.velbevik.view.fragment.OnSubjectClickListener;
import com.velbevik.view.fragment.SearchCallback;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

import org.mapsforge.core.model.GeoPoint;

/**
 * A subclass of {@link AbstractGeneralMtripMapViewActivity} which displays a map in the center of the screen and displays selectable markers on it.
 */
public class MapViewActivity extends AbstractGeneralMtripMapViewActivity implements ItemListener,
        AreaSelectionCallback, DataLoadListener, SearchCallback, OnSubjectClickListener, BrowserListCallbacks {

    /* id of the street entry chosen by the user */
    int searchResultId;

    /**
     * Map mode read from preferences in checkMapDataAvailable. It picks the start behavior in
     * onMapShown, decides whether the stored mode is reset after loading, and decides where back
     * navigation leads. It is null after onDestroy, and the later null checks allow for that.
     */
    MapMode mode;

    /**
     * Overlay view that is hidden at setup and on any touch. When it is visible, handleBack hides
     * it instead of leaving the screen.
     */
    View shadowLayout;

    @Override
    protected final int getLayoutResId(){
        return R.layout.map_view_exploration_activity;
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        // Screen tracking is skipped when the activity is already finishing after the superclass
        // setup.
        if (!isFinishing()) {
            trackScreenChecked("Map", true);
        }
    }

    @Override
    protected final void showLoadingIndicator() {
        // do nothing here
    }

    @Override
    protected final void configureMapLoading() {
        shadowLayout = findViewById(R.id.shadowLL);
        shadowLayout.setVisibility(View.GONE);
        // The listener returns true, so the touch is consumed and does not reach the views below
        // the overlay.
        shadowLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                shadowLayout.setVisibility(View.GONE);
                return true;
            }
        });

        setupDisplayOptionButton();

        final ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.toolbarFragment);
        toolBarFragment.selectTab(R.id.mapRL);

        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Navigator.showSearch(getSupportFragmentManager());
            }
        });
    }

    @Override
    protected final void onMapCreated() {
        final LinearLayout contentView = (LinearLayout) findViewById(R.id.mapContentView);
        // createMapView returns a BaseMarkerLayer, and the casts here and throughout depend on
        // that. This wires the zoom buttons and registers this activity as the item listener.
        contentView.addView((View) mapView);
        ((BaseMarkerLayer) mapView).setZoomButtons(findViewById(R.id.zoomPlusIB), findViewById(R.id.zoomMinusIB));
        ((BaseMarkerLayer) mapView).setListener(this);
    }

    @Override
    protected final boolean checkMapDataAvailable() {
        final Context context = getApplicationContext();
        // A missing stored mode falls back to exploration. The method always returns true, so map
        // data is treated as available.
        mode = MapMode.fromValue(AppPreferences.getMapMode(context, MapMode.EXPLORATION.value));
        searchResultId = AppPreferences.getStreetUserEntry(context);
        return true;
    }
    
    @Override
    public final MapController createMapView() {
        return new BaseMarkerLayer(this, getTripDao());
    }

    /**
     * Restores the saved map position and zoom level, if any.
     */
    @Override
    protected final void initOverlays() {
        // A saved position is used only when it lies inside the map file's bounding box. Otherwise
        // the map falls back to its start center at its start zoom level.
        if (hasSavedMapPosition()) {
            AppConfig.getInstance(getApplicationContext());
            final String appName = AppConfig.getAppName();
            final GeoPoint mapCenter = ((BaseMarkerLayer) mapView).getMapPosition().getStartPosition();
            // Each saved value defaults to the start center or start zoom, so a missing key leaves
            // that part of the start position in place.
            final float savedLatitude = settings.getFloat(getLatitudeKey(appName), (float) mapCenter.latitude);
            final float savedLongitude = settings.getFloat(getLongitudeKey(appName), (float) mapCenter.longitude);
            final int savedZoomLevel = settings.getInt(getZoomLevelKey(appName), ((BaseMarkerLayer) mapView).getMapPosition().getStartZoomLevel()
                    .byteValue());

            final GeoPoint geoPoint = new GeoPoint(savedLatitude, savedLongitude);
            org.mapsforge.core.model.MapPosition mapPosition = null;
            if (((BaseMarkerLayer) mapView).getMapPosition().getMapFileInfo().boundingBox.contains(geoPoint)) {
                // the found position is inside the map boundaries
                mapPosition = new org.mapsforge.core.model.MapPosition(geoPoint, (byte) savedZoomLevel);
            } else {
                // the location is outside the map boundaries of the mapView, center the map to the previous position
                if (mapCenter != null) {
                    mapPosition = new org.mapsforge.core.model.MapPosition(mapCenter, ((BaseMarkerLayer) mapView).getMapPosition().getStartZoomLevel());
                }
            }
            if (mapPosition != null) {
                // apply the location and zoom level to the map controller
                ((BaseMarkerLayer) mapView).getMapController().setMapPosition(mapPosition);
            }

        } else {
            // apply the current location and zoom level to the map controller
            ((BaseMarkerLayer) mapView).getMapController().setMapPosition(
                    new org.mapsforge.core.model.MapPosition(((BaseMarkerLayer) mapView).getMapPosition().getStartPosition(), ((BaseMarkerLayer) mapView)
                            .getMapPosition().getStartZoomLevel().byteValue()));
        }
    }

    @Override
    protected final void onMapShown() {
        // In the around-me mode with a known recent location, the map zooms out two levels (for
        // example from 15 to 13), centers on that location and returns without loading any
        // markers.
        if (mode == MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
            final Location lastLocation = GeoUtils.findRecentLocation(getApplicationContext());
            if (lastLocation != null) {
                final org.mapsforge.android.maps.MapViewPosition mapController = ((BaseMarkerLayer) mapView).getMapController();
                // decrease zoom
                mapController.setZoomLevel((byte) (((BaseMarkerLayer) mapView).getZoomLevel() - 2));
                mapController.setCenter(lastLocation.getLatitude(), lastLocation.getLongitude());
                return;
            }
        }
        // id of poi indicated from extra parameter
        final int poiId = getIntent().getIntExtra("ID_POI_KEY_TO_CENTER", -1);
        // The default of -1 marks an absent extra, so only positive ids are centered on. A
        // successful center returns early, which means markers are loaded only when no point was
        // centered.
        if (poiId > 0) {
            if (mode == MapMode.LOCATE_POI_TRIP_JOURNAL) {
                // Trip journal entries are wrapped as points of interest and centered with their
                // journal bitmap. Every other mode looks the id up as an attraction.
                final PointOfInterest poi = new PointOfInterest(getJournalDao().getEntry(poiId), getTripDao());
                if (((BaseMarkerLayer) mapView).centerOnPoi(poi, getJournalDao().getBitmap(poi.title))) {
                    return;
                }
            } else if (((BaseMarkerLayer) mapView).centerOnPoi(tripDatabase.loadAttractionDetails(poiId))) {
                return;
            }
        }
        // load the markers in background
        new AsyncTask<Integer, Integer, Object>() {

            @Override
            protected Object doInBackground(Integer... params) {
                return loadPoiInBackground();
            }

            /**
             * Loads the map markers and, in street mode, centers the map on the chosen street.
             */
            private Object loadPoiInBackground() {
                // Runs off the UI thread and only hands the region markers and the street position
                // to the layer; showing them waits for onPostExecute. Any exception is ignored and
                // the task still completes.
                try {
                    if (mapView != null) {
                        ((BaseMarkerLayer) mapView).setMarkers(tripDatabase.getMapRegions());
                        switch (mode) {
                        case STREETS:
                            // A value of -1 means no street has been chosen, so no centering is
                            // done.
                            if (searchResultId != -1) {
                                ((BaseMarkerLayer) mapView).centerOnPoi(getTripDao().findPoi(searchResultId, getApplicationContext()));
                            }
                            break;
                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    // proceed smoothly in case of exception
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Nothing is done once the activity is finishing.
                if (!isFinishing()) {
                    try {
                        if (mode != null) {
                            // ROUTAGE and STREETS keep their stored mode. Every other mode, a null
                            // mode, or an exception resets the stored mode to exploration and the
                            // direction to -1, so the next checkMapDataAvailable reads
                            // exploration.
                            switch (mode) {
                            case ROUTAGE:
                            case STREETS:
                                break;

                            default:
                                AppPreferences.setMapMode(2, MapMode.EXPLORATION.value,
                                        getApplicationContext());
                                AppPreferences.setCurrentDirection(-1, getApplicationContext());
                                break;
                            }
                        } else {
                            AppPreferences.setMapMode(2, MapMode.EXPLORATION.value,
                                    getApplicationContext());
                            AppPreferences.setCurrentDirection(-1, getApplicationContext());
                        }
                        // Markers prepared in the background are shown here on the UI thread.
                        if (mapView != null) {
                            ((BaseMarkerLayer) mapView).showLoadedMarkers();
                        }
                    } catch (Exception e) {
                        AppPreferences.setMapMode(2, MapMode.EXPLORATION.value,
                                getApplicationContext());
                        AppPreferences.setCurrentDirection(-1, getApplicationContext());
                    }
                    super.onPostExecute(result);
                }
            }
        }.execute();

    }

    @Override
    protected final void onLayersLoaded() {
        super.onLayersLoaded();
        // Overlays are refreshed only after the superclass has loaded the layers.
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).refreshOverlays();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeDialog(1);
        removeDialog(2);
        removeDialog(3);
        // These fields are cleared after the superclass teardown. handleBack and the marker task
        // check them for null.
        mode = null;
        shadowLayout = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 550 refreshes the search fragment's list, and only
        // if that fragment is present.
        if (requestCode == 550 && resultCode == RESULT_OK) {
            final SearchFragment mBrowserFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(
                    R.id.searchPoiFragment);
            if (mBrowserFragment != null) {
                mBrowserFragment.refreshAdapter();
            }
        }
    }

    /**
     * Rounds to the nearest whole zoom level, so 12.6 becomes 13.0 and 12.4 becomes 12.0.
     */
    @Override
    public final void setLevel(float level) {
        ((BaseMarkerLayer) getMapView()).setZoomLevel((float) Math.round(level));
    }

    @Override
    public final boolean isActive() {
        // Returns true when there is no map view or the view has no map data, and false once data
        // is loaded.
        return mapView == null || ((BaseMarkerLayer) getMapView()).getMapData() == null;
    }

    @Override
    protected final void handleBack() {
        // Nothing more happens when popBackStackOrContinue returns false. Otherwise a visible
        // overlay is hidden first and the activity stays, so only a later back press leaves the
        // map.
        if (Navigator.popBackStackOrContinue(this, getSupportFragmentManager())) {
            if (shadowLayout != null && shadowLayout.getVisibility() == View.VISIBLE) {
                shadowLayout.setVisibility(View.GONE);
            } else {
                if (mode != null) {
                    switch (mode) {
                    case STREETS:
                        // Street mode sets the stored mode to -1 before returning to the trip
                        // screen.
                        AppPreferences.setMapMode(2, -1, getApplicationContext());
                        break;
                    // The around-me mode returns to the around-me screen and skips the trip
                    // screen.
                    case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
                        Navigator.getInstance().startAroundMe(MapViewActivity.this);
                        return;
                    default:
                        break;
                    }
                }
                // Every other mode ends up back at the trip screen.
                Navigator.getInstance().startTripFromDao(MapViewActivity.this, getTripDao());
            }
        }
    }

    @Override
    public final void onItemAction(final RouteNode node) {
        // A selected node centers the map on itself. Otherwise the node's values are written under
        // this screen's keys and a detail screen is opened.
        if (node.selected) {
            // center map to the given poi
            ((BaseMarkerLayer) mapView).navigateToItem(node);
        } else {
            settings.putBoolean(getHint(), false);
            settings.putBoolean(getSubtitle(), true);
            // The key from getCategory holds the node id, and the current-subject key holds the
            // node category. The stored list position restarts at 0.
            settings.putInt(getCategory(), node.nodeId);
            settings.putInt(getCurrentSubjectKey(), node.category);
            settings.putInt(getPositionKey(), 0);
            // A node labelled coupon, in any letter case, opens the coupon map; any other label
            // opens the guide screen.
            if ("coupon".equalsIgnoreCase(node.label)) {
                Navigator.getInstance().startCouponMap(MapViewActivity.this);
            } else {
                Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiNavigationMapActivity.class);
            }
        }
    }

    @Override
    public final void onBalloonOpen(org.mapsforge.android.maps.overlay.OverlayItem controller, RouteNode item, DrawableItemBase balloonItem) {
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).setBalloonItem(balloonItem);
        }
    }

    @Override
    public final void onClose() {
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).clearSelection();
        }
    }

    @Override
    public final String getCurrentSubjectKey() {
        // The key is a fixed prefix, the activity class name and the app name joined by
        // underscores, so each screen and app stores its own value. The same scheme is used by the
        // key getters below and by getQueryText.
        final String activity = getActivityClass().getName();
        // AppConfig.getInstance is called with the application context before the static
        // getAppName read, here and in each similar getter.
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + activity + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSubtitle() {
        final String activity = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + activity + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        final String activity = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + activity + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        final String activity = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + activity + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        final String activity = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + activity + "_" + AppConfig.getAppName();
    }

    @Override
    public final void onItemSelected(int position, int route, int categoryId, String mapMode) {
        if (mapView != null) {
            // The position argument is used as the attraction id. On success the map zooms out two
            // levels; otherwise an out-of-bounds message is shown. The back stack is popped in
            // both cases.
            if (((BaseMarkerLayer) mapView).centerOnPoi(getTripDao().loadAttractionDetails(position))) {
                ((BaseMarkerLayer) mapView).getMapController().setZoomLevel((byte) (((BaseMarkerLayer) mapView).getZoomLevel() - 2));
            } else {
                MtripUtils.showToastWithResource(getApplicationContext(), "}",
                        R.string.This_location_is_outside_the_map_boundaries, (ViewGroup) mapView, 0);
            }
            Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
        }
    }

    @Override
    public final void onSearchResultSelected(SKSearchResult mSelectedResult, String query) {
        // The chosen id is stored in preferences, so a later street-mode opening can center on it.
        // It is also kept in the field that the background task reads.
        AppPreferences.setStreetUserEntry((int) mSelectedResult.getId(), getApplicationContext());
        searchResultId = (int) mSelectedResult.getId();
        // load the chosen street in background
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadSearchResultInBackground();
            }

            /**
             * Shows the chosen search result on the map.
             */
            private Void loadSearchResultInBackground() {
                // Failures while looking up or selecting the result are ignored, so the task
                // always reaches onPostExecute.
                try {
                    if (searchResultId != -1) {
                        ((BaseMarkerLayer) mapView).selectPoi(getTripDao().findPoi(searchResultId, getApplicationContext()), true);
                    }
                } catch (Exception e) {
                    // proceed smoothly in case of exception
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Message 95 is sent before the lookup and sent again, delayed, after it. The
                // second send and the back-stack pop are skipped if the activity is finishing.
                sendHandlerMessage(95);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (!isFinishing()) {
                    sendDelayedMessage(95);
                    Navigator.popBackStackOrContinue(MapViewActivity.this, getSupportFragmentManager());
                }
            }
        }.execute();
    }

    @Override
    public final String getQueryText() {
        final AppPreferences preferences = settings;
        final String activity = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        // Returns an empty string when nothing is stored under this screen's key.
        return preferences.getString("mess_" + activity + "_" + AppConfig.getAppName(), "");
    }

    @Override
    public final void onSubjectClick(int position) {
        // Shows the edit dialog for the clicked position under a fixed fragment tag.
        EditNameDialogFragment editName = EditNameDialogFragment.newInstance(position);
        editName.show(getSupportFragmentManager(), "fragment_edit_name2");
    }

    @Override
    public final void onSubjectPicked(int item, int id) {
        Navigator.getInstance().startEditPoi(item, id, MapViewActivity.this);
    }

    @Override
    public final void onAreaSelected() {
        // All four findBox flags are true. A null result leaves the map unchanged; otherwise the
        // found region is shown as a layer.
        MapRegion poi = tripDatabase.findBox(true, true,true, true);
        if (poi != null) {
            showLayer(poi, true);
        }
    }

    @Override
    public final boolean hasSelection() {
        // Always reports that a selection exists.
        return true;
    }
    
    @Override
    public final void onLoadStart(){
        // Markers are hidden while data loads and shown again in onLoadEnd according to its flag.
        // Each change is followed by an overlay refresh so it appears at once.
        if (mapView != null ) {
            ((BaseMarkerLayer) mapView).setMarkersVisible(false, true);
            ((BaseMarkerLayer) mapView).getOverlayManager().refresh();
        }
    }
    
    @Override
    public final void onLoadEnd(boolean visible) {
        if (mapView != null ) {
            ((BaseMarkerLayer) mapView).setMarkersVisible(visible, true);
            ((BaseMarkerLayer) mapView).getOverlayManager().refresh();
        }
    }
}
