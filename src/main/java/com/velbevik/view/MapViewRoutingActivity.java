/*
 * Hosts a map layer that shows points of interest, a computed route and a gallery of
 * turn-instruction banners, driven through the base activity's template methods.
 * checkMapDataAvailable copies stored preferences into fields (map mode, POI ids, saved start
 * coordinates, routing flag). configureMapLoading wires the views and onMapCreated inserts the map
 * layer. initOverlays restores the viewport, and onMapShown either centres the map, shows one
 * route or starts a background route-info task. Turn instructions arrive through the support
 * loader callbacks and fill the banner gallery, while resetRouting clears that state and writes
 * exploration mode back to preferences. Most code casts mapView to BaseMarkerLayer, so
 * createMapView must keep returning that type.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.RouteDao;
import com.velbevik.data.RouteCalculator;
import com.velbevik.data.TurnInstruction;
import com.velbevik.enums.MapMode;
import com.velbevik.map.MapController;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.BaseMarkerLayer;
import com.velbevik.osm.views.markers.ItemListener;
import com.velbevik.osm.views.overlay.DrawableItemBase;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.velbevik.view.fragment.DataLoadListener;
import com.velbevik.view.fragment.EditNameDialogFragment;
import com.velbevik.view.fragment.OnPageSelectedListener;
import com.velbevik.view.fragment.OnSubjectClickListener;
import com.velbevik.view.fragment.SearchCallback;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

import java.util.ArrayList;

import org.pellatec.track.GeoPoint;

/**
 * Implements several listener contracts so that the map layer, the search and browser fragments,
 * the page selector and the instruction loader all call back into this one activity.
 */
