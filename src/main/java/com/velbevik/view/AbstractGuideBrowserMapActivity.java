/*
 * Shows guide points of interest for one category both as markers on a map and as a swipeable
 * pager of rows below it, keeping the two in step. When the map is shown, checkMapDataAvailable
 * reads the category, trip, list mode and date range from settings and the trip database.
 * restartCursorLoader then restarts loader 0, whose background query fills the pager through
 * onLoadFinished and also refreshes the map markers. Selecting a page centers the map on that
 * point, and opening a marker balloon selects the matching page. Subclasses supply the data source
 * and the list button behaviour, and every preference key is built from the activity class name
 * and the app name.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.enums.DateMode;
import com.velbevik.data.GuideQuery;
import com.velbevik.map.MapController;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.CursorMarkerLayer;
import com.velbevik.osm.views.markers.ItemListener;
import com.velbevik.osm.views.markers.RouteOverlayItem;
import com.velbevik.osm.views.overlay.DrawableItemBase;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.util.Date;

/**
 * Concrete subclasses must provide getDataSource, which the loader queries, and
 * onListButtonClicked, which the list button calls. The other abstract methods are not called from
 * this class.
 */
public abstract class AbstractGuideBrowserMapActivity extends AbstractGeneralMtripMapViewActivity implements LoaderManager.LoaderCallbacks<Cursor>, ItemListener, LocalizedLabels {
    /**
     * Copied from TripSettings during the first pass of checkMapDataAvailable.
     */
    protected boolean showOnlyPoints;
    /**
     * Set from the category's subject color and passed to the marker layer whenever the map is
     * centered on a page.
     */
    int categoryIndex;
    String categoryName;
    LayoutInflater inflater;
    protected Trip tripSettings;
    protected Date startDate, endDate;
    protected DateMode listMode;
    protected Location lastLocation;
    /**
     * categoryId comes from the subject preference, and a value of 0 or less sends the user back.
     * visitDay and visitPeriod are the current trip's dayNumber and firstDay, used when a pending
     * point is placed into the trip.
     */
    protected int categoryId, visitDay, visitPeriod;

    /**
     * The viewpager
     */
    BannerGallery bannerGallery;
    private LayoutInflater inflaterCache;
    private GuideMapRowAdapter pagerAdapter;
    private MatrixCursor emptyCursor;
    private boolean isCurrentMode;

    /**
     * Item id read from the preferences under the getCategory key. onLoadFinished restores it only
     * when no target id was given, then resets it to -1.
     */
    protected int savedPosition;
    /**
     * Set to true on every finished load and cleared by the first page selection that has valid
     * coordinates.
     */
    protected boolean autoScroll = true;
    /**
     * Item id passed to restartCursorLoader. When it is above 0, it takes precedence over
     * savedPosition in onLoadFinished.
     */
    private int targetPosition;

    /**
     * Set during the first pass of checkMapDataAvailable, so a non-null value makes later calls
     * return false. It is also compared with the current point's title to keep a City Center entry
     * off the map.
     */
    private String cityCenterName;
    protected AddRemoveButtonTextView addRemoveButton;
    /**
     * Point id that onPhotoSelected places into the trip and then reselects after the reload.
     */
    protected int pendingPoiId;
    /**
     * Prefix shared by the date and option preference keys.
     */
    protected String optionPrefix = "optComp";
    private String[] cursorColumns = new String[]{"_id", "ZA_ZRATING", "ZA_ZNAME",
            "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE",
            "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP",
            "ZCITYAREA_ZNAME", "ZA_ZSUBJECT"};

    /**
     * Passed to updateItems and cleared after the first update that does not throw.
     */
    private boolean firstLoad = true;
    private boolean initialLoad = true;
    /**
     * Accommodation loaded in checkMapDataAvailable and drawn as the current point marker by
     * updateOverlayItems.
     */
    PointOfInterest currentPoi;


    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        autoScroll = true;

