/*
 * Shows the guide items for the current subject on a Google map, with a horizontal banner gallery
 * of item rows; selecting a page pans the map to that item. checkMapDataAvailable reads stored
 * settings to fix the subject id, the date mode and the start and end dates. The loader started by
 * initOverlays reads those fields together with the stored category list, so they must be set
 * before it runs. onLoadFinished hands the resulting cursor to the adapter and picks the first
 * page to show. Preference keys combine the concrete activity class, the app name and often the
 * subject id, so each subclass keeps its own state.
 */
package com.velbevik.view;

import android.app.Dialog;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.enums.DateMode;
import com.velbevik.data.GuideQuery;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.Trip;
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

import java.util.ArrayList;
import java.util.Date;

/**
 * Base activity that shows guide items on a Google map.
 */
public abstract class AbstractGuideBrowserMapGoogleActivity extends AbstractGoogleMtripActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Built in configureMapLoading and set to null in onDestroy; the loader callbacks check it for
     * null so late results after destruction are dropped.
     */
    protected GoogleMapRowAdapter adapter;
    protected boolean compactMode;
    protected DateMode dateMode;
    protected Date startDate;
    protected Date endDate;
    protected int itemId;
    protected String itemName;
    protected Location currentLocation;
    /**
     * Copied from the current trip in checkMapDataAvailable and passed to reorderVisits in
     * onPhotoSelected.
     */
    protected int periodStart;
    protected int periodEnd;
    protected AddRemoveButtonTextView addRemoveButton;
    /**
     * Item id that reorderVisits acts on when the matching dialog result reaches onPhotoSelected.
     */
    protected int pendingPoiId;
    protected Trip dateRange;
    protected BannerGallery gallery;
    /**
     * Holds an item id, not a page index, because it is passed to findPositionById. It is read
     * from the getCategory key and reset to -1 after the first load.
     */
    protected int savedPosition;
    protected int cityIndex;
    private String[] cursorColumns = new String[]{"_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", "ZCITYAREA_ZNAME", "ZA_ZSUBJECT"};
    LayoutInflater inflater;
    private String cityCenterLabel;
    /**
     * Item id to select after the next load, set by restartLoader; values of 0 or less mean no
     * request.
     */
    private int requestedItem;
    private MatrixCursor matrixCursor;
    private LayoutInflater listInflater;

    @Override
    protected final int getLayoutResId() {
        return R.layout.guide_browser_google_map_activity;
    }

    @Override
    protected void initServices(Bundle b) {
        super.initServices(b);

        // If Play services are unavailable, an error dialog is shown with request code 10, but the
        // activity still continues.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 10);
            dialog.show();
        }
    }

    @Override
    protected final boolean checkMapDataAvailable() {

        // cityCenterLabel doubles as an "already initialised" flag: once set, later calls return
        // true without reading settings again. onDestroy clears it.
        if (cityCenterLabel != null) {
            return true;
        }
        // Called before tripDatabase and settings are read below; their return values are not used
        // here.
        getTripDao();
        getSettingsDao();
        savedPosition = settings.getInt(getCategory());
        final TripSettings tripSettings = TripSettings.getInstance(tripDatabase);
        final Context context = getApplicationContext();
        if (currentLocation == null) {
            currentLocation = GeoUtils.findRecentLocation(context);
        }
        compactMode = tripSettings.compactMode;
        // Set before the itemId check, so a call that returns false still marks initialisation as
        // done, and the next call returns true.
        cityCenterLabel = getString(R.string.City_Center);
        itemId = settings.getInt(getCurrentSubjectKey());
        // Without a stored subject (0 or negative), there is nothing to map.
        if (itemId <= 0) {
            return false;
        }
        itemName = tripDatabase.getSubjectName(itemId);
        cityIndex = tripDatabase.getSubjectColor(itemId);
        dateRange = tripDatabase.getCurrentTrip();
        dateMode = MarkerFactory.resolveDateMode(itemId, tripDatabase.isEventSubject(itemId), tripDatabase.isTourSubject(itemId), dateRange, getFooterKey(), getTripDao());
        periodStart = dateRange.dayNumber;
        periodEnd = dateRange.firstDay;
        // DATES takes the user's stored start and end millis, defaulting to -1 when unset;
        // TRIP_DATES takes the trip's bounds; any other mode clears both dates.
        if (dateMode == DateMode.DATES) {
            // getTitleKey and getSubtitleKey embed itemId, so this must run after itemId is read.
            final Date[] dates = MtripUtils.getDateRange(settings.getLong(getTitleKey(), -1L), settings.getLong(getSubtitleKey(), -1L), this.dateRange);
            final Date startDate = dates[0];
            final Date endDate = dates[1];
            setDisplayRange(dateMode, startDate, endDate);
        } else if (dateMode == DateMode.TRIP_DATES) {
            final Date startDate = new Date(dateRange.getStartMillis());
            final Date endDate = new Date(dateRange.getEndMillis());
            setDisplayRange(dateMode, startDate, endDate);
        } else {
            setDisplayRange(dateMode, null, null);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        // loadCursor runs on a background thread and reads itemId, dateMode, startDate and endDate
        // as they stand when the load starts.
        return new CursorLoaderBase(AbstractGuideBrowserMapGoogleActivity.this) {
            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                Cursor cursor = null;
                try {
                    // The stored category string is split into a list; it defaults to an empty
                    // string when the key is absent.
                    final ArrayList<String> selectedCategories = AppUtils.splitToList(settings.getString(getHeaderKey(), ""), (ArrayList<String>) null);
                    cursor = getDatabase().queryGuides(selectedCategories, itemId, dateMode, startDate, endDate, tripDatabase, null, 1, null, -1);
                } catch (Exception ex) {
                }
                // If the query throws, null is returned, and onLoadFinished then leaves the
                // adapter on its previous cursor.
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;
        if (!isFinishing() && cursor != null && adapter != null) {
            adapter.swapCursor(cursor);
            int cursorPosition = 0;
            // A requested item wins over the saved one. For example, with requestedItem 42 and
            // savedPosition 7, the gallery opens on id 42; an id not found gives a negative
            // position, which falls back to page 0.
            if (requestedItem > 0) {
                cursorPosition = adapter.findPositionById(requestedItem);
            } else if (savedPosition > 0) {
                cursorPosition = adapter.findPositionById(savedPosition);
            }
            if (cursorPosition < 0) {
                cursorPosition = 0;
                gallery.setCurrentItem(cursorPosition);
            } else {
                gallery.setCurrentItem(cursorPosition);
            }
            // Both selections are consumed once, so later reloads start at page 0 unless
            // restartLoader passes a new item.
            savedPosition = -1;
            requestedItem = -1;
            // The gallery is hidden whenever the query returns no rows.
            if (gallery.getItemCount() <= 0) {
                gallery.setVisibility(View.GONE);
            } else {
                gallery.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override protected final void initOverlays() {
        restartLoader(-1);
    }

    /**
     * initOverlays passes -1, meaning no particular item. Loader id 0 matches the one destroyed in
     * onDestroy, and restarting it discards any earlier result.
     */
    protected final void restartLoader(int selectedPoi) {
        requestedItem = selectedPoi;
        Bundle b = new Bundle();
        b.putBoolean("facebook-session", true);
        getSupportLoaderManager().restartLoader(0, b, this);
    }

    @Override public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader resets, so the adapter stops using data the
        // loader releases.
        if (!isFinishing() && adapter != null) adapter.swapCursor(null);
    }

    /* *****************************
     * Ui Components
     */
    @Override protected final ImageLoader createUiComponent() {
        return new ImageLoader(getResources().getColor(R.color.white));
    }

    @Override public final void onPhotoSelected(int viewId, String poiName) {
        super.onPhotoSelected(viewId, poiName);
        // Reacts only to the dialog identified by this string id. addRemoveButton is cleared
        // afterwards whether or not reorderVisits succeeds.
        if (viewId == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
            if (tripDatabase.reorderVisits(pendingPoiId, periodStart, periodEnd, dateRange.tripId, this)) addRemoveButton.setAdded(false);
            addRemoveButton = null;
        }
    }

    @Override protected final void configureMapLoading() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                openList();
            }
        });

        gallery = (BannerGallery) findViewById(R.id.horzListView1);
        gallery.setVisibility(View.VISIBLE);
        // The gallery adapter and its page listener are attached here, so the load callbacks need
        // configureMapLoading to have run first.
        gallery.setPageMargin(10);
        adapter = new GoogleMapRowAdapter(this);
        gallery.setAdapter(adapter);
        gallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Stores the newly selected position in preferences before the map is moved.
                AppPreferences.setCurrentDirection(position, getApplicationContext());
                // the page view keeps its map item under tag key -111
                View page = gallery.findViewWithTag(gallery.getCurrentItem());
                // Finds the page view tagged with the current index; if that page is not attached,
                // the map does not move.
                MapItem tag = page == null ? null : (MapItem) page.getTag(-111);
                if (tag != null) {
                    double lon = tag.longitude, lat = tag.latitude;
                    // Items with invalid coordinates leave the camera where it is.
                    if (GeoUtils.isValidCoordinate(lon, lat)) {
                        ((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
                    }
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override protected final void onMapShown() {
        startLoadTask();
    }

    @Override
    public String getCurrentSubjectKey() {
        // Each key method calls AppConfig.getInstance before the static getAppName, ignoring its
        // result; the keys differ only in prefix and in whether itemId is included.
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSubtitle() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public String getMessageKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "mess_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public String getTitleKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        // This key includes itemId, for example "optComp_startdate_<class>_12_<app>", so each
        // subject keeps its own dates and the key changes whenever itemId changes.
        return "optComp_startdate_" + name + "_" + itemId + "_" + AppConfig.getAppName();
    }

    @Override
    public String getSubtitleKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "optComp_enddate_" + name + "_" + itemId + "_" + AppConfig.getAppName();
    }

    @Override
    public String getFooterKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "optComp_" + name + "_" + itemId + "_" + AppConfig.getAppName();
    }

    @Override
    public String getHeaderKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        // Holds the comma-style category list that the loader splits; it is scoped per subject
        // through itemId.
        return "current_category_key_" + name + "_" + itemId + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public String getCurrentSelectionKey() {
        String name = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "current_selection_" + name + "_" + AppConfig.getAppName();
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

    /**
     * Query source that the loader calls from its background thread.
     */
    public abstract GuideQuery getDatabase();

    abstract void openList();

    abstract void updateView();

    /**
     * The locals in checkMapDataAvailable shadow these fields, so the dates the loader reads are
     * written only through this method.
     */
    private void setDisplayRange(DateMode dateMode, Date startDate, Date endDate) {
        this.dateMode = dateMode;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys loader 0 so no late result reaches the nulled adapter and gallery.
        getSupportLoaderManager().destroyLoader(0);
        if (matrixCursor != null) {
            matrixCursor.close();
            matrixCursor = null;
        }
        if (gallery != null) {
            gallery = null;
        }
        if (adapter != null) {
            adapter.swapCursor(null);
            adapter = null;
        }
        removeDialog(3);

        currentLocation = null;
        addRemoveButton = null;
        dateMode = null;
        dateRange = null;
        startDate = null;
        endDate = null;
        listInflater = null;
        itemName = null;
        inflater = null;
        mapView = null;
        cityCenterLabel = null;

        // The column array is cleared and then dropped along with the other references.
        AppUtils.clearArray(cursorColumns);
        cursorColumns = null;
    }

    protected abstract void onViewClicked(View v);

    public abstract void bindPoiButton(AddRemoveButtonTextView addRemoveButton, MapItem poi);
}