public class MapViewRoutingActivity extends AbstractGeneralMtripMapViewActivity implements LoaderManager.LoaderCallbacks<ArrayList<TurnInstruction>>,
        ItemListener, DataLoadListener, SearchCallback, OnSubjectClickListener, OnPageSelectedListener, BrowserListCallbacks {

    /**
     * Holds one banner per turn instruction and is filled by onLoadFinished; it is set to null in
     * onDestroy, which is why the loader callbacks check isFinishing first.
     */
    BannerGallery bannerGallery;
    LinearLayout bottomBannerLayout;
    TextView estimatedTimeView;
    MapMode mapMode;
    View destinationInfoView;
    View transportView;
    RouteCalculator routeHelper;

    /**
     * Loaded from the end POI id preference; -1 means no value in the routing checks below.
     */
    private int ownPoiId;
    private int bannerWidth;
    private int bannerHeight;

    int searchResultId;
    int destinationPoiId;

    RouteDao dataStore;
    /**
     * Gallery position to restore; onLoadFinished sets it back to -1 once the gallery is filled,
     * and switching transport pages sets it to 0.
     */
    private int currentBannerIndex;
    boolean routingEnabled;
    /**
     * Start coordinates from preferences; -500 in either one means no saved start point.
     */
    private double savedLatitude;
    private double savedLongitude;

    /**
     * Runs when the turn-instruction loader delivers; a non-empty list replaces the gallery
     * adapter and an empty or null list clears it.
     */
    @Override
    public void onLoadFinished(
            android.support.v4.content.Loader<ArrayList<TurnInstruction>> loader,
            ArrayList<TurnInstruction> instructions) {
        // Skips all view work while the activity is finishing, because onDestroy nulls
        // bannerGallery.
        if (!isFinishing()) {
            if (instructions != null && !instructions.isEmpty()) {
                bannerGallery.setAdapter(new RoutingBannerAdapter(this,
                        instructions));
                // Re-reads the stored direction index so the gallery reopens on the same
                // instruction after a reload.
                currentBannerIndex = AppPreferences.getCurrentDirection(getApplicationContext());
                // Selects the stored banner only if it exists, e.g. with 5 instructions an index
                // of 3 is shown, while 7 or -1 leaves the gallery on its default page.
                if (instructions != null
                        && currentBannerIndex >= 0
                        && bannerGallery.getAdapter() != null
                        && bannerGallery.getAdapter().getCount() > currentBannerIndex) {
                    bannerGallery.setCurrentItem(currentBannerIndex);
                }
            } else {
                bannerGallery.setAdapter(null);
            }
            // Always cleared afterwards, so a later delivery will not reuse this index.
            currentBannerIndex = -1;
        }
    }

    // =========================================================
    // Abstract template methods
    // =========================================================

    @Override
    protected final int getLayoutResId() {
        return R.layout.map_view_routing_activity;
    }

    @Override
    public final MapController createMapView() {
        // The concrete type matters: every later cast of mapView to BaseMarkerLayer depends on it.
        return new BaseMarkerLayer(this, getTripDao());
    }

    @Override
    protected final void showLoadingIndicator() {
    }

    @Override
    public final boolean hasLocationFix() {
        return true;
    }

    /**
     * Rounds to the nearest whole zoom level before applying it, e.g. 12.4 becomes 12 and 12.5
     * becomes 13.
     */
    @Override
    public final void setLevel(float level) {
        final BaseMarkerLayer view = (BaseMarkerLayer) getMapView();
        view.setZoomLevel((float) Math.round(level));
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    // =========================================================
    // Lifecycle overrides
    // =========================================================

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        // Lets the base class start its services before the screen is tracked.
        super.initServices(savedInstanceState);

        if (!isFinishing()) {
            trackScreenChecked("Map", true);
        }
    }

    @Override
    protected final void configureMapLoading() {
        setupDisplayOptionButton();

        // Cancel routing
        final View cancelIV = findViewById(R.id.cancelIV);
        // The cancel icon hands control to a listener that receives this activity.
        cancelIV.setOnClickListener(new RoutingCancelClickListener(this));

        // Update toolbar selection
        final ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.toolbarFragment);
        toolBarFragment.selectTab(R.id.mapRL);

        // Cached here for the loader callbacks and resetRouting.
        bannerGallery = (BannerGallery) findViewById(R.id.directionBannerGallery1);

        transportView = findViewById(R.id.transportFragment);
        // Transport panel, bottom banners and destination info all start hidden; INVISIBLE still
        // reserves the info view's space while GONE does not.
        transportView.setVisibility(View.GONE);
        bottomBannerLayout = (LinearLayout) findViewById(R.id.bottomBannerLL);
        bottomBannerLayout.setVisibility(View.GONE);
        destinationInfoView = findViewById(R.id.destinationInfoLL);
        destinationInfoView.setVisibility(View.INVISIBLE);

        final View searchButton = findViewById(R.id.searchBtn);
        searchButton.setOnClickListener(new RoutingSearchClickListener(this));
    }

    @Override
    protected final void onMapCreated() {
        // Add the created map layer to the container
        final LinearLayout mapContentView = (LinearLayout) findViewById(R.id.mapContentView);
        // The map layer is created elsewhere and only becomes visible once added to this
        // container.
        mapContentView.addView((View) mapView);

        final BaseMarkerLayer markerView = (BaseMarkerLayer) mapView;
        markerView.setZoomButtons(findViewById(R.id.zoomPlusIB),
                findViewById(R.id.zoomMinusIB));

        final BaseMarkerLayer baseMarkerLayer = markerView;
        // Registers this activity so taps on map items reach onItemAction, onBalloonOpen and
        // onClose.
        baseMarkerLayer.setItemListener(this);
    }

    @Override
    protected final boolean checkMapDataAvailable() {
        final TripSettings metaInfo = TripSettings.getInstance(tripDatabase);

        final int w = metaInfo.screenWidth;
        final int h = metaInfo.screenHeight;

        // Banner size derives from the stored screen size, e.g. a 1080 by 1920 screen gives 1080 -
        // 135 = 945 wide and (int)(1920 * 0.12) = 230 high.
        bannerWidth = w - w / 8;
        bannerHeight = (int) (h * 0.12);

        final Context context = getApplicationContext();

        // ownPoiId comes from the end POI preference and destinationPoiId from the start POI
        // preference; getStartPoint and getDestinationPoi rely on these fields and preferences as
        // loaded here.
        ownPoiId = AppPreferences.getEndPoiId(context);
        destinationPoiId = AppPreferences.getStartPoiId(context);
        savedLatitude = AppPreferences.getStartLat(context);
        savedLongitude = AppPreferences.getStartLon(context);

        // Falls back to exploration mode when no mode has been stored.
        mapMode = MapMode.fromValue(AppPreferences.getMapMode(context, MapMode.EXPLORATION.value));

        // The routing flag is taken from preferences only when trip metadata has loaded; otherwise
        // routing starts disabled.
        if (metaInfo.loaded) {
            routingEnabled = AppPreferences.isSecondBtnChecked(context);
        } else {
            routingEnabled = false;
        }

        searchResultId = AppPreferences.getStreetUserEntry(context);

        // Opened here and closed in onDestroy.
        dataStore = new RouteDao(this
                .getApplicationContext());
        // Always reports data as available, so loading continues.
        return true;
    }

    @Override
    protected final void initOverlays() {
        // When a position was saved, restores it from settings under app-specific keys, each value
        // defaulting to the map file's start position and zoom.
        if (hasSavedMapPosition()) {

            AppConfig.getInstance(getApplicationContext());
            final String applicationId = AppConfig.getAppName();
            final org.mapsforge.core.model.GeoPoint mapCenterPoint = ((BaseMarkerLayer) mapView)
                    .getMapPosition().getStartPosition();
            final float lat = settings
                    .getFloat(
                            getLatitudeKey(applicationId),
                            (float) mapCenterPoint.latitude);
            final float lon = settings
                    .getFloat(
                            getLongitudeKey(applicationId),
                            (float) mapCenterPoint.longitude);
            final int zoomLevel = settings.getInt(
                    getZoomLevelKey(applicationId),
                    ((BaseMarkerLayer) mapView).getMapPosition().getStartZoomLevel().byteValue());
            final org.mapsforge.core.model.GeoPoint geoPoint = new org.mapsforge.core.model.GeoPoint(lat, lon);

            org.mapsforge.core.model.MapPosition position = null;
            // A saved point outside the map file's bounding box is discarded in favour of the
            // start centre and start zoom, so the map never opens on an area it has no data for.
            if (((BaseMarkerLayer) mapView).getMapPosition().getMapFileInfo().boundingBox
                    .contains(geoPoint)) {
                // The saved zoom is narrowed to a byte to build the map position.
                position = new org.mapsforge.core.model.MapPosition(geoPoint, (byte) zoomLevel);
            } else if (mapCenterPoint != null) {

                position = new org.mapsforge.core.model.MapPosition(mapCenterPoint,
                        ((BaseMarkerLayer) mapView).getMapPosition().getStartZoomLevel());
            }
            if (position != null) {
                ((BaseMarkerLayer) mapView).getMapController().setMapPosition(position);
            }

        } else {
            ((BaseMarkerLayer) mapView)
                    .getMapController()
                    .setMapPosition(
                            new org.mapsforge.core.model.MapPosition(((BaseMarkerLayer) mapView)
                                    .getMapPosition().getStartPosition(),
                                    ((BaseMarkerLayer) mapView)
                                            .getMapPosition().getStartZoomLevel().byteValue()));
        }
    }

    @Override
    protected final void onMapShown() {
        // In around-me mode the map centres on the most recent known location and stays where it
        // is when none is known.
        if (mapMode == MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
            final Location location = GeoUtils
                    .findRecentLocation(getApplicationContext());

            if (location != null) {
                ((BaseMarkerLayer) mapView).getMapController().setCenter(
                        location.getLatitude(), location.getLongitude());
            }

        } else {
            Intent intent = getIntent();

            // A POI id passed in the launching intent; a missing id reads as -1 and, like 0, falls
            // through to the route-info task.
            final int id = intent.getIntExtra(
                    "ID_POI_KEY_TO_CENTER", -1);

            if (id > 0) {
                // Journal mode builds a POI from the journal entry and marks it as start and end;
                // other modes ask the layer to show the attraction's route.
                if (mapMode == MapMode.LOCATE_POI_TRIP_JOURNAL) {
                    final PointOfInterest poi = new PointOfInterest(getJournalDao().getEntry(id),
                            this.getTripDao());
                    // Returns early only when the layer accepts the points; otherwise the
                    // route-info task runs as a fallback.
                    if (((BaseMarkerLayer) mapView).setStartEndPoints(poi, getJournalDao().getBitmap(poi.title))) {
                        return;
                    }
                } else if (((BaseMarkerLayer) mapView)
                        .showRoute(tripDatabase.loadAttractionDetails(id))) {
                    return;
                }
            }
            // Reached when no POI was requested or showing it failed.
            new RouteInfoLoadTask(this).execute();
        }
    }

    @Override
    protected final void onLayersLoaded() {
        // The saved route is restored only after the base class has loaded its layers.
        super.onLayersLoaded();
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).loadSavedRoute();
        }
    }

    // =========================================================
    // Lifecycle — cleanup
    // =========================================================

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys loader 0, the instruction loader, so it does not call back into released views.
        getSupportLoaderManager().destroyLoader(0);

        // Releases in turn the store opened in checkMapDataAvailable, the gallery adapter, the
        // banner views and the route calculator, nulling each reference.
        if (dataStore != null) {
            dataStore.close();
            dataStore = null;
        }

        if (bannerGallery != null) {
            bannerGallery.setAdapter(null);
            bannerGallery = null;
        }

        if (bottomBannerLayout != null) {
            bottomBannerLayout.removeAllViews();
            bottomBannerLayout = null;
        }

        destinationInfoView = null;
        transportView = null;
        estimatedTimeView = null;

        if (routeHelper != null) {
            routeHelper.dispose();
            routeHelper = null;
        }

        mapMode = null;
    }

    // =========================================================
    // Routing helpers
    // =========================================================

    /**
     * Retrieves the start point for routing.
     *
     * @return the start position, or null
     */
    public final GeoPoint getStartPoint() {
        // Reads the fields filled in checkMapDataAvailable; only routing mode yields a point.
        final boolean showRouting = mapMode == MapMode.ROUTAGE;

        // Prefers the saved coordinates when neither one holds -500 and ownPoiId is set.
        if (showRouting && savedLatitude != -500 && savedLongitude != -500 && ownPoiId != -1) {
            return new GeoPoint(savedLatitude, savedLongitude);
        }

        // Otherwise uses the location of the destinationPoiId POI, e.g. lat 10.0 with lon -500
        // skips the first branch and ends here when both ids are set.
        if (showRouting && ownPoiId != -1 && destinationPoiId != -1) {
            final PointOfInterest destinationPoint = tripDatabase
                    .loadAttractionDetails(destinationPoiId);
            if (destinationPoint != null) {
                return new GeoPoint(destinationPoint.getLatitude(), destinationPoint.getLongitude());
            }
        }
        return null;
    }

    /**
     * Loads route data asynchronously.
     */
    void loadRouteData() {
        // The calculation runs as a task bound to this activity; onPageSelected calls this after
        // changing routingEnabled.
        new RouteCalculationTask(this).execute();
    }

    /**
     * Retrieves the destination POI for routing.
     */
    public final PointOfInterest getDestinationPoi() {
        // Re-reads the preferences instead of the fields, so changes stored after
        // checkMapDataAvailable are seen; these locals hide the fields of the same names.
        final int ownPoiId = AppPreferences.getEndPoiId(getApplicationContext());
        final int destinationPoiId = AppPreferences.getStartPoiId(getApplicationContext());
        final double latitude = AppPreferences.getStartLat(getApplicationContext());
        final double longitude = AppPreferences.getStartLon(getApplicationContext());
        final boolean showRouting = mapMode == MapMode.ROUTAGE;
        PointOfInterest destinationPoint = null;
        // Both branches load the ownPoiId POI, so in routing mode it is returned whenever ownPoiId
        // is set and either the saved coordinates or destinationPoiId are present; otherwise null.
        if (showRouting && latitude != -500 && longitude != -500
                && ownPoiId != -1) {
            destinationPoint = tripDatabase.loadAttractionDetails(ownPoiId);
        } else if (showRouting && ownPoiId != -1 && destinationPoiId != -1) {
            destinationPoint = tripDatabase.loadAttractionDetails(ownPoiId);
        }
        return destinationPoint;
    }

    // =========================================================
    // User interaction overrides
    // =========================================================

    final void resetRouting() {
        // Stops any running calculation before its views are hidden.
        if (routeHelper != null) {
            routeHelper.cancel();
        }
        bottomBannerLayout.setVisibility(View.GONE);
        destinationInfoView.setVisibility(View.INVISIBLE);
        transportView.setVisibility(View.GONE);
        ((BaseMarkerLayer) mapView).clearRoutingMarker();
        bannerGallery.setAdapter(null);
        // Only the stored mode becomes exploration and the stored direction -1; the mapMode field
        // keeps its value.
        AppPreferences.setMapMode(2, MapMode.EXPLORATION.value, getApplicationContext());
        AppPreferences.setCurrentDirection(-1, getApplicationContext());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 550 refreshes the search fragment's list.
        if (requestCode == 550 && resultCode == Activity.RESULT_OK) {
            final SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.searchPoiFragment);
            searchFragment.refreshAdapter();
        }
    }

    @Override
    public final void onPageSelected(final int selectedIcon) {
        // Transport pages apply only when the trip has multiple stations; without them routing is
        // always disabled.
        final boolean showTransport = TripSettings.getInstance(tripDatabase).multipleStations;
        if (showTransport) {
            switch (selectedIcon) {
                // Pages 1 and 2 set the routing flag to false or true, clear the stored direction
                // and recompute the route, so the gallery restarts at the first instruction.
                case 1:
                    routingEnabled = false;
                    currentBannerIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getApplicationContext());
                    loadRouteData();
                    break;
                case 2:
                    routingEnabled = true;
                    currentBannerIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getApplicationContext());
                    loadRouteData();
                    break;
                // Page 3 disables routing without recomputing; any other page changes nothing.
                case 3:
                    routingEnabled = false;
                    break;
                default:
                    break;
            }
        } else {
            routingEnabled = false;
        }
    }

    @Override
    public final void onPageChanged(final int titleRes) {
        super.onPageChanged(titleRes);

        // Title 645 clears all routing state.
        if (titleRes == 645) {
            resetRouting();
        }
    }

    @Override
    protected final void handleBack() {
        // Proceeds only when popBackStackOrContinue returns true.
        if (Navigator.popBackStackOrContinue(this, getSupportFragmentManager())) {
            final MapMode mode = MapMode.fromValue(AppPreferences.getMapMode(getApplicationContext(), MapMode.EXPLORATION.value));
            switch (mode) {
                // Streets mode stores mode -1 and then leaves for the trip screen like the default
                // case.
                case STREETS:
                    AppPreferences.setMapMode(2, -1, getApplicationContext());
                    break;
                // Around-me mode returns to the around-me screen and skips the trip screen.
                case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
                    Navigator.getInstance().startAroundMe(this);
                    return;
                default:
                    break;
            }

            // Every other back exit returns to the trip screen.
            Navigator.getInstance().startTripFromDao(this, getTripDao());
        }
    }

    @Override
    public final void onPhotoSelected(final int type, final String query) {
        super.onPhotoSelected(type, query);

        // Type 645 clears routing state, as in onPageChanged.
        if (type == 645) {
            resetRouting();
        }
    }

    // =========================================================
    // Listener implementations
    // =========================================================

    @Override
    public final void onItemAction(final RouteNode item) {
        // Stores the tapped node under this screen's keys: the category key gets nodeId, the
        // subject key gets the node's category, and the position is 0, before the guide activity
        // opens and reads them.
        settings.putBoolean(getHint(), false);
        settings.putBoolean(getSubtitle(), true);
        settings.putInt(getCategory(), item.nodeId);
        settings.putInt(getCurrentSubjectKey(), item.category);
        settings.putInt(getPositionKey(), 0);
        Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiNavigationMapActivity.class);
    }

    @Override
    public final void onBalloonOpen(final org.mapsforge.android.maps.overlay.OverlayItem overlay, final RouteNode item,
            final DrawableItemBase view) {
        // Hands the drawn balloon view to the layer so it tracks the open item.
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).setBalloonItem(view);
        }
    }

    @Override
    public final void onClose() {
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).clearSelection();
        }
    }

    @Override
    public final java.lang.String getCurrentSubjectKey() {
        // Every key builder uses MapViewActivity's class name, not this class's, so values are
        // stored under that screen's keys, e.g. "KY_MAP_MODE_com.velbevik.view.MapViewActivity_"
        // plus the app name.
        final java.lang.String key = MapViewActivity.class.getName();
        // AppConfig.getInstance is called with the context before each use of the static
        // getAppName.
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + key + "_"
                + AppConfig.getAppName();
    }

    @Override
    public final java.lang.String getSubtitle() {
        final java.lang.String key = MapViewActivity.class.getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + key + "_"
                + AppConfig.getAppName();
    }

    @Override
    public final java.lang.String getCategory() {
        final java.lang.String key = MapViewActivity.class.getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + key + "_"
                + AppConfig.getAppName();
    }

    /**
     * Gets the position POI key.
     *
     * @return the preference key of the current position POI.
     */
    @Override
    public final java.lang.String getPositionKey() {
        final java.lang.String key = MapViewActivity.class.getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + key + "_"
                + AppConfig.getAppName();
    }

    @Override
    public final java.lang.String getHint() {
        final java.lang.String key = MapViewActivity.class.getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + key + "_"
                + AppConfig.getAppName();
    }

    // =========================================================
    // Loader callbacks
    // =========================================================

    @Override
    public android.support.v4.content.Loader<ArrayList<TurnInstruction>> onCreateLoader(
            int id, Bundle bundle) {
        // Any loader id gets a turn-instruction loader built from the bundle, with this activity
        // passed in both roles.
        return new TurnInstructionsLoader(this, this, bundle);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<ArrayList<TurnInstruction>> loader) {
        // Clears the adapter so the gallery drops the instructions of the reset loader.
        if (!isFinishing()) {
            bannerGallery.setAdapter(null);
        }
    }

    // =========================================================
    // Other listener implementations
    // =========================================================

    @Override
    public final void onItemSelected(final int tripId, final int parent,
            final int kind, final String title) {
        // Shows the chosen attraction's route, then closes the browsing fragment.
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).showRoute(getTripDao().loadAttractionDetails(tripId));
        }

        Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
    }

    @Override
    public final void onSearchResultSelected(final SKSearchResult selectedItem, final String address) {
        // The long result id is narrowed to int for storage and for the field.
        AppPreferences.setStreetUserEntry((int) selectedItem.getId(), getApplicationContext());
        searchResultId = (int) selectedItem.getId();

        // Recomputes the route for the chosen street in the background, then closes the search
        // fragment.
        new SearchRouteUpdateTask(this).execute();

        Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
    }

    @Override
    public final String getQueryText() {
        String key = MapViewActivity.class.getName();
        AppConfig.getInstance(getApplicationContext());
        // Uses the same MapViewActivity-based key pattern, with the empty string as fallback.
        return settings.getString("mess_"
                + key + "_" + AppConfig.getAppName(), "");
    }

    @Override
    public final void onSubjectClick(final int poi) {
        DialogFragment newFragment;
        // Opens the name-editing dialog for the clicked POI.
        newFragment = EditNameDialogFragment.newInstance(poi);
        newFragment.show(getSupportFragmentManager(), "fragment_edit_name2");
    }

    @Override
    public final void onSubjectPicked(final int parent, final int kind) {
        Navigator.getInstance().startEditPoi(parent, kind, this);
    }

    @Override
    public final void onLoadStart() {
        // Hides the routes while data loads and refreshes the route layer so the change is drawn
        // now.
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).setRoutesVisible(false, true);
            ((BaseMarkerLayer) mapView).getRouteLayer().refresh();
        }
    }

    @Override
    public final void onLoadEnd(final boolean visible) {
        // Shows or keeps hiding the routes as the loader reports, then redraws the route layer.
        if (mapView != null) {
            ((BaseMarkerLayer) mapView).setRoutesVisible(visible, true);
            ((BaseMarkerLayer) mapView).getRouteLayer().refresh();
        }
    }

}