        final GuideMapRowAdapter adapter = pagerAdapter;
        adapter.swapCursor(cursor); // swap in the new cursor
        final int startPosition;
        if (targetPosition > 0) {
            startPosition = adapter.findPositionById(targetPosition);
        } else {
            startPosition = adapter.findPositionById(savedPosition);
        }

        // findPositionById returns a negative value when the id is not in the new cursor, so fall back
        // to the first page.
        if (startPosition < 0) {
            bannerGallery.setCurrentItem(0);
        } else {
            bannerGallery.setCurrentItem(startPosition);
        }
        savedPosition = -1;
        targetPosition = -1;

        // The pager is shown first and hidden again when the new cursor yields no items.
        bannerGallery.setVisibility(View.VISIBLE);
        if (bannerGallery.getItemCount() <= 0) {
            bannerGallery.setVisibility(View.GONE);
        }

        ((CursorMarkerLayer) mapView).onItemsLoaded();

        if (initialLoad) {
            initialLoad = false;
        }

    }

    @Override
    public final MapController createMapView() {
        return new CursorMarkerLayer(this, tripDatabase, categoryId, AppUtils.splitToList(
                settings.getString(getCurrentCategoryKey(), ""), null));
    }

    @Override
    public final void setLevel(float level) {
        // Rounds to the nearest whole level before passing it on, for example 12.6 becomes 13.0.
        CursorMarkerLayer markerLayer = (CursorMarkerLayer) getMapView();
        markerLayer.setLevel((float) Math.round(level));
    }

    @Override
    public final boolean isActive() {
        return mapView == null || ((CursorMarkerLayer) getMapView()).getSelectedItem() == null;
    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(getResources().getColor(R.color.white));
    }

    @Override
    public void onPhotoSelected(int action, String param) {
        super.onPhotoSelected(action, param);
        if (action == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
            if (getTripDao().placeVisitInPeriod(pendingPoiId, visitDay, visitPeriod, tripSettings.tripId, AbstractGuideBrowserMapActivity.this)) {
                addRemoveButton.setAdded(false);
            }
            addRemoveButton = null;
            restartCursorLoader(true, pendingPoiId);
        }
    }

    /**
     * The keep flag is not read here. The cursor parameter is an item id that onLoadFinished looks
     * up with findPositionById, and -1 means restore savedPosition instead.
     */
    protected final void restartCursorLoader(boolean keep, final int cursor) {
        this.targetPosition = cursor;
        final Bundle param = new Bundle();
        // With this flag set, the loader calls updateOverlayItems after its query. restartLoader
        // with id 0 replaces any load already under way.
        param.putBoolean("facebook-session", true);
        getSupportLoaderManager().restartLoader(0, param, this);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.guide_browser_map_activity;
    }

    @Override
    protected final void showLoadingIndicator() {
    }

    /**
     * Sets up the list button and the pager of points of interest.
     */
    @Override
    protected final void configureMapLoading() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListButtonClicked();
            }
        });

        bannerGallery = (BannerGallery) findViewById(R.id.horzListView1);
        bannerGallery.setVisibility(View.VISIBLE);

        // Leaves a 10 pixel gap between pager pages.
        bannerGallery.setPageMargin(10);

        pagerAdapter = new GuideMapRowAdapter(AbstractGuideBrowserMapActivity.this);
        bannerGallery.setAdapter(pagerAdapter);

        bannerGallery.addOnPageChangeListener((new ViewPager.OnPageChangeListener() {

            // Per-listener flag, starting true and cleared only under the condition below.
            boolean skipFirst = true;

            @Override
            public void onPageSelected(int page) {
                // Stores the selected page index in the app preferences.
                AppPreferences.setCurrentDirection(page, getApplicationContext());

                // Pages are looked up by a tag equal to their position, and each page's MapItem is
                // kept under tag key -111.
                final View pagView = bannerGallery.findViewWithTag(bannerGallery.getCurrentItem());
                final MapItem tag = pagView == null ? null : (MapItem) pagView.getTag(-111);
                // Pages without a view, a MapItem or valid coordinates do not move the map.
                if (tag != null && GeoUtils.isValidCoordinate(tag.longitude, tag.latitude)) {
                    if ((!skipFirst || autoScroll) && !autoScroll) {
                        skipFirst = false;
                    }
                    // From here on, page changes count as user scrolling until the next load sets
                    // autoScroll again.
                    autoScroll = false;
                    // center the map on the selected point of interest
                    final Location location = new Location("");
                    location.setLatitude(tag.longitude);
                    location.setLongitude(tag.latitude);

                    ((CursorMarkerLayer) mapView).centerOn(location, null, categoryId, categoryIndex, categoryName);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        }));
    }

    @Override
    protected final void onMapCreated() {
        // Adds the map into its container, wires the zoom buttons and registers this activity as
        // the item listener, so balloon and close callbacks come back here.
        final LinearLayout mapLayout = (LinearLayout) findViewById(R.id.mapContentView);
        mapLayout.addView((View) mapView);

        ((CursorMarkerLayer) this.mapView).setZoomButtons(findViewById(R.id.zoomPlusIB), findViewById(R.id.zoomMinusIB));
        ((CursorMarkerLayer) mapView).setItemListener(this);
    }

    @Override
    protected boolean checkMapDataAvailable() {
        if (cityCenterName != null) {
            return false;
        } else {
            getTripDao();
            getSettingsDao();
            // The accommodation is loaded with -1, -1, true, and the result becomes the current
            // point marker.
            this.currentPoi = getTripDao().loadAccommodation(-1, -1, true);
            this.savedPosition = settings.getInt(getCategory());


            final TripSettings tripSettings = TripSettings.getInstance(tripDatabase);
            final Context appContext = getApplicationContext();
            // A recent location is looked up only when no location has been received yet.
            if (lastLocation == null)
                lastLocation = GeoUtils.findRecentLocation(appContext);

            isCurrentMode = tripSettings.showCurrentPoi;
            showOnlyPoints = tripSettings.showOnlyPoints;
            this.cityCenterName = getString(R.string.City_Center);
            categoryId = settings.getInt(getCurrentSubjectKey());
            if (categoryId <= 0) {
                handleBack();
                return false;
            }
            this.categoryName = tripDatabase.getCategoryName(categoryId);
            this.categoryIndex = tripDatabase.getSubjectColor(categoryId);

            // MarkerFactory receives this.tripSettings after it is set to the current trip.
            this.tripSettings = tripDatabase.getCurrentTrip();
            // The list mode depends on whether the category is an event or a tour subject, on the
            // trip and on the stored option under getPrefKey.
            final DateMode dateMode = MarkerFactory.getListMode(categoryId, tripDatabase.isEventSubject(categoryId), tripDatabase
                    .isTourSubject(categoryId), this.tripSettings, getPrefKey(), getTripDao());
            this.visitDay = this.tripSettings.dayNumber;
            this.visitPeriod = this.tripSettings.firstDay;


            // DATES resolves the stored start and end millis (each -1 when missing) against the
            // trip through getDateRange. TRIP_DATES uses the trip's own start and end. Any other
            // mode clears both dates.
            if (dateMode == DateMode.DATES) {
                final Date[] momentRange = MtripUtils.getDateRange(settings.getLong(
                        getStartDateKey(), -1L), settings.getLong(getEndDateKey(), -1L), this.tripSettings);
                final Date startMoment = momentRange[0];
                final Date endMoment = momentRange[1];
                setModeAndDates(dateMode, startMoment, endMoment);
            } else if (dateMode == DateMode.TRIP_DATES) {
                setModeAndDates(dateMode, new Date(this.tripSettings.getStartMillis()), new Date(this.tripSettings.getEndMillis()));
            } else {
                setModeAndDates(dateMode, null, null);
            }
            return true;
        }
    }


    @Override
    protected final void initOverlays() {
        if (hasSavedMapPosition()) {
            AppConfig.getInstance(getApplicationContext());
            final String appName = AppConfig.getAppName();
            final org.mapsforge.core.model.GeoPoint center = ((CursorMarkerLayer) this.mapView).getMapFileHeader().getStartPosition();
            final float latitude = settings.getFloat(getLatitudeKey(appName), (float) center.latitude);
            final float longitude = settings.getFloat(getLongitudeKey(appName), (float) center.longitude);
            final int zoomLevel = settings.getInt(getZoomLevelKey(appName), ((CursorMarkerLayer) this.mapView).getMapFileHeader().getStartZoomLevel().byteValue());

            final org.mapsforge.core.model.GeoPoint centerRestored = new org.mapsforge.core.model.GeoPoint(latitude, longitude);

            // only restore the saved position when it lies inside the map bounds
            org.mapsforge.core.model.MapPosition mapPosition = null;
            if (((CursorMarkerLayer) this.mapView).getMapFileHeader().getMapFileInfo().boundingBox.contains(centerRestored)) {
                mapPosition = new org.mapsforge.core.model.MapPosition(centerRestored, (byte) zoomLevel);
            } else if (center != null) {
                mapPosition = new org.mapsforge.core.model.MapPosition(center, ((CursorMarkerLayer) this.mapView).getMapFileHeader().getStartZoomLevel());
            }
            if (mapPosition != null) {
                ((CursorMarkerLayer) this.mapView).getMapViewPosition().setMapPosition(mapPosition);
            }
        } else {
            ((CursorMarkerLayer) this.mapView).getMapViewPosition().setMapPosition(new org.mapsforge.core.model.MapPosition(((CursorMarkerLayer) this.mapView).getMapFileHeader().getStartPosition(), ((CursorMarkerLayer) this.mapView).getMapFileHeader().getStartZoomLevel().byteValue()));
        }
    }

    @Override
    protected final void onMapShown() {
        checkMapDataAvailable();
        // load poi overlay
        restartCursorLoader(true, -1);
    }


    @Override
    protected final void onLayersLoaded() {
        // Redraws the marker layers once the base layers are loaded, provided the map exists.
        super.onLayersLoaded();
        if (mapView != null) {
            ((CursorMarkerLayer) this.mapView).refreshLayers();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying loader 0 first means no load result reaches the adapter after the fields
        // below are cleared.
        super.onDestroy();

        getSupportLoaderManager().destroyLoader(0);
        if (emptyCursor != null) {
            emptyCursor.close();
            emptyCursor = null;
        }
        if (bannerGallery != null)
            bannerGallery = null;
        if (pagerAdapter != null)
            pagerAdapter = null;
        lastLocation = null;
        addRemoveButton = null;
        listMode = null;
        categoryName = null;
        tripSettings = null;
        startDate = null;
        endDate = null;
        inflaterCache = null;
        optionPrefix = null;
        inflater = null;
        currentPoi = null;
        cityCenterName = null;
        AppUtils.clearArray(cursorColumns);
        cursorColumns = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isFinishing()) {
            return;
        }

        super.onLocationChanged(location);
        updateLocation(location);
    }

    /**
     * In DISTANCE mode the markers are rebuilt; in other modes only the pager adapter is notified.
     */
    protected final void updateLocation(final Location location) {
        this.lastLocation = location;
        if (this.pagerAdapter != null) {
            if (this.listMode == DateMode.DISTANCE)
                updateOverlayItems();
            else {
                this.pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Refreshes the map markers and the current poi marker.
     */
    protected final void updateOverlayItems() {
        if (isFinishing()) {
            return;
        }
        try {
            ((CursorMarkerLayer) this.mapView).updateItems(getTripDao().queryVisitsExcluding(""), tripSettings.dayNumber, tripDatabase, firstLoad);
            firstLoad = false;
        } catch (Exception e) {
        }

        if (isFinishing()) {
            return;
        }

        // add current poi marker
        if (isCurrentMode && currentPoi != null && currentPoi.dbId != -8 && !cityCenterName.equalsIgnoreCase(currentPoi.title)) {
            ((CursorMarkerLayer) this.mapView).setCurrentPoi(currentPoi);
        } else {
            ((CursorMarkerLayer) this.mapView).setCurrentPoi((PointOfInterest) null);
        }
    }

    /**
     * Reloads the pager and markers without a target, so the saved id is looked up.
     */
    protected final void reloadCursor() {
        restartCursorLoader(true, -1);
    }

    @Override
    public String getCurrentSubjectKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public String getSubtitle() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + AppConfig.getAppName();
    }

    public String getMessageKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "mess_" + name + "_" + AppConfig.getAppName();
    }

    /**
     * The date, option and category keys also contain categoryId, so they are per category. They
     * must be built after categoryId is read, or they embed the default 0.
     */
    public String getStartDateKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return optionPrefix + "_startdate_" + name + "_" + categoryId + "_" + AppConfig.getAppName();
    }

    public String getEndDateKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return optionPrefix + "_enddate_" + name + "_" + categoryId + "_" + AppConfig.getAppName();
    }

    public String getPrefKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return optionPrefix + "_" + name + "_" + categoryId + "_" + AppConfig.getAppName();
    }

    public String getCurrentCategoryKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "current_category_key_" + name + "_" + categoryId + "_" + AppConfig.getAppName();
    }

    @Override
    public String getCategory() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public String getPositionKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + AppConfig.getAppName();
    }

    /**
     * Sets the list mode and date range that the next cursor query uses.
     */
    private void setModeAndDates(DateMode aMode, Date aStartDate, Date anEndDate) {
        this.listMode = aMode;
        this.startDate = aStartDate;
        this.endDate = anEndDate;
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param serial the loader id
     * @return a new loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int serial, final Bundle param1) {
        // The serial id is not read. The query uses listMode, startDate and endDate from
        // checkMapDataAvailable.
        return new CursorLoaderBase(this) {
            @Override
            public final Cursor loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                Cursor cursor = null;
                try {
                    cursor = getDataSource().queryGuides(
                            AppUtils.splitToList(settings.getString(getCurrentCategoryKey(), ""), null), categoryId, listMode, startDate,
                            endDate, tripDatabase, null, 1, null, -1);
                } catch (Exception e) {
                    // A failed query yields a null cursor. The finally block still runs first, so
                    // the markers are refreshed even when the query fails.
                    return null;
                } finally {
                    if (param1 != null && param1.getBoolean("facebook-session")) {
                        updateOverlayItems();
                    }
                }
                return cursor;
            }
        };
    }

    /**
     * Called when a previously created Loader is being reset, making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // While the activity is finishing the adapter is left as is; otherwise the cursor is
        // detached from the pager.
        if (isFinishing()) {
            return;
        }

        if (pagerAdapter != null) {
            pagerAdapter.swapCursor(null);
        }
    }

    @Override
    public final void onItemAction(RouteNode actionItem) {}

    @Override
    public final void onBalloonOpen(org.mapsforge.android.maps.overlay.OverlayItem item, RouteNode touchedItem, DrawableItemBase overlay) {
        if (isFinishing())
            return;
        if (touchedItem != null && item != null) {
            if (item instanceof RouteOverlayItem || touchedItem.category == categoryId) {
                final int cursorIndex = ((GuideMapRowAdapter) bannerGallery.getAdapter()).findPositionById(touchedItem.nodeId);
                if (cursorIndex >= 0)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerGallery.setCurrentItem(cursorIndex);
                        }
                    });
                else
                    ((CursorMarkerLayer) this.mapView).hideBalloon(overlay);
            } else {
                ((CursorMarkerLayer) this.mapView).hideBalloon(overlay);
            }
        }
    }

    @Override
    public final void onClose() {
        if (mapView != null) {
            ((CursorMarkerLayer) this.mapView).closeBalloon();
        }
    }

    abstract void onListButtonClicked();

    public abstract GuideQuery getDataSource();

    protected abstract void onCustomClick(View v);

    public abstract void onAddRemoveChanged(AddRemoveButtonTextView view, int poiId, boolean addedToTrip);

    abstract void setPoiPosition(int poiPosition);

}
