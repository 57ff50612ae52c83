/*
 * Abstract activity that shows a paged, searchable and filterable list of places for the current
 * subject, read through cursor loader 0. initServices loads stored settings, then runs an
 * AsyncTask. Its onPreExecute wires the views and adapter, its background step reads the last
 * location and the current trip, and its progress step restores the saved search text and scroll
 * position. Searching, filter changes, location changes and scrolling near the end all restart the
 * loader. onLoadFinished swaps in the new cursor, restores pendingScrollPosition and detects when
 * paging has reached the end. Every settings key built here ends with the runtime class name and
 * the app name.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.StoragePaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.loader.CursorLoaderBase;
import com.velbevik.view.fragment.CheckInFilterFragment;
import com.velbevik.view.fragment.FilterHost;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Shared activity for Guide Browser in check in mode. 
 *
 */
public abstract class AbstractGuideBrowserCheckInModeListActivity extends AbstractMtripActivity
        implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LocalizedLabels,
        FilterHost {

    /**
     * Set once a load-more returns the same row count as the previous one; after that, onScroll
     * stops asking for more pages.
     */
    boolean allLoaded = false;
    /**
     * Rows added to loadLimit on each load-more.
     */
    int pageSize = 40;
    /**
     * Row limit passed to queryPoisWithLimit: 40 at first, then 80, 120 and so on as onScroll
     * pages.
     */
    int loadLimit = pageSize;
    /**
     * Row count of the last load-more result, or -1 before any load-more has finished.
     */
    int previousCount = -1;
    /**
     * True from the moment onScroll restarts the loader until onLoadFinished handles the result;
     * it blocks a second page request in between.
     */
    boolean loadingMore = false;
    /**
     * Guard for showSearch and hideSearch: each one acts only when this flag says the search bar
     * is in the opposite state.
     */
    boolean searchClosed = false;
    InputMethodManager inputMethodManager;
    /**
     * True when no filter was stored for the subject; setShowAll overwrites it, and loadCursor
     * uses it to decide whether to query at all.
     */
    boolean hasNoFilters = true;

    /**
     * Per-place cache of the isClosedAt result used by isOpenAt; it is cleared only in onDestroy.
     */
    private SparseBooleanArray openStateCache    = new SparseBooleanArray();
    /**
     * Makes the restore in the progress step run once, even if step 2 is published again.
     */
    boolean intialized = false;
    /**
     * Row to select after the next load; -1 selects the top row.
     */
    int pendingScrollPosition = -1;
    
    public CursorAdapter adapter;
    View searchAddPoiLayout;
    Trip subjectInfo;
    protected String searchText;
    protected boolean offlineMode;
    protected Location lastLocation;
    protected boolean isPremiumActive;
    protected EditText searchEditText;
    protected int subjectCityId;
    protected int subjectRegionId;
    protected int subjectCountryId;
    protected int currentSubject;
    protected AddRemoveButtonTextView addRemoveButton;
    protected ListView listView;
    protected int categoryId;
    protected int firstVisibleItem, visibleItemCount;
    protected int scrollState;
    protected LayoutInflater layoutInflater;
    protected View cancelSearchButton;
    protected View topBanner;
    protected View displayButtonLayout;
    protected View mapButton;
    protected ViewGroup noItemLayout;
    protected ArrayList<String> selectedFilters = new ArrayList<String>();
    protected String sortOption = "optComp";
    /**
     * When true, onPause does not store the list position.
     */
    protected boolean skipSavePosition = false;
    protected boolean hasViewPager, hasMap;
    protected boolean searchOpen = false;
    protected boolean firstLoad = true;
    protected Date startTime;
    protected int mainColor, lightGreyColor;
    /**
     * False while the list is idle (scroll state 0) and true otherwise; loadImage passes its
     * negation to display.
     */
    private boolean allowImageLoad = true;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        NullTarget poiListSubscriber = new NullTarget();
        if (isFinishing()) {
            return;
        }

        // Paging end check. Example: a load with limit 80 returns 57 rows, so previousCount
        // becomes 57. The next load with limit 120 also returns 57, so allLoaded becomes true. On
        // the first load-more previousCount is -1, so the check cannot pass.
        if (this.loadingMore && cursor != null && !this.allLoaded) {
            int count = cursor.getCount();
            this.allLoaded = this.previousCount > 0 && this.previousCount == count;
            this.previousCount = count;
            this.loadingMore = false;
        }
        // The swap happens before the null check, so a null cursor from loadCursor empties the
        // list.
        this.adapter.swapCursor(cursor);
        // onStartLoading disabled the filter button, so it is enabled again even when there is
        // nothing to show.
        if (cursor == null || isFinishing() || this.listView == null) {
            if (!isFinishing()) {
                this.displayButtonLayout.setEnabled(true);
            }
            return;
        }

        // After a load-more this holds previousCount or the old adapter count, which keeps the
        // user near the rows already seen instead of jumping to the top.
        int currentPos = this.pendingScrollPosition;
        if (currentPos < 0) {
            this.listView.setSelection(0);
        } else {
            this.listView.setSelection(currentPos);
        }

        // The position is used once; later reloads go to the top unless something sets it again.
        this.pendingScrollPosition = -1;

        if (!isFinishing()) {
            this.displayButtonLayout.setEnabled(true);
        }
    
        // The add-place row appears only when search is open, text was typed and the query found
        // nothing; otherwise it is hidden.
        if (this.searchAddPoiLayout != null && this.searchOpen && this.searchText.length() > 0 && this.adapter.getCount() <= 0) {
            this.searchAddPoiLayout.setVisibility(View.VISIBLE);
        } else if (this.searchAddPoiLayout != null) {
            this.searchAddPoiLayout.setVisibility(View.GONE);
        }
    
        // On the first finished load only, showSearch or hideSearch is called according to the
        // searchOpen flag restored from settings.
        if (this.firstLoad) {
            this.firstLoad = false;
            if (this.searchOpen) {
                showSearch();
            } else {
                hideSearch(false);
            }
        }
    }

    abstract CursorAdapter createAdapter();

    /**
     * With a positive pictureId, the image is always fetched with displayWithForce from a URL
     * built from the picture's trip id and file name, into the pictures directory. Otherwise
     * display is used with the settings DAO, and image loading is controlled by the scroll flag.
     */
    protected final void loadImage(ImageView imageView, String pictureName, int pictureId) {
        if (!isFinishing()) {
            if (pictureId > 0) {
                getUiComponent().displayWithForce(pictureName, "http://cdn.media-host.example/img/" + this.tripDatabase.getTripIdByFileName(pictureName) + "/original/" + pictureName, imageView, getApplicationContext(), false, StoragePaths.getInstance(getApplicationContext()).getPicturesDirOfCurrent(getApplicationContext()));
                return;
            }
            getUiComponent().display(pictureName, imageView, this.getSettingsDao(), this.getApplicationContext(), false, !this.allowImageLoad, false);
        }
    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(this.getResources().getColor(com.quito.guide.R.color.white));
    }

    @Override
    protected void onPause() {
        // Only a first visible position above 0 is written, so scrolling back to the top leaves
        // any earlier saved value in place.
        if (!this.skipSavePosition && this.listView != null && this.listView.getFirstVisiblePosition() > 0) {
            this.settings.putInt(this.getListPositionKey(), this.listView.getFirstVisiblePosition());
        }
        super.onPause();
    }

    @Override
    public boolean onSearchRequested() {
        this.showSearch();
        // Returning false reports that no system search was started, because search happens in the
        // activity's own bar.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 89 with RESULT_OK reloads favorites only if the
        // Facebook login is active.
        if (requestCode == 89 && resultCode == RESULT_OK && FacebookLoginTask.isLoggedIn(this.getApplicationContext())) {
            new FavoritesLoadTask(this).execute(new Void[0]);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean isCheckInMode() {
        // Always true for this class and its subclasses unless they override it.
        return true;
    }

    @Override
    public final void onPhotoSelected(int dialogId, String data) {
        super.onPhotoSelected(dialogId, data);
        // Handles the confirmation dialog whose id is the "closed for this day" string. If
        // reorderVisits succeeds, the button is shown as not added. The first visible row is kept
        // so the reload does not jump to the top.
        if (dialogId == com.quito.guide.R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
            if (this.getTripDao().reorderVisits(categoryId, subjectCityId, subjectRegionId, this.subjectInfo.tripId, this)) {
                this.addRemoveButton.setAdded(false);
            }
            if (this.listView != null) {
                this.pendingScrollPosition = this.listView.getFirstVisiblePosition();
            }
            this.reloadList();
        }
    }

    @Override
    protected final void initServices(Bundle bundle) {
        super.initServices(bundle);
        // The order matters: the layout must be set before any findViewById. loadSettings must run
        // before the currentSubject check, because currentSubject comes from settings.
        this.inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.setContentView(com.quito.guide.R.layout.guide_browser_list_activity_check_in_mode);
        this.mainColor = this.getResources().getColor(com.quito.guide.R.color.mainColor);
        this.lightGreyColor = this.getResources().getColor(com.quito.guide.R.color.TGLightGreyColor);
        this.getTripDao();
        NullTarget locationSubscriber = new NullTarget();
        this.loadSettings();
        // With no stored subject, the add-place form opens and the list is never wired, so later
        // code that uses listView and the search views does not run.
        if (this.currentSubject <= 0) {
            this.addNewPoi();
            return;
        }
        // onPreExecute runs on the UI thread first and wires the views and adapter. doInBackground
        // reads the location and trip, and publishes step 2 in between so the restore runs on the
        // UI thread. onPostExecute asks for the first load.
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] temp) {
                if (isFinishing()) {
                    return false;
                }
                lastLocation = GeoUtils.findRecentLocation(getApplicationContext());
                publishProgress(new Object[]{2});
                subjectInfo = tripDatabase.getCurrentTrip();
                // The three subject ids are copied from these trip fields as shown.
                // onPhotoSelected passes subjectCityId and subjectRegionId to reorderVisits.
                subjectCityId = subjectInfo.dayNumber;
                subjectRegionId = subjectInfo.firstDay;
                subjectCountryId = subjectInfo.tripId;
                getTripDao().refreshCurrentBox();
                return true;
            }

            @Override
            protected final void onPostExecute(Object args) {
                Boolean result = (Boolean) args;
                if (!isFinishing() && result) {
                    // A reload is requested only when the list has no rows yet. Message 95 is sent
                    // before the task starts and again, delayed, after it succeeds.
                    if (adapter != null && adapter.getCount() <= 0) {
                        reloadList();
                    }
                    sendDelayedMessage(95);
                }
            }

            @Override
            protected final void onPreExecute() {
                sendHandlerMessage(95);
                findViewById(com.quito.guide.R.id.addNewPoiBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        addNewPoi();
                    }
                });
                listView = (ListView) findViewById(com.quito.guide.R.id.guideBrowserLV);
                mapButton = findViewById(com.quito.guide.R.id.mapBtn);
                // An adapter that already exists is reused instead of being created again by the
                // subclass.
                if (adapter == null) {
                    adapter = createAdapter();
                }
                listView.setAdapter(adapter);
                noItemLayout = (ViewGroup) findViewById(com.quito.guide.R.id.noItemLL);
                if (noItemLayout != null) {
                    noItemLayout.setVisibility(View.GONE);
                }
                // Rows and the list do not take focus on touch, so a tap goes straight to
                // onItemClick.
                listView.setFocusableInTouchMode(false);
                listView.setItemsCanFocus(false);
                listView.setTextFilterEnabled(true);
                listView.setOnScrollListener(AbstractGuideBrowserCheckInModeListActivity.this);
                listView.setAnimationCacheEnabled(false);
                listView.setScrollingCacheEnabled(false);
                listView.requestFocus(0);
                listView.setOnItemClickListener(AbstractGuideBrowserCheckInModeListActivity.this);
                searchEditText = (EditText) findViewById(R.id.searchEditText);
                displayButtonLayout = findViewById(com.quito.guide.R.id.displayBtnLL);
                // The filter dialog gets the current subject under KY_CURRENT_SUBJECT. This
                // activity implements FilterHost, whose getSelectedSubjects, setShowAll and
                // isShowAll are defined below.
                displayButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        CheckInFilterFragment filterFragment = new CheckInFilterFragment();
                        FragmentManager manager = getSupportFragmentManager();
                        Bundle bundle = new Bundle();
                        bundle.putInt("KY_CURRENT_SUBJECT", currentSubject);
                        filterFragment.setArguments(bundle);
                        filterFragment.show(manager, CheckInFilterFragment.class.toString());
                    }
                });
                findViewById(com.quito.guide.R.id.searchITV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (!searchOpen) {
                            showSearch();
                        }
                    }
                });
                topBanner = findViewById(com.quito.guide.R.id.TopBanner);
                cancelSearchButton = findViewById(com.quito.guide.R.id.cancelSearchBtn);
                cancelSearchButton.setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);
                searchEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent e) {
                        // Returning false lets the EditText still handle the touch as usual.
                        if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            showSearch();
                        }
                        return false;
                    }
                });
                searchAddPoiLayout = findViewById(com.quito.guide.R.id.searchAddPoiInListLL);
                searchAddPoiLayout.setVisibility(View.GONE);
                searchAddPoiLayout.setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);
                findViewById(com.quito.guide.R.id.searchAddPoiBtn).setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);
                searchEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public final boolean onKey(View view, int keyCode, KeyEvent e) {
                        boolean consumed = false;
                        // The key listener opens search on the first printable key release,
                        // leaving out the back key. Only in that case is the key consumed.
                        if (KeyEvent.KEYCODE_BACK != keyCode && e.getAction() == KeyEvent.ACTION_UP && !searchOpen && e.getUnicodeChar() != 0) {
                            // A non-zero Unicode char always gives a one-character string, so the
                            // emptiness check passes in this branch.
                            String typedText = Character.valueOf((char) e.getUnicodeChar()).toString();
                            if (!TextUtils.isEmpty(typedText)) {
                                showSearch();
                                consumed = true;
                            }
                        }
                        return consumed;
                    }
                });
            }

            @Override
            protected final void onProgressUpdate(Object[] values) {
                if (isFinishing() || values == null) {
                    return;
                }
                if (values.length > 0 && values[0] != null) {
                    try {
                        // Only progress value 2 is handled; parsing errors and any exception
                        // inside the restore are ignored.
                        switch (Integer.valueOf(values[0].toString())) {
                        case 2:
                            if (!intialized) {
                                intialized = true;
                                // The saved search text is cleared right after it is read, so it
                                // is restored once.
                                searchText = settings.getString(messageKey(), "");
                                pendingScrollPosition = settings.getInt(getListPositionKey());
                                searchOpen = settings.getBoolean(searchOpenKey(), false);
                                // Keeps searchClosed the inverse of the restored searchOpen flag.
                                searchClosed = searchOpen ? false : true;
                                settings.putString(messageKey(), "");
                                // The text is appended before the TextWatcher is attached, so
                                // restoring it does not trigger a reload through the watcher.
                                searchEditText.append(searchText);
                                final View view = findViewById(com.quito.guide.R.id.cleanITV);
                                view.setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);
                                searchEditText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}
                                    @Override
                                    public final void onTextChanged(CharSequence text, int start, int before, int count) {
                                        try {
                                            if (searchOpen) {
                                                searchText = text.toString();
                                                // The clear icon shows only for more than two
                                                // characters. For example, "ab" hides it and "abc"
                                                // shows it. Every change while search is open
                                                // restarts the loader.
                                                if (searchText != null && searchText.length() > 2) {
                                                    view.setVisibility(View.VISIBLE);
                                                } else {
                                                    view.setVisibility(View.INVISIBLE);
                                                }
                                                reloadList();
                                            }
                                        } catch (Exception e) {}
                                    }
                                    @Override
                                    public final void afterTextChanged(Editable editable) {}
                                });
                            }
                            // When billing is required, an upgrade banner is added as a list
                            // footer and the map button is hidden. Otherwise the subclass's
                            // onAddPoiClicked is called with the map button.
                            if (isBillingRequired()) {
                                View upgradeView = getInflater().inflate(com.quito.guide.R.layout.upgrade_to_premium_banner, listView, false);
                                listView.addFooterView(upgradeView);
                            }
                            if (isBillingRequired()) {
                                mapButton.setVisibility(View.GONE);
                                return;
                            }
                            onAddPoiClicked(mapButton);
                            return;
                        }
                    } catch (Exception e) {}
                }
            }
        }.execute(new Void[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled again because onStartLoading may have left it disabled before the activity was
        // paused.
        if (this.displayButtonLayout != null) {
            this.displayButtonLayout.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.startTime = null;
        // Destroying loader 0 stops any further onLoadFinished callbacks after the views below are
        // set to null.
        this.getSupportLoaderManager().destroyLoader(0);
        this.removeDialog(3);

        this.noItemLayout = null;
        
        this.adapter = null;
        this.lastLocation = null;
        if (this.listView != null) {
            this.listView = null;
        }
        this.addRemoveButton = null;
        this.searchEditText = null;
        this.subjectInfo = null;
        this.searchText = null;
        this.layoutInflater = null;
        this.sortOption = null;
        this.cancelSearchButton = null;
        this.topBanner = null;
        this.displayButtonLayout = null;
        this.mapButton = null;
        this.searchAddPoiLayout = null;

        if (this.openStateCache != null) {
            this.openStateCache.clear();
            this.openStateCache = null;
        }

        this.inputMethodManager = null;
    }

    public void loadSettings() {
        // startTime is the moment isOpenAt checks against, and it stays fixed for the life of the
        // activity.
        this.startTime = Calendar.getInstance().getTime();
        this.isPremiumActive = TripSettings.getInstance(this.tripDatabase).mtripPackage;
        this.offlineMode = this.settings.isOffline();
        this.currentSubject = this.settings.getInt(this.getCurrentSubjectKey());
        // categoryKey includes currentSubject, so it must be read after currentSubject is set just
        // above.
        String subjectFilters = this.settings.getString(this.categoryKey(), "");
        AppUtils.splitToList(subjectFilters, selectedFilters);
        // An empty stored filter list means show all.
        this.hasNoFilters = this.selectedFilters.isEmpty();
        this.hasViewPager = this.tripDatabase.showsPicture(this.currentSubject);
        this.hasMap = this.tripDatabase.showsRating(this.currentSubject);
    }

    public final LayoutInflater getInflater() {
        // The inflater is fetched lazily on first use and kept until onDestroy.
        if (this.layoutInflater == null) {
            this.layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return this.layoutInflater;
    }

    @Override
    public final String getCurrentSubjectKey() {
        // getAppName is read right after getInstance with the application context, in the same
        // order in every key method. Because the runtime class name is part of the key, each
        // subclass stores its own values.
        String className = this.getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + className + "_" + AppConfig.getAppName();
    }

    @Override
    public String getSubtitle() {
    	String className = this.getClass().getName();
    	AppConfig.getInstance(this.getApplicationContext());
    	return "KY_MAP_MODE_" + className + "_" + AppConfig.getAppName();
    }

    final String searchOpenKey() {
        String className = this.getClass().getName();
        AppConfig.getInstance(this.getApplicationContext());
        return "is_search_open_" + className + "_" + AppConfig.getAppName();
    }

    final String messageKey() {
        String className = this.getClass().getName();
        AppConfig.getInstance(this.getApplicationContext());
        return "mess_" + className + "_" + AppConfig.getAppName();
    }

    private String categoryKey() {
        String className = this.getClass().getName();
        int subjectId = this.currentSubject;
        AppConfig.getInstance(this.getApplicationContext());
        // Also includes the subject id, for example "current_category_key_<class>_12_<app>", so
        // filters are stored per subject.
        return "current_category_key_" + className + "_" + subjectId + "_" + AppConfig.getAppName();
    }

    public final String getListPositionKey() {
        String className = this.getClass().getName();
        AppConfig.getInstance(this.getApplicationContext());
        return "current_selection_" + className + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        String className = this.getClass().getName();
        AppConfig.getInstance(this.getApplicationContext());
        return "id_poi_key_of_br_" + className + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        String className = this.getClass().getName();
        AppConfig.getInstance(this.getApplicationContext());
        return "CURRENT_POSITION_POI_" + className + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        String className = this.getClass().getName();
        AppConfig.getInstance(this.getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + className + "_" + AppConfig.getAppName();
    }

    protected final void reloadList() {
        // Every reload uses loader id 0. Restarting drops any load in progress and builds a new
        // loader through onCreateLoader, which reads the current fields.
        this.getSupportLoaderManager().restartLoader(0, null, this);
    }

    protected final void showSearch() {
        // Acts only when search is marked closed: it hides the filter button and banner, shows
        // cancel, and focuses the text field.
        if (this.searchClosed) {
            this.displayButtonLayout.setVisibility(View.GONE);
            this.cancelSearchButton.setVisibility(View.VISIBLE);
            this.topBanner.setVisibility(View.GONE);
            this.searchEditText.requestFocusFromTouch();
            this.searchEditText.requestFocus();
            this.searchOpen = true;
            this.searchClosed = false;
        }
    }

    protected final void saveState() {
        // Removes the stored search-open flag, search text, filters for the current subject and
        // subject id.
        this.settings.removeKeys(this.searchOpenKey(), this.messageKey(), this.categoryKey(), this.getCurrentSubjectKey());
    }

    @Override
    protected final void onWirelessRetry() {
        super.onWirelessRetry();
        AppConfig.getInstance(this.getApplicationContext());
        // After a connection retry the data download is started again with the app name,
        // translation flag and stored counter from AppConfig.
        DataInstaller.startDownload(this, AppConfig.getAppName(), AppConfig.isCategoryPoiTranslated(this.getApplicationContext()), AppConfig.getStoredCounter(this.getApplicationContext()));
    }

    @Override
    public final void onLocationChanged(Location location) {
        // A fix that GeoUtils.isSameFix treats as the same as the last one is ignored. While
        // search is open, the new location is stored but there is no reload and super is not
        // called; the next query uses it.
        if (!isFinishing() && location != null && !GeoUtils.isSameFix(this.lastLocation, location)) {
            this.lastLocation = location;
            if (!this.searchOpen) {
                if (this.listView != null) {
                    this.pendingScrollPosition = this.listView.getFirstVisiblePosition();
                }
                this.reloadList();
                super.onLocationChanged(location);
            }

        }
    }

    abstract void onAddPoiClicked(View view);

    /**
     * Opens the form for a new private place under the current subject; the list closes.
     */
    final void addNewPoi() {
        // The category is looked up with findPrimaryKey(102, "zcategory") and passed with the
        // current subject.
        Navigator.getInstance().startAddPoi(-1, getTripDao().findPrimaryKey(102, "zcategory"), currentSubject,
                com.quito.guide.R.string.Private_Place, this, true, -1, false);
    }

    protected final boolean isOpenAt(int poiIdentifier) {
        Date startDate = this.startTime;
        this.getApplicationContext();
        TripDao tripDoa = this.getTripDao();
        boolean isOpen = false;
        // The result is cached per place id, so each place is checked with isClosedAt at most once
        // per activity. Note that the stored value is isClosedAt's result.
        if (this.openStateCache.indexOfKey(poiIdentifier) >= 0) {
            isOpen = this.openStateCache.get(poiIdentifier);
        } else {
            isOpen = MtripUtils.isClosedAt(startDate, tripDoa, poiIdentifier);
            this.openStateCache.put(poiIdentifier, isOpen);
        }
        return isOpen;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state 0 is idle.
        this.allowImageLoad = scrollState != 0;
        this.scrollState = scrollState;

        boolean isOnLastPosition = true;
        // The list is redrawn when it becomes idle, or when the visible range goes past the item
        // count.
        if (this.scrollState == 0 || (this.listView != null && (this.firstVisibleItem + this.visibleItemCount) > this.listView.getCount())) {
            isOnLastPosition = true;
        } else {
            isOnLastPosition = false;
        }

        if (isOnLastPosition && this.listView != null) {
            this.listView.invalidate();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        StringBuilder strBuilder = new StringBuilder(" ");
        strBuilder.append(firstVisibleItem).append(visibleItemCount).append(totalItemCount);
        // Pages only when the last visible row reaches the next-to-last item. Example: first 30,
        // visible 9, total 40 gives 39 >= 39, so loadLimit goes from 40 to 80.
        if (loadingMore || allLoaded || totalItemCount <= 0 || (firstVisibleItem + visibleItemCount) < (totalItemCount - 1)) {
            return;
        }
        StringBuilder strBuilder2 = new StringBuilder(" ");
        strBuilder2.append(firstVisibleItem).append(visibleItemCount).append(totalItemCount);
        loadLimit = loadLimit + pageSize;
        // Before any load-more has finished, previousCount is -1, so the adapter's current count
        // is used as the row to return to.
        pendingScrollPosition = previousCount >= 0 ? previousCount : adapter.getCount();
        loadingMore = true;
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // The id and bundle are not used; the loader always builds its query from the activity's
        // current fields.
        return new CursorLoaderBase(this) {
            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            protected final void onStartLoading() {
                // The filter button stays disabled while a load runs; onLoadFinished enables it
                // again.
                displayButtonLayout.setEnabled(false);
                super.onStartLoading();
            }

            @Override
            public final Cursor loadCursor() {
                // Returns null only when filters were turned off (hasNoFilters false), none are
                // selected and search is closed. onLoadFinished then clears the list. Otherwise it
                // queries by subject, location (or null when unknown), search text, filters and
                // loadLimit.
                if (hasNoFilters || ((selectedFilters != null && !selectedFilters.isEmpty()) || searchOpen)) {
                    return getTripDao().queryPoisWithLimit(currentSubject, lastLocation != null ? new GeoPoint(lastLocation) : null, searchText, selectedFilters, loadLimit);
                }
                return null;
            }
        };
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (!isFinishing()) {
            // The cursor is dropped so the adapter stops using it.
            this.displayButtonLayout.setEnabled(false);
            this.adapter.swapCursor(null);
        }
    }

    protected final void hideSearch(boolean search) {
        // Acts only when search is not marked closed. searchOpen is still true while the text is
        // cleared, so an attached TextWatcher restarts the loader as well. When search is true,
        // reloadList is called again afterwards.
        if (!this.searchClosed) {
            this.topBanner.setVisibility(View.VISIBLE);
            this.displayButtonLayout.setVisibility(View.VISIBLE);
            this.cancelSearchButton.setVisibility(View.GONE);
            this.settings.remove(this.searchOpenKey());
            this.searchText = "";
            this.searchEditText.setText(this.searchText);
            // The soft keyboard is hidden only when not in offline mode.
            if (!this.offlineMode) {
                this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
            }
            this.searchEditText.clearFocus();
            this.topBanner.requestFocus();
            if (search) {
                this.reloadList();
            }
            this.searchOpen = false;
            this.searchClosed = true;
        }
    }

    @Override
    public final ArrayList<String> getSelectedSubjects() {
        return this.selectedFilters;
    }

    @Override
    public final void setShowAll(boolean showAll) {
        this.hasNoFilters = showAll;
        // An empty selection removes the stored key. Otherwise the list is stored joined by
        // AppUtils.joinList under the per-subject key, for example for ["3", "7"]. Either way the
        // list reloads.
        if (this.selectedFilters.isEmpty()) {
            this.settings.remove(this.categoryKey());
        } else {
            String joinCategoryIds = AppUtils.joinList(this.selectedFilters);
            this.settings.putString(this.categoryKey(), joinCategoryIds);
        }
        this.reloadList();
    }

    @Override
    public final boolean isShowAll() {
        return this.hasNoFilters;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            try {
                // Handles the upgrade, clear-text and cancel-search ids. Any other id, and any
                // exception raised inside, is ignored.
                switch (view.getId()) {
                    case com.quito.guide.R.id.upgradeBtn:
                        Context appContext = this.getApplicationContext();
                        AppConfig.getInstance(appContext);
                        launchPurchaseFlow(AppConfig.getAppPackage(appContext), true);
                        return;

                    case com.quito.guide.R.id.cleanITV:
                        // Clearing the text goes through the TextWatcher, which reloads the list
                        // when search is open.
                        this.searchEditText.setText("");
                        return;

                    case com.quito.guide.R.id.cancelSearchBtn:
                        this.hideSearch(true);
                        return;
                }
            } catch (Exception e) {}
        }
    }
}
