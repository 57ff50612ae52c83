/*
 * Base activity that lists guide items for one subject: a background task reads saved settings and
 * the current trip, then a loader runs the subclass's GuideQuery and feeds the cursor to a
 * CursorAdapter. initServices sets the layout and starts an AsyncTask. Its onPreExecute wires up
 * the views. Its doInBackground loads preferences and the trip and posts progress steps 2, 3 and
 * 4, which run on the UI thread: step 2 restores the filters and attaches the adapter, step 3
 * picks the date period and restarts the loader, and step 4 shows or hides the overview row.
 * Settings keys are built from the concrete class name and the app name, and some also use
 * subjectId, so each subclass and subject keeps its own filters, period and list position.
 * Subclasses supply the adapter, map button setup, item opening and query.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.model.Trip;
import com.velbevik.session.AppSession;
import com.velbevik.types.BrowserMode;
import com.velbevik.enums.DateMode;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.FilterHost;
import com.velbevik.view.fragment.PeriodHost;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own loader callback, click and scroll listener, filter host and period host,
 * so the filter and period pickers read and change the list state through it.
 */
abstract public class AbstractGuideBrowserCouponListActivity extends AbstractMtripActivity
        implements
        LoaderCallbacks,
        OnClickListener,
        OnScrollListener,
        LocalizedLabels,
        FilterHost,
        PeriodHost {
    /**
     * Null until loadPreferences or onLocationChanged sets it; onLocationChanged treats a change
     * from null to a fix as the first GPS fix.
     */
    protected Location lastLocation;
    /**
     * Ordering or period mode passed to the query; resolved in doInBackground, then replaced by
     * applyPeriod or onPeriodSelected.
     */
    protected DateMode dateMode;
    public CursorAdapter adapter;
    Trip trip;
    /**
     * True until the first non-null cursor arrives; only that load shows the top banner and clears
     * the search-open flag.
     */
    protected boolean firstLoad = true;
    protected boolean offlineMode;
    protected boolean sortByDates;
    protected boolean showRatings;
    protected int tripId;
    /**
     * Read only by the item click handler: on the favorites subject it makes a tap clear the
     * selection rather than open the item.
     */
    protected boolean selectable;
    protected boolean favoritesSubject;
    protected boolean hasSubjects;
    protected int subjectId;
    protected int selectedPosition;
    protected boolean favoritesMode;
    protected View addPoiButton;
    protected ListView listView;
    protected LayoutInflater inflater;
    protected int mainColor;
    protected Date lastUpdated;

    protected View topBanner;

    protected View mapButton;

    protected int lightGreyColor;

    protected boolean settingsFlag;
    /**
     * Prefix for the date and selection keys; subject-specific keys depend on it.
     */
    protected String keyPrefix = "optComp";

    /**
     * Subject filter. It is restored once from the category key in progress step 2 and is passed
     * as-is to queryGuides.
     */
    protected ArrayList<String> selectedSubjects = new ArrayList<String>();
    /**
     * When true, onPause does not store the list's first visible position.
     */
    protected boolean suppressPositionSave = false;

    /**
     * Period bounds handed to queryGuides; both are null when step 3 resolves a mode other than
     * DATES or TRIP_DATES.
     */
    Date startDate;
    Date endDate;
    /**
     * Copied from the current trip in doInBackground.
     */
    protected int dayNumber;
    protected int firstDay;

    /**
     * Scroll state, used to decide when the list has to be invalidated.
     */
    protected int firstVisible;
    protected int visibleCount;
    /**
     * Last state from onScrollStateChanged, one of the OnScrollListener SCROLL_STATE_* values.
     */
    protected int scrollState;

    /**
     * Swaps in the new cursor and positions the list: pendingSelection if one was set, otherwise
     * row 0. For example, pendingSelection 12 selects row 12 and is then reset to -1, so a later
     * reload with no new position starts at the top. A null cursor still empties the adapter but
     * skips positioning.
     */
    @Override
    public void onLoadFinished(Loader l, Object data) {
        Cursor cursor = (Cursor) data;
        if (!isFinishing()) {
            adapter.swapCursor(cursor);
            if (cursor != null && !isFinishing() && listView != null) {
                if (pendingSelection < 0) {
                    listView.setSelection(0);
                } else {
                    listView.setSelection(pendingSelection);
                }
                pendingSelection = -1;
                if (firstLoad) {
                    firstLoad = false;
                    topBanner.setVisibility(View.VISIBLE);
                    // After the first real load the search-open flag is dropped, and focus moves
                    // to the content root.
                    settings.remove(getSearchOpenKey());
                    findViewById(android.R.id.content).requestFocus();
                }
            }
        }

    }

    /**
     * source > 0 loads the picture from a remote URL built from the picture id and the URL-encoded
     * name, using the image cache only when storage settings enable it. Any other source displays
     * a local image and passes !scrolling, so that flag differs while the list is moving.
     */
    protected final void displayImage(ImageView view, String imageName, int source) {
        if (!isFinishing()) {
            if (source > 0) {
                getUiComponent().loadRemoteImage(imageName,
                        "http://cdn.guide-images.example/img/" + tripDatabase.getPictureId(imageName)
                                + "/original/" + DataSyncer.urlEncode(imageName),
                        view, getApplicationContext(), false,
                        StoragePaths.getInstance(getApplicationContext()).isImageCacheEnabled(getApplicationContext()));
            } else {
                getUiComponent().display(imageName, view, getSettingsDao(), getApplicationContext(),
                        false, !scrolling, false);
            }
        }
    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(getResources().getColor(R.color.white));
    }

    @Override
    protected void onPause() {
        // Only positions above 0 are written, so scrolling back to the top leaves an earlier
        // stored position in place. Step 2 reads this key into pendingSelection.
        if (!suppressPositionSave && listView != null && listView.getFirstVisiblePosition() > 0) {
            settings.putInt(getCurrentSelectionKey(), listView.getFirstVisiblePosition());
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean hasOfflineMode() {
        return true;
    }

    /**
     * Final, so subclasses cannot change the startup order: layout and colors first, then the task
     * that needs the views.
     */
    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.guide_browser_coupon_list_activity);
        lightGreyColor = getResources().getColor(R.color.TGLightGreyColor);
        mainColor = getResources().getColor(R.color.mainColor);
        getTripDao();

        // onPreExecute and onProgressUpdate run on the UI thread and doInBackground runs on a
        // worker thread. All view work therefore happens in the progress steps.
        new AsyncTask<Void, Object, Boolean>() {

            protected void onPreExecute() {
                sendHandlerMessage(95);
                findViewById(R.id.overViewSubjectLL).setVisibility(View.GONE);
                addPoiButton = findViewById(R.id.addNewPoiBtn);
                addPoiButton.setVisibility(View.GONE);

                listView = (ListView) findViewById(R.id.guideBrowserLV);
                mapButton = findViewById(R.id.mapBtn);
                // The adapter is created once and kept if it already exists. It is attached to the
                // list later, in step 2.
                if (adapter == null) {
                    adapter = createAdapter();
                }

                listView.setFocusableInTouchMode(false);
                listView.setItemsCanFocus(false);
                listView.setTextFilterEnabled(true);
                listView.setOnScrollListener(AbstractGuideBrowserCouponListActivity.this);

                listView.setAnimationCacheEnabled(false);
                listView.setScrollingCacheEnabled(false);
                listView.requestFocus(0);
                listView.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                        // On the favorites subject in selectable mode a tap only resets
                        // selectedPosition and redraws the rows.
                        if (subjectId == TripDao.SUBJECT_FAVORITE && selectable) {
                            if (selectedPosition != AdapterView.INVALID_POSITION) {
                                selectedPosition = AdapterView.INVALID_POSITION;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (null != uiComponent)
                                uiComponent.itemClicked = true;
                            // Stores subjectId under the current-subject key so the same subject
                            // is loaded when the activity is shown again.
                            persistState(true);
                            // Outside accommodation mode, the tapped row's id, position, a false
                            // map-mode flag and a true view-pager flag are written under
                            // class-specific keys before openItem runs.
                            if (AppSession.getInstance().browserMode != BrowserMode.ACCOMODATION_GENIUS) {

                                settings.putBoolean(getSubtitle(), false);

                                settings.putInt(getCategory(), (int) id);
                                settings.putInt(getPositionKey(), position);
                                settings.putBoolean(getHint(), true);

                            }
                            openItem();

                        }
                    }
                });

                topBanner = findViewById(R.id.TopBanner);

            }

            // Returning false makes onPostExecute call handleBack. This happens when the activity
            // is finishing, or when there is no positive subject id and favorites mode is off.
            @Override
            protected final Boolean doInBackground(Void... params) {
                if (isFinishing()) {
                    return false;
                }
                loadPreferences();
                if (subjectId <= 0 && !favoritesMode) {
                    return false;
                }
                // Posted before the trip is read, so the UI thread can restore filters and attach
                // the adapter while the trip loads.
                publishProgress(2);
                trip = tripDatabase.getCurrentTrip();
                dayNumber = trip.dayNumber;
                firstDay = trip.firstDay;
                tripId = trip.tripId;
                // The date mode depends on the subject, whether it is an event subject
                // (sortByDates), whether it is a tour subject, the trip, and the stored selection
                // key.
                dateMode = MarkerFactory.resolveDateMode(subjectId, sortByDates,
                        tripDatabase.isTourSubject(subjectId),
                        trip, getSelectionKey(), getTripDao());
                getTripDao().refreshCurrentBox();
                publishProgress(3);
                if (AppSession.getInstance().browserMode == BrowserMode.GUIDE) {
                    getTripDao();
                    // No overview flag is passed, so the overview section gets hidden
                    publishProgress(4, null);
                }
                return true;
            }

            // The first value is the step number, parsed from its string form, so both Integer and
            // String work. Any step not listed is ignored, and any exception thrown inside a step
            // is swallowed. Step 0 sets the title from the second value.
            @SuppressWarnings("synthetic-access")
            @Override
            protected final void onProgressUpdate(Object... values) {

                if (isFinishing() || values == null || values.length <= 0
                        || values[0] == null) {
                    return;
                }
                try {
                    int pos = Integer.valueOf(values[0].toString());

                    switch (pos) {

                        case 0:
                            TextView tv = (TextView) findViewById(R.id.titleGuideBrowserActivity);
                            tv.setText(values[1].toString());
                            break;
                        case 2:
                            // filtersLoaded limits the restore to once per activity instance:
                            // saved list position, subject filter from the category key (showAll
                            // only when it yields nothing), and the message key reset to an empty
                            // string.
                            if (!filtersLoaded) {
                                filtersLoaded = true;
                                pendingSelection = settings.getInt(getCurrentSelectionKey());
                                selectedSubjects.clear();
                                AppUtils.splitToList(settings.getString(getCategoryKey(), ""), selectedSubjects);
                                showAll = selectedSubjects.isEmpty();
                                settings.putString(getMessageKey(), "");
                            }
                            if (subjectId == TripDao.SUBJECT_FAVORITE
                                    && AppSession.getInstance().browserMode == BrowserMode.FAVORITE_LIST) {
                                trackScreenChecked("Favorites", true);
                                View loadFavs = findViewById(R.id.loadFavoriteBtn);
                                loadFavs.setOnClickListener(AbstractGuideBrowserCouponListActivity.this);
                                TripSettings s = TripSettings.getInstance(getTripDao());
                                loadFavs.setVisibility(s.loggedIn ? View.VISIBLE : View.GONE);
                                MarkerFactory.initialize(AbstractGuideBrowserCouponListActivity.this, 0);
                            }
                            // The footer is added before setAdapter, which older ListView versions
                            // require for footers to appear.
                            if(subjectId != 900001
                                    && isBillingRequired()) {
                                LayoutInflater inflater = getInflater();
                                listView.addFooterView(inflater.inflate(R.layout.upgrade_to_premium_banner, listView, false));
                            }
                            listView.setAdapter(adapter);

                            if (sortByDates) {
                                ((TextView) findViewById(R.id.textSortBtnTV))
                                        .setText(R.string.Dates);
                            }
                            // When billing is required the map button is hidden; otherwise the
                            // subclass configures it.
                            if (isBillingRequired()) {
                                mapButton.setVisibility(View.GONE);
                            } else {
                                setupMapButton(mapButton);
                            }
                            break;
                        // Resolves the period bounds for the mode. DATES reads the stored millis
                        // (-1 when absent) and lets getDateRange resolve them against the trip.
                        // TRIP_DATES uses the trip's start and end. Every other mode passes nulls.
                        // applyPeriod restarts the loader, so this step starts the list query.
                        case 3:
                            if (dateMode == DateMode.DATES) {
                                long t1 = settings.getLong(getStartDateKey(), -1L);
                                long t2 = settings.getLong(getEndDateKey(), -1L);
                                Date[] res = MtripUtils.getDateRange(t1, t2, trip);
                                Date t1d = res[0];
                                Date t2d = res[1];
                                applyPeriod(dateMode, t1d, t2d);

                            } else if (dateMode == DateMode.TRIP_DATES) {
                                Date tripStartDate = new Date(trip.getStartMillis());
                                Date tripEndDate = new Date(trip.getEndMillis());
                                applyPeriod(dateMode, tripStartDate, tripEndDate);
                            } else {
                                applyPeriod(dateMode, null, null);
                            }
                            break;
                        case 4:
                            // values[1] is null when doInBackground publishes step 4, so msgData
                            // is null and the else branch hides the overview row.
                            Object[] msgData = (Object[]) values[1];
                            if (msgData != null && msgData[0] instanceof Boolean
                                    && (Boolean) msgData[0]) {
                                View v = findViewById(R.id.overViewSubjectLL);
                                v.setVisibility(View.VISIBLE);
                                v.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        // Opens the subject's article HTML in a web view, with
                                        // relative resources resolved against the files folder of
                                        // the active data directory.
                                        Navigator.getInstance().startWebViewWithBackground(
                                                AbstractGuideBrowserCouponListActivity.this,
                                                getTripDao().getArticleHtml(subjectId),
                                                "",
                                                "file://" + StoragePaths.getInstance(getApplicationContext()).getActiveDataDir(getApplicationContext()) + "/files",
                                                Color.BLACK);
                                    }
                                });

                            } else {
                                findViewById(R.id.overViewSubjectLL).setVisibility(View.GONE);

                            }
                            break;
                    }
                } catch (Exception e) {

                }

            }

            @Override
            protected final void onPostExecute(Boolean result) {
                if (isFinishing()) {
                    return;
                }

                // A false result leaves the screen through handleBack. A true result sends the
                // same handler message code that onPreExecute sent, but as a delayed message.
                if (!result) {
                    handleBack();
                } else {
                    sendDelayedMessage(95);
                }
            }

        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lastUpdated = null;
        // Loader 0 is the only loader this class restarts.
        getSupportLoaderManager().destroyLoader(0);

        if (adapter != null) {
            adapter = null;
        }
        adapter = null;
        listView = null;
        lastLocation = null;
        listView = null;
        dateMode = null;
        trip = null;
        addPoiButton = null;
        if (selectedSubjects != null) {
            selectedSubjects.clear();
        }
        selectedSubjects = null;

        startDate = null;
        endDate = null;
        inflater = null;
        keyPrefix = null;
        topBanner = null;

        mapButton = null;
        if (checkedItems != null) {
            checkedItems.clear();
            checkedItems = null;
        }

    }

    /**
     * Stores the mode and bounds in fields, reloads the list, and saves the mode value under the
     * subject's selection key. The bounds are saved only when both are non-null, so a mode without
     * dates keeps the last stored range for a later return to DATES.
     */
    public final void applyPeriod(DateMode dm, Date t1d, Date t2d) {
        dateMode = dm;
        startDate = t1d;
        endDate = t2d;
        restartLoader();
        settings.putInt(getSelectionKey(), dm.value);
        if (t1d != null && t2d != null) {
            settings.putLong(getStartDateKey(), t1d.getTime());
            settings.putLong(getEndDateKey(), t2d.getTime());
        }
    }

    /**
     * Created lazily and kept for later calls.
     */
    public final LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    /**
     * Runs on the worker thread inside doInBackground, so it reads settings and the trip database
     * but touches no views. The subject id read here drives every subject-specific key and flag
     * that follows.
     */
    public final void loadPreferences() {

        lastLocation = GeoUtils.findRecentLocation(getApplicationContext());
        new NullTarget();
        if (isTimestamped()) {
            // isTimestamped returns true here unless a subclass overrides it.
            lastUpdated = Calendar.getInstance().getTime();
        }
        settingsFlag = TripSettings.getInstance(tripDatabase).settingsFlag;
        offlineMode = settings.isOffline();

        subjectId = settings.getInt(getCurrentSubjectKey());
        hasSubjects = tripDatabase.showsPicture(subjectId);
        showRatings = tripDatabase.showsRating(subjectId);
        sortByDates = tripDatabase.isEventSubject(subjectId);
        // Both flags are set from the same comparison.
        favoritesSubject = subjectId == TripDao.SUBJECT_FAVORITE;
        favoritesMode = subjectId == TripDao.SUBJECT_FAVORITE;
    }

    /**
     * true saves the current subject. false removes the search-open, message, category and
     * current-subject keys, so the next start finds no subject and doInBackground returns false
     * unless the activity is in favorites mode.
     */
    protected final void persistState(boolean unobvious) {
        if (unobvious) {
            settings.putInt(getCurrentSubjectKey(), subjectId);
        } else {
            settings.removeKeys(getSearchOpenKey(), getMessageKey(),
                    getCategoryKey(), getCurrentSubjectKey());
        }
    }

    /**
     * Uses loader id 0; restarting discards the old loader, and onCreateLoader builds a new one
     * that reads the current fields.
     */
    protected final void restartLoader() {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Closes the search: the search-open flag is dropped, and true also reloads the list.
     */
    protected final void hideSearch(boolean reload) {
        settings.remove(getSearchOpenKey());
        if (reload) {
            restartLoader();
        }
    }

    abstract CursorAdapter createAdapter();

    abstract void setupMapButton(View mapButton);

    public boolean isTimestamped() {
        return true;
    }

    /**
     * Key format is prefix, class name, app name. For example, subclass com.x.Foo with app name
     * guide gives KY_CURRENT_SUBJECT_com.x.Foo_guide.
     */
    @Override
    public String getCurrentSubjectKey() {
        return "KY_CURRENT_SUBJECT_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getSubtitle() {
        return "KY_MAP_MODE_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    public String getSearchOpenKey() {
        return "is_search_open_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    public String getMessageKey() {
        return "mess_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    /**
     * Subject-specific keys include subjectId, so they are only meaningful after loadPreferences
     * has set it. With prefix optComp and subject 7 this gives
     * optComp_startdate_com.x.Foo_7_guide.
     */
    public String getStartDateKey() {
        return keyPrefix + "_startdate" + "_" + this.getClass().getName() + "_"
                + subjectId
                + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();

    }

    public String getEndDateKey() {
        return keyPrefix + "_enddate" + "_" + this.getClass().getName() + "_"
                + subjectId
                + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    /**
     * Holds the DateMode value saved by applyPeriod and onPeriodSelected, and is passed to
     * resolveDateMode.
     */
    public String getSelectionKey() {
        return keyPrefix + "_" + this.getClass().getName() + "_"
                + subjectId
                + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    /**
     * Comma-joined subject filter written by setShowAll, per class and subject.
     */
    public String getCategoryKey() {
        return "current_category_key" + "_" + this.getClass().getName() + "_"
                + subjectId
                + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    public String getCurrentSelectionKey() {
        return "current_selection" + "_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public String getCategory() {
        return "id_poi_key_of_br" + "_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public String getPositionKey() {
        return "CURRENT_POSITION_POI_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getHint() {
        return "KY_HAS_VIEW_PAGER_" + this.getClass().getName() + "_"
                + AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    /**
     * Entry point for the period picker through PeriodHost. It performs the same field updates,
     * reload and saving as applyPeriod.
     */
    @Override
    public final void onPeriodSelected(DateMode dm, Date t1d, Date t2d) {
        dateMode = dm;
        startDate = t1d;
        endDate = t2d;
        restartLoader();
        settings.putInt(getSelectionKey(), dm.value);
        if (t1d != null && t2d != null) {
            settings.putLong(getStartDateKey(), t1d.getTime());
            settings.putLong(getEndDateKey(), t2d.getTime());
        }
    }

    @Override
    public final Date getStartDate() {
        return startDate;
    }

    @Override
    public final Date getEndDate() {
        return endDate;
    }

    @Override
    public final DateMode getPeriodType() {
        return dateMode;
    }

    /**
     * After the base retry handling, starts the data download for this app using values from
     * AppConfig.
     */
    @Override
    protected final void onWirelessRetry() {
        super.onWirelessRetry();
        Context context = getApplicationContext();
        AppConfig.getInstance(context);
        DataInstaller.startDownload(this,
                AppConfig.getAppName(),
                AppConfig.isCategoryPoiTranslated(context),
                AppConfig.getStoredCounter(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for this request code only triggers the favorites task while a login
        // is active; the base handler always runs afterwards.
        if (requestCode == 89 && resultCode == RESULT_OK && FacebookLoginTask.isLoggedIn(getApplicationContext())) {
            new CouponFavoritesTask(this).execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fixes that GeoUtils treats as the same as the last one are ignored. Otherwise the top
     * visible row is kept as pendingSelection. The first fix in DISTANCE mode requeries, because
     * the order depends on location; later fixes only redraw the rows. For example, null then a
     * fix in DISTANCE mode restarts the loader, and a second, different fix calls
     * notifyDataSetChanged.
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (!isFinishing()) {
            boolean gpsLocation = lastLocation == null;
            if (!GeoUtils.isSameFix(lastLocation, location)) {
                lastLocation = location;
                if (listView != null) {
                    pendingSelection = listView.getFirstVisiblePosition();
                }
                if (gpsLocation && dateMode == DateMode.DISTANCE) {
                    restartLoader();
                } else {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                super.onLocationChanged(location);
            }
        }
    }

    /**
     * Starts true until the first scroll-state callback.
     */
    private boolean scrolling = true;

    /**
     * The list is invalidated when scrolling stops, or during a scroll once the visible window
     * passes the end. For example, firstVisible 40 with visibleCount 10 and 48 rows gives 50 > 48,
     * so it redraws even while flinging.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
        this.scrollState = scrollState;

        boolean flingScroll = this.scrollState != OnScrollListener.SCROLL_STATE_IDLE;
        boolean lastVisible = listView != null &&
                firstVisible + visibleCount > listView.getCount();
        boolean invalidate = !flingScroll || lastVisible;

        if (invalidate && listView != null) {
            listView.invalidate();
        }
    }

    /**
     * Only records the window; onScrollStateChanged uses it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
    }

    abstract void openItem();
    public abstract GuideQuery getGuideQuery();

    // List position restored after the next load
    int pendingSelection = -1;

    /**
     * loadCursor returns null when showAll is false and no subject is selected, which empties the
     * list. onStartLoading forces a fresh query each time the loader starts, instead of reusing a
     * previous result.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoaderBase(this) {
            @Override
            public Cursor loadCursor() {
                return (showAll || (selectedSubjects != null && !selectedSubjects
                        .isEmpty()))
                        ? getGuideQuery().queryGuides(selectedSubjects, subjectId, dateMode,
                        startDate, endDate, tripDatabase, "", 1, null, -1)
                        : null;
            }

            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            protected void onStartLoading() {
                forceLoad();
                super.onStartLoading();
            }

        };
    }

    /**
     * Drops the adapter's cursor so it no longer reads from a cursor the loader is releasing.
     */
    @Override
    public void onLoaderReset(Loader l) {
        if (!isFinishing()) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public final ArrayList<String> getSelectedSubjects() {
        return selectedSubjects;
    }
    /**
     * Starts true, so the first load queries before any filter exists; step 2 and setShowAll
     * change it.
     */
    boolean showAll = true;

    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * Saves the filter list (the same object getSelectedSubjects hands out) joined under the
     * category key, or removes that key when the list is empty, then reloads.
     */
    @Override
    public final void setShowAll(boolean showAll) {
        this.showAll = showAll;
        if (selectedSubjects.isEmpty()) {
            settings.remove(getCategoryKey());
        } else {
            settings.putString(getCategoryKey(), AppUtils.joinList(selectedSubjects));
        }
        restartLoader();
    }

    @Override
    public final boolean isShowAll() {
        return showAll;
    }

    /**
     * Set in step 2 so the saved filters and position are restored only once.
     */
    boolean filtersLoaded = false;
}
