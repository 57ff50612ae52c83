/*
 * Shows one day of a trip on a map, with a swipeable banner gallery of the day's points of
 * interest underneath. onMapShown loads the trip and its accommodation on a background task and
 * then restarts loader 0; date changes and removals restart loader 3 instead, and both loaders end
 * in applyCursor, which swaps the day's cursor into the adapter and selects the pending item.
 * Swiping to a gallery page centres the map on that page's coordinates and stores its id under
 * getCategory(), which checkMapDataAvailable reads back as pendingSelectId on the next start. The
 * skipNextSelect flag, shared by the page listener, reloadTrip and applyCursor, swallows one
 * page-selected callback after a reload. Subclasses receive each freshly queried day cursor
 * through onCursorReady on a background thread.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.velbevik.Navigator;
import com.velbevik.data.IndexedCursor;
import com.velbevik.enums.MapMode;
import com.velbevik.enums.ModeEnum;
import com.velbevik.map.MapController;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.calendar.DateSelectionListener;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

/**
 * T is the map controller type handed to the general map activity; this class answers loader,
 * date-selection and visit-action callbacks itself.
 */
public abstract class AbstractTripMapActivity<T extends MapController> extends AbstractGeneralMtripMapViewActivity<T>
        implements LoaderManager.LoaderCallbacks, DateSelectionListener,
        PoiVisitActionListener {
    protected BannerGallery gallery;
    protected PointOfInterest selectedItem;
    protected boolean hasAltLayout;
    protected String cityCenterName;
    /**
     * Id of the point of interest to select once the next cursor arrives, read from
     * ListPositionStore at startup; applyCursor resets it to -1 after the first use.
     */
    protected int pendingSelectId;
    /**
     * Stored zoom-target id read at startup (defaults to -1); the key is removed right after
     * reading.
     */
    protected int initialPoiId;
    protected Trip trip;
    /**
     * Set only after the first background trip load has finished and loader 0 has been restarted.
     */
    protected boolean loaded;
    LayoutInflater inflater;
    boolean isStreetMap;
    boolean wasSelected;
    private TripMapAdapter adapter;
    private TripDateFragment dateFragment;
    /**
     * Cursor position saved by loginAndPublish so it can put the shared adapter cursor back after
     * peeking at another row.
     */
    private int lastPosition;
    /**
     * When true, the next onPageSelected call returns without touching the map; it starts true so
     * the first selection made by filling the gallery is ignored.
     */
    boolean skipNextSelect = true;
    /**
     * Derived from the saved zoom level in checkMapDataAvailable.
     */
    int zoomThreshold;
    int currentPosition = -1;

    /** The trip columns. */
    private String[] tripColumns = { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE",
            "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", "ZA_ZLATITUDE", "ZA_ZLONGITUDE",
            "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", "ZCITYAREA_ZNAME", "ZA_ZSUBJECT"
    };

    /**
     * Pictures go through the thumbnail path when billing is required and through full display
     * otherwise; an OutOfMemoryError is swallowed, leaving the view visible without the picture.
     */
    void loadPicture(ImageView view, String picture) {
        try {
            view.setVisibility(View.VISIBLE);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            if (isBillingRequired()) {
                getUiComponent().displayThumbnail(picture, "pictures", view, getApplicationContext());
            } else {
                getUiComponent().display(picture, view, settingsDao, getApplicationContext(), false, false, false);
            }
        } catch (OutOfMemoryError e) {
            // the picture is skipped when memory runs out
        }
    }

    /**
     * The day argument is ignored; reloadTrip reads the day from the date fragment. Nothing
     * happens before the map view exists.
     */
    @Override
    public final void onPrevious(int day) {
        if (mapView != null) {
            reloadTrip();
        }
    }

    @Override
    public final void onNext(int day) {
        if (mapView != null) {
            reloadTrip();
        }
    }

    @Override
    public final void onDateSelected(int day) {
        if (mapView != null) {
            reloadTrip();
        }
    }

    /**
     * Arms skipNextSelect, persists the day chosen in the date fragment and restarts loader 3 with
     * the refresh flag set, so loadCursor queries the new day and also hands the cursor to
     * onCursorReady. The day must be written into trip before the restart because the loader reads
     * trip.dayNumber when it runs.
     */
    private void reloadTrip() {
        skipNextSelect = true;
        if (trip != null) {
            trip.dayNumber = dateFragment.getDayNumber();

            // Save current day in database
            tripDatabase.setCurrentDay(trip.dayNumber, trip.tripId, trip.position);
        }
        Bundle args = new Bundle();
        args.putBoolean("facebook-session", true);
        getSupportLoaderManager().restartLoader(3, args, this);
        // Same handler message that onMapShown sends in onPreExecute before its load starts.
        sendHandlerMessage(95);
    }

    @Override
    public final boolean hasOfflineMode() {
        return true;
    }

    @Override
    protected ImageLoader createUiComponent() {
        ImageLoader uiComponent = new ImageLoader(getResources().getColor(R.color.white));
        return uiComponent;
    }

    /**
     * Clears every per-screen key stored for this activity, then chooses where back leads from
     * whether the trip is available and whether offline mode is on. Any exception, including one
     * from a null trip, falls back to the guide screen.
     */
    @Override
    protected void handleBack() {
        try {
            ListPositionStore.removeKeys("KY_IS_DETAIL_VIEW_OPEN", getCategory(), getPoiZoomKey(),
                    getCurrentSubjectKey(), getCurrentSelectionKey(), getPositionKey(), getHint(),
                    getSubtitle());

            if (this.trip.isAvailableIn(this.tripDatabase)) {
                if (TripSettings.getInstance(this.tripDatabase).isOfflineMode) {
                    Navigator.getInstance().startSuggestedItinerary(this);
                } else {
                    getApplicationContext();
                    MtripUtils.isAlwaysEnabled();
                    // Decides between reopening the search screen and the guide, based on a stored
                    // flag.
                    if (ListPositionStore.getBoolean("is_street_map_open_in_search", false)) {
                        Navigator.getInstance().startMoreSearchPoi((Activity) this);
                    } else {
                        Navigator.getInstance().startGuide((Context) this);
                    }
                }
            } else {
                if (TripSettings.getInstance(this.tripDatabase).isOfflineMode) {
                    Navigator.getInstance().startSuggestedItinerary(this);
                } else {
                    Navigator.getInstance().startTripFromDao(this, this.tripDatabase);
                }
            }

        } catch (Exception ex) {
            Navigator.getInstance().startGuide((Context) this);
        }
    }

    /**
     * Only result code 48 with a non-empty data string is handled; the string is parsed as the id
     * of the point of interest to remove from the current day.
     */
    @Override
    public void onPhotoSelected(int result, String data) {
        super.onPhotoSelected(result, data);

        if (result == 48 && !StringUtils.isEmpty(data)) {
            // poiId is in data.
            int poiId = Integer.valueOf(data);
            // The period type comes from trip.firstDay; in the accommodation case every visit of
            // the trip is deleted and the accommodation is loaded again.
            int periodType = trip.firstDay;
            int dayNumber = trip.dayNumber;
            boolean removed;
            if (getTripDao().isAccommodationPeriodType(periodType)) {
                removed = getTripDao().deleteVisitsForTrip(trip.tripId);
                if (removed) {
                    PointOfInterest poi = getTripDao().loadAccommodation(-1, -1, true);
                    // If no accommodation remains, the previously selected item has its dbId set
                    // to -8 before selectedItem is replaced by null.
                    if (poi == null && selectedItem != null) {
                        selectedItem.dbId = (-8);
                    }
                    selectedItem = poi;
                }
            } else {
                removed = tripDatabase.removeVisit(poiId, dayNumber, periodType, true, true,
                        trip.tripId, true, this);
            }

            // If deleted, force a reload and display toast.
            if (removed) {
                MtripUtils.showShortToast(this, R.string.Removed_from_your_itinerary);
                Bundle args = new Bundle();
                args.putBoolean("facebook-session", true);
                getSupportLoaderManager().restartLoader(3, args, this);
            }
        }
    }

    /**
     * Unlike the keys below, this one carries no app name, only the activity class name.
     */
    public final String getPoiZoomKey() {
        return "id_poi_zoom_key_of_br_" + getActivityClass().getName();
    }

    /**
     * Each key joins a fixed prefix, the activity class name (TripActivity unless getActivityClass
     * is overridden) and the app name, so stored values stay separate per screen and per app. The
     * result of getInstance is not kept; the app name is read statically after it.
     */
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

    /**
     * This screen stores no search, filter, sort or category keys, so these four getters return
     * null.
     */
    public String getSearchKey() {
        return null;
    }

    public String getFilterKey() {
        return null;
    }

    public String getSortKey() {
        return null;
    }

    public String getCategoryKey() {
        return null;
    }

    public String getCurrentSelectionKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "current_selection_" + name + "_" + AppConfig.getAppName();
    }

    /**
     * Always built from TripActivity itself, even when a subclass overrides getActivityClass.
     */
    @Override
    public String getCategory() {
        return "id_poi_key_of_br_" + TripActivity.class.getName();
    }

    @Override
    public String getPositionKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public String getHint() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + AppConfig.getAppName();
    }

    /**
     * When super.onCreate has already finished the activity, screen tracking is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        // activity tracking
        trackScreenChecked("Itinerary/Map", true);

    }

    /**
     * Empty body, so this method shows no indicator.
     */
    @Override
    protected void showLoadingIndicator() {
    }

    /**
     * Binds the date fragment and gallery, installs the page listener and list button, and selects
     * the toolbar tab. The adapter is created only once and reused if this runs again.
     */
    @Override
    protected void configureMapLoading() {
        dateFragment = (TripDateFragment) getSupportFragmentManager().findFragmentById(R.id.tripDateFragment);
        gallery = (BannerGallery) findViewById(R.id.horzListView1);

        gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swallows exactly one selection after a reload or initial fill and clears the
                // flag, so later swipes move the map.
                if (skipNextSelect) {
                    skipNextSelect = false;
                    return;
                }
                // The page view is looked up by its position tag and the holder under tag -111; if
                // no child carries the current position tag, findViewWithTag returns null and the
                // page is skipped.
                View page = gallery.findViewWithTag(gallery.getCurrentItem());
                BaseViewHolder poiHolder = page == null ? null : (BaseViewHolder) page.getTag(-111);

                if (poiHolder != null && GeoUtils.isValidCoordinate(poiHolder.latitude, poiHolder
                        .longitude)) {
                    // The Location with an empty provider name only carries the page's coordinates
                    // to the map view.
                    Location location = new Location("");
                    location.setLatitude(poiHolder.latitude);
                    location.setLongitude(poiHolder.longitude);
                    mapView.reportLocationDetails(location, "" + poiHolder.label, poiHolder.index,
                            poiHolder.code, poiHolder.toString());
                    if (!skipNextSelect) {
                        mapView.centerOn(location.getLatitude(), location.getLongitude());
                    }
                    // Remembers the shown point so the next checkMapDataAvailable restores the
                    // selection as pendingSelectId.
                    ListPositionStore.putInt(getCategory(), poiHolder.poiId);
                    skipNextSelect = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (adapter == null) {
            adapter = new TripMapAdapter(this);
        }


        gallery.setAdapter(adapter);
        TableLayout.LayoutParams mapLayoutParams = new TableLayout.LayoutParams();

        mapLayoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
        mapLayoutParams.height = TableLayout.LayoutParams.MATCH_PARENT;
        // The list button leaves edit mode and reopens the trip activity.
        findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        setupToolbar();

    }

    /**
     * Reads the stored selection and zoom ids and then removes both keys, so each is used for one
     * start only. Always returns true.
     */
    @Override
    protected boolean checkMapDataAvailable() {
        getSettingsDao();
        getTripDao();
        //Get a layout inflater
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListPositionStore.putBoolean("IS_MAP_MODE", true);
        ListPositionStore.putBoolean("KY_IS_DETAIL_VIEW_OPEN", false);
        savedMode = settings.rotation;
        pendingSelectId = ListPositionStore.getInt(getCategory());
        initialPoiId = ListPositionStore.getInt(getPoiZoomKey(), -1);

        ListPositionStore.removeKeys(getCategory(), getPoiZoomKey());

        // Get zoom level
        final TripSettings tripSettings1 = TripSettings.getInstance(tripDatabase);
        final int zoomLevel = tripSettings1.zoomLevel;
        hasAltLayout = tripSettings1.hasAltLayout;

        // Integer division: a zoom level of 16 gives 16 - 2 = 14, 10 gives 10 - 1 = 9, and any
        // level below 8 is left unchanged.
        zoomThreshold = zoomLevel - zoomLevel / 8;
        cityCenterName = getString(R.string.City_Center);
        // This offline flag also decides the last argument of loadTrip in onMapShown, which
        // receives its negation.
        isStreetMap = tripSettings1.isOfflineMode;
        return true;
    }

    /**
     * onPreExecute sends message 95, the background step loads the trip, its accommodation and one
     * day cursor, and onPostExecute restarts loader 0 unless the activity is finishing.
     */
    @Override
    protected void onMapShown() {
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] objects) {
                return loadTripData();
            }

            @Override
            protected void onPostExecute(Object integer) {
                if (!isFinishing()) {
                    sendDelayedMessage(95);
                    Bundle args = new Bundle();
                    // The refresh flag is false, so loader 0 does not call onCursorReady a second
                    // time; the background step already did.
                    args.putBoolean("facebook-session", false);
                    getSupportLoaderManager().restartLoader(0, args, AbstractTripMapActivity.this);
                    loaded = true;
                }
            }

            @Override
            protected void onPreExecute() {
                sendHandlerMessage(95);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
            }

            // Returns -1 when there is no trip, but onPostExecute ignores the result, so loader 0
            // still restarts and then yields a null cursor. Other exceptions are swallowed.
            private Integer loadTripData() {
                try {
                    trip = tripDatabase.loadTrip(true, true, !isStreetMap);
                    if (trip == null) {
                        return -1;
                    }
                    selectedItem = tripDatabase.loadAccommodation(-1, -1, true);
                    Cursor cursor = null;
                    try {
                        cursor = new IndexedCursor().queryGuides(null, -1, null, null, null, tripDatabase, null, trip.dayNumber, null, -1);
                        // The cursor is closed in the finally block right after this call, so
                        // onCursorReady must not keep it.
                        onCursorReady(cursor);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // a failed load is not reported
                }
                return null;
            }
        }.execute();


    }

    /**
     * Called on a background thread, either from onMapShown's load, which closes the cursor
     * afterwards, or from loadCursor, whose cursor later goes to the adapter; in the loader path
     * it may be null when no trip is loaded.
     */
    protected abstract void onCursorReady(Cursor c);

    /**
     * Destroys all three loader ids used here and drops view, trip and adapter references;
     * tripColumns is cleared and set to null, so nothing may read it afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().destroyLoader(2);
        getSupportLoaderManager().destroyLoader(3);

        inflater = null;
        if (gallery != null) {
            gallery.setAdapter(null);
            gallery = null;
        }
        trip = null;
        if (adapter != null) {
            adapter = null;
        }
        selectedItem = null;
        AppUtils.clearArray(tripColumns);
        this.tripColumns = null;
        this.cityCenterName = null;
        this.trip = null;
        this.dateFragment = null;
    }

    @Override
    public Class getActivityClass() {
        return TripActivity.class;
    }

    /**
     * Falls back to day 1 while no trip is loaded.
     */
    protected final int getDayNumber() {
        return trip == null ? 1 : trip.dayNumber;
    }

    /**
     * Position 0 returns -1; any other position reads the _id of row position - 1, so position 3
     * reads row 2. The adapter cursor is then moved back to its saved position, if that position
     * is still in range.
     */
    public final int loginAndPublish(int position) {
        int id = -1;
        if (position != 0) {
            Cursor cursor = adapter.getCursor();
            lastPosition = adapter.getCursor().getPosition();
            cursor.moveToPosition(-1);
            adapter.getCount();
            if (cursor.moveToPosition(position - 1)) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            // back to pos.
            if (lastPosition >= 0 && lastPosition < adapter.getCursor().getCount()) {
                adapter.getCursor().moveToPosition(lastPosition);
            }
        }
        return id;
    }

    /**
     * Stores edit mode as off before reopening the trip activity.
     */
    protected void exitEditMode(){
        ListPositionStore.putBoolean("trip_is_edit_mode", false);
        Navigator.getInstance().startTripActivity((Context) this, true);
    }

    protected void setupToolbar() {
        ((ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).selectTab(R.id.myTripRL);
    }

    /**
     * The id and position are ignored; the same guide activity opens for every point.
     */
    @Override
    public final void showMoreInfo(int poiId, int position) {
        Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiTripActivity.class);
    }

    /**
     * Toggles the visit: an unvisited point is saved as visited and gets the visited dialog, while
     * a visited one is saved as not visited without a dialog.
     */
    @Override
    public final void markVisited(int poiId) {
        final boolean aIVisited = tripDatabase.isVisitedInActiveTrip(poiId);

        if (!aIVisited) {
            getTripDao().saveVisit(true, poiId, trip.tripId);
            Navigator.getInstance();
            PoiVisitedDialogFragment.newInstance(getSupportFragmentManager(), poiId);
        } else {
            getTripDao().saveVisit(false, poiId, trip.tripId);
        }
    }

    @Override
    public final void rateVisit(int poiId) {
        Navigator.getInstance();
        Navigator.startRateReview(this, poiId, true, false);
    }

    /**
     * Does nothing while the activity is paused; wasSelected and its negation fill two adjacent
     * flags of the route dialog.
     */
    @Override
    public final void showDirections(int poiId) {
        if (isPaused()) {
            return;
        }
        Navigator.getInstance();
        Navigator.showRouteDialog(poiId, currentPosition, getTripDao().getSubjectIdMtrip(currentPosition), this, wasSelected,
                !wasSelected, ModeEnum.TRIP, getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go straight to super without any local handling.
        if(resultCode!=RESULT_OK){
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode){
            case 645:
            case 923:
                // Missing start extras default to -500 for both coordinates.
                double latitude=data.getDoubleExtra("start_lat", -500);
                double longitude=data.getDoubleExtra("start_lon", -500);
                GeoPoint point = new GeoPoint(latitude, longitude);
                Navigator.getInstance().startTripWithProfile(AppPreferences.getEndPoiId(getApplicationContext()), point, MapMode.ROUTAGE, this);
                break;
            // Codes 30 and 43 reload the current day and return without passing the result to
            // super.
            case 30:
            case 43:
                reloadTrip();
                return;
            case 249:
                if (data != null) {
                    boolean isNewEntry = data.getBooleanExtra("IS_NEW_ENTRY", false);
                    if (isNewEntry) {
                        MtripUtils.showShortToast(this, R.string.Added_to_your_Journal);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoaderBase(this){

            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                Cursor cursor=null;
                if (id == 2) {
                    cursor = trip != null ? new IndexedCursor().queryGuides(null, -1, null, null, null,
                            tripDatabase, null, trip.dayNumber, null, -1) : null;
                } else {
                    cursor = trip != null ? new IndexedCursor().queryGuides(null, -1, null, null, null,
                            tripDatabase, null, trip.dayNumber, null, -1) : null;
                    boolean needRefresh = args.getBoolean("facebook-session");
                    if (needRefresh) {
                        new NullTarget();
                        onCursorReady(cursor);
                    }
                }
                return cursor;
            }
        };
    }

    /**
     * Only loaders 0 and 3 reach applyCursor; results of loader 2 are not applied here, and
     * nothing is applied once the activity is finishing.
     */
    public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The activity has been closed before this async query.
        if (isFinishing()) {
            return;
        }
        loader.getId();
        if (loader.getId() == 0){
            applyCursor(data);
        }
        if (loader.getId() == 3) {
            applyCursor(data);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadFinished(loader, (Cursor) data);
    }

    /**
     * Example: with pendingSelectId 42 at index 5, skipNextSelect is cleared and page 5 is
     * selected, so its callback centres the map. If the id is not found, page 0 is selected and
     * the flag keeps its value, so after a reload that callback is swallowed. Clearing
     * pendingSelectId makes later reloads start at the first page.
     */
    private void applyCursor(Cursor data) {
        adapter.swapCursor(data);

        int selectedIdx =
                adapter.findPositionById(pendingSelectId);

        // If not found, select the first item.
        if (selectedIdx < 0) {
            gallery.setCurrentItem(0);
        } else {
            skipNextSelect = false;
            gallery.setCurrentItem(selectedIdx);
        }
        pendingSelectId = -1;
        gallery.setVisibility(View.VISIBLE);
        // The gallery is shown first and hidden again when the new cursor leaves it with no items.
        if (gallery.getItemCount() <= 0) {
            gallery.setVisibility(View.GONE);
        }
        sendDelayedMessage(95);
    }

    /**
     * Only loader 0's reset empties the adapter; resets of the other ids leave its cursor in
     * place.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // The activity has been closed before this async query.
        if (isFinishing()) {
            return;
        }

        if (loader.getId() == 0) {
            adapter.swapCursor(null);
        }
    }

}
