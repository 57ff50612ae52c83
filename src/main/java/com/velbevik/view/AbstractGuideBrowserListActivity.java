/*
 * Shows a guide list for one subject: a scrolling sticky-header grid of items from a cursor, with
 * search, category filter, sort or date period, and optional overview and tour panels.
 * initServices binds the views in onPreExecute of a background task. loadData then reads
 * preferences and trip data off the UI thread and publishes numbered progress codes that
 * onProgressUpdate applies on the UI thread. Each filter change calls restartLoader, whose loader
 * runs the query from createSearchBuilder and hands the cursor to onLoadFinished. Most state lives
 * in fields and in settings keys built from the class name and app name.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.session.AppSession;
import com.velbevik.types.BrowserMode;
import com.velbevik.enums.DateMode;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.adapter.base.SpacingItemDecoration;
import com.velbevik.view.adapter.base.StickyHeaderDecoration;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.velbevik.view.component.StickyListHeaders.StickyFooterHolder;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.loader.CursorLoaderBase;
import com.velbevik.view.fragment.CheckInFilterFragment;
import com.velbevik.view.fragment.FilterHost;
import com.velbevik.view.fragment.PeriodHost;
import com.velbevik.view.fragment.PeriodPickerFragment;
import com.velbevik.view.fragment.PreviousBannerFragment;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class AbstractGuideBrowserListActivity extends AbstractMtripActivity implements LoaderCallbacks, OnClickListener, LocalizedLabels, FilterHost, PeriodHost {
    // progress codes published by the initial loading task
    private static final int PROGRESS_INIT_TITLE = 0;
    /**
     * These codes are the first progress value published by loadData and dispatched by the switch
     * in onProgressUpdate.
     */
    private static final int PROGRESS_RESTORE_VALUES = 2;
    private static final int PROGRESS_SHOW_DATE_MODES = 3;
    private static final int PROGRESS_SHOW_OVERVIEW = 4;
    private static final int PROGRESS_CHECK_IMAGE = 5;
    /**
     * Current period bounds. They are set by applyDateFilter and onPeriodSelected and read by the
     * loader query; null means no date bound.
     */
    Date startDate;
    Date endDate;
    private SimpleDateFormat monthFormat;
    /**
     * The current trip from tripDatabase, loaded in loadData. It supplies the TRIP_DATES bounds
     * and is passed to getDateRange and createDateMode.
     */
    Trip dateRange;
    protected View mapButton;
    View searchAddPoiLayout;
    /**
     * Built in onPreExecute with getColumnCount() columns, so a subclass that overrides that
     * method gets a multi-column staggered grid.
     */
    StaggeredGridLayoutManager layoutManager;

    /**
     * Called by onClick for the add-point buttons and for the no-result text.
     */
    public abstract void openAddPoi();

    /**
     * Called by openSubject after the opened item has been written to settings.
     */
    abstract void loadSubjectItems(int id);

    /**
     * Hook that runs first in onPreExecute, before any view lookup. The default does nothing.
     */
    public void prepareViews() {
    }

    /**
     * Supplies the builder whose queryGuides call the loader runs on every restartLoader.
     */
    public abstract GuideQuery createSearchBuilder();

    protected ViewGroup noItemLayout;
    /**
     * Never changed in the shown code. loadImage passes its negation to display when poiId is not
     * positive.
     */
    private boolean showSubjectImage = true;
    TextView sortLabel;
    TextView subjectIcon;

    /**
     * The image loader gets the white color resource. loadImage later reaches it through
     * getUiComponent.
     */
    @Override
    protected final ImageLoader createUiComponent() {
	return new ImageLoader(getResources().getColor(R.color.white));
    }

    /**
     * Sets the layout and looks up services first, then shows the loading indicator. It then
     * starts the background task that finishes setup, so views are bound before loadData's
     * progress updates touch them.
     */
    @Override
    protected void initServices(Bundle savedInstanceState) {
	super.initServices(savedInstanceState);

	setContentView(R.layout.guide_browser_list_activity);
	sortLabel = (TextView) findViewById(R.id.textSortBtnTV);
	subjectIcon = (TextView) findViewById(R.id.iconSubjectITV);
	inputMethodManager = (InputMethodManager)
		getSystemService(Context.INPUT_METHOD_SERVICE);
	greyColor = getResources().getColor(R.color.TGLightGreyColor);
	mainColor = getResources().getColor(R.color.mainColor);
	// The same 95 is passed to sendDelayedMessage in onPostExecute when loading succeeds.
	showLoading(95);
	getTripDao();
	// AsyncTask order: onPreExecute binds views on the UI thread, doInBackground runs loadData,
	// onProgressUpdate applies each published code on the UI thread, and onPostExecute either
	// shows the filter or leaves the screen.
	new AsyncTask<Void, Object, Boolean>() {

	    // Runs on the UI thread before loadData, so every view that onProgressUpdate and
	    // onPostExecute touch is looked up here. The panels start hidden and are shown later only
	    // if the data allows it.
	    @Override
	    protected final void onPreExecute() {
		prepareViews();
		overviewLayout = findViewById(R.id.overViewSubjectLL);
		tourContainer = findViewById(R.id.tour_container_id);
		tourContainer.setVisibility(View.GONE);
		overviewLayout.setVisibility(View.GONE);
		addPoiButton = findViewById(R.id.addNewPoiBtn);
		addPoiButton.setVisibility(View.GONE);
                listView = (StickyListHeadersRecyclerGridView) findViewById(R.id.guideBrowserLV);
                listView.setBackgroundColor(getResources().getColor(R.color.light_light_gray));
		listView.setAreHeadersSticky(false);
		layoutManager = new StaggeredGridLayoutManager(getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
                layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		listView.setLayoutManager(layoutManager);
		listView.resetSelection();
		mapButton = findViewById(R.id.mapBtn);
		// Keeps an adapter that already exists, so setup never creates a second one.
		if (listAdapter == null) {
		    listAdapter = createAdapter();
		}
		// Both decorations take the adapter, so it must exist before they are added.
		final StickyHeaderDecoration decor = new StickyHeaderDecoration(listAdapter);
		listView.addItemDecoration(decor);
                int spacing = (int) getResources().getDimension(R.dimen.md_icon_margin);
                SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacing, listAdapter);
                listView.addItemDecoration(itemDecoration);
		noItemLayout = (ViewGroup) findViewById(R.id.noItemLL);
		if (noItemLayout != null) {
		    noItemLayout.setVisibility(View.GONE);
		}
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		cancelSearchButton = findViewById(R.id.cancelSearchBtn);
		displayButtonLayout = findViewById(R.id.displayBtnLL);
		displayButtonLayout.setOnClickListener(AbstractGuideBrowserListActivity.this);
		sortButton = findViewById(R.id.sortBtn);
		sortButton.setOnClickListener(AbstractGuideBrowserListActivity.this);
		filterLayout = (ViewGroup) findViewById(R.id.filterLL);
		filterLayout.setVisibility(View.GONE);

		ViewGroup searchBtn = (ViewGroup) findViewById(R.id.searchEditBtnLL);
		StringUtils.attachClickListener(searchBtn, new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// Tapping the search area when search is already open does nothing more.
			if (!isSearchOpen) {
			    showSearch();
			}

		    }

		});
		topBanner = findViewById(R.id.TopBanner);
		findViewById(R.id.cancelSearchBtn).setOnClickListener(
			AbstractGuideBrowserListActivity.this);
		// A touch-down on the field opens search. Returning false lets the EditText still handle
		// the touch and place the cursor.
		searchEditText.setOnTouchListener(new OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    showSearch();
			}
			return false;
		    }
		});
		searchAddPoiLayout = findViewById(R.id.searchAddPoiInListLL);
		searchAddPoiLayout.setVisibility(View.GONE);
		searchAddPoiLayout.setOnClickListener(AbstractGuideBrowserListActivity.this);
		findViewById(R.id.searchAddPoiBtn).setOnClickListener(
			AbstractGuideBrowserListActivity.this);

	    }

	    // Runs on a worker thread. The Boolean it returns goes to onPostExecute.
	    @Override
	    protected final Boolean doInBackground(Void... params) {
		return loadData();
	    }

	    @Override
	    protected final void onProgressUpdate(Object... values) {
		// Drops updates that arrive after the activity starts finishing, and calls that have no
		// code.
		if (isFinishing() || values == null || values.length <= 0 || values[0] == null) {
		    return;
		}
		try {
		    // The code is parsed from its string form, so a boxed Integer from publishProgress
		    // works. Any exception in a case is swallowed by the outer catch.
		    int code = Integer.valueOf(values[0].toString());
		    switch (code) {
			// Expects the title text as the second value.
			case PROGRESS_INIT_TITLE:
			    ((TextView) findViewById(R.id.titleGuideBrowserActivity)).setText(values[1]
				    .toString());
			    break;
			// Published first by loadData, so the adapter and the search state exist before
			// PROGRESS_SHOW_DATE_MODES starts the first query through applyDateFilter.
			case PROGRESS_RESTORE_VALUES:
			    // The searchRestored flag makes the restore and the TextWatcher registration run
			    // once per activity instance, even if this code is published again.
			    if (!searchRestored) {
				searchRestored = true;
				// Restores the saved search text and the open flag. The text is cleared in
				// settings right after it is read, so a saved search is replayed only once.
				searchText = settings.getString(getMessageKey(), "");
				isSearchOpen = settings.getBoolean(getSearchOpenKey(), false);
				selectedCategories.clear();
				// Saved categories are a joined string split back into the list. An empty or
				// missing value means all categories are shown.
				AppUtils.splitToList(settings.getString(getCategoryKey(), ""), selectedCategories);
				isAllCategories = selectedCategories.isEmpty();
				settings.putString(getMessageKey(), "");
				// append runs before the watcher is added, so restoring the text does not trigger
				// a reload.
				searchEditText.append(searchText);
				final View view = findViewById(R.id.cleanITV);
				view.setOnClickListener(AbstractGuideBrowserListActivity.this);
				// Registered after the restored text is in place, so only later edits reach it.
				searchEditText.addTextChangedListener(new TextWatcher() {

				    @Override
				    public void beforeTextChanged(final CharSequence s, final int start,
						    final int count, final int after) {
				    }

				    @Override
				    public void onTextChanged(final CharSequence s, final int start,
						    final int before, final int count) {
					try {
					    // With search open, each edit stores the text and reloads. The clear icon
					    // appears only from three characters up: "ab" hides it, "abc" shows it.
					    if (isSearchOpen) {
						searchText = s.toString();
						if (searchText != null && (searchText.length() > 2)) {
						    view.setVisibility(View.VISIBLE);
						} else {
						    view.setVisibility(View.INVISIBLE);
						}
						restartLoader();
					    } else {
						// With search closed, any non-empty input opens search instead of
						// querying.
						if (s != null && s.length() > 0) {
						    showSearch();
						}
					    }
					} catch (Exception e) {
					}

				    }

				    @Override
				    public void afterTextChanged(final Editable s) {
				    }
				});
			    }
			    // The favorite load button and the bar show only for the favorites subject in
			    // favorite-list mode. The button also depends on the trip setting.
			    if (subjectId == TripDao.SUBJECT_FAVORITE && AppSession.getInstance().browserMode == BrowserMode.FAVORITE_LIST) {
				trackScreenChecked("Favorites", true);
				View view = findViewById(R.id.loadFavoriteBtn);
				view.setOnClickListener(AbstractGuideBrowserListActivity.this);
				view.setVisibility(TripSettings.getInstance(getTripDao()).favoriteButtonVisible ? View.VISIBLE : View.GONE);
				MarkerFactory.setBarVisibility(AbstractGuideBrowserListActivity.this, View.VISIBLE);
			    }
			    // Both add-to-trip modes hide the bar.
			    if (AppSession.getInstance().browserMode == BrowserMode.ADD_TO_MY_TRIP || AppSession.getInstance().browserMode == BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE) {
				MarkerFactory.setBarVisibility(AbstractGuideBrowserListActivity.this, View.GONE);
			    }
			    // Whether header rows are shown depends on isBillingRequired() and the subject id.
			    // The adapter is attached only after that is set.
			    listAdapter.setHeadersEnabled(subjectId != 900001 && isBillingRequired());
			    listView.setAdapter(listAdapter);
			    // For event subjects the sort control shows dates. applyDateFilter later puts the
			    // formatted month in this label.
			    if (useMonthFormat) {
                                subjectIcon.setText("'");
                                sortLabel.setText(R.string.Dates);
			    }
			    setupAddPoiButton(addPoiButton);
			    // When billing is required the map button is hidden. Otherwise the subclass sets
			    // it up.
			    if (isBillingRequired()) {
				mapButton.setVisibility(View.GONE);
			    } else {
				setupMapButton(mapButton);
			    }
			    break;
			// Runs after loadData has set sortMode and dateRange. Each branch ends in
			// applyDateFilter, which starts the first loader query.
			case PROGRESS_SHOW_DATE_MODES:

			    // In DATES mode the saved millis are read, with -1 when nothing was saved.
			    // getDateRange turns them, together with the current trip, into a two-element
			    // start and end array.
			    if (sortMode == DateMode.DATES) {
				final Date[] range = MtripUtils.getDateRange(
					settings.getLong(getStartDateKey(), -1L),
					settings.getLong(getEndDateKey(), -1L), dateRange);
				final Date startDate = range[0];
				final Date endDate = range[1];
				applyDateFilter(sortMode, startDate, endDate);
			    } else if (sortMode == DateMode.TRIP_DATES) {
				final Date startDate = new Date(dateRange.getStartMillis());
				final Date endDate = new Date(dateRange.getEndMillis());
				applyDateFilter(sortMode, startDate, endDate);
			    } else {
				applyDateFilter(sortMode, null, null);
			    }
			    break;
			// The flag is reset first, so closeSearch only restores the overview when this update
			// found one.
			case PROGRESS_SHOW_OVERVIEW:
			    hasOverviewSubject = false;
			    try {
				if (overviewLayout != null && !isFinishing()) {
				    // The second value must be an Object[] whose first element is Boolean true. A
				    // null, a non-Boolean or false hides the overview instead.
				    final Object[] result = (Object[]) values[1];
				    if (result != null && result[0] instanceof Boolean && (Boolean) result[0]) {
					hasOverviewSubject = true;
					overviewLayout.setVisibility(View.VISIBLE);
					overviewLayout.setOnClickListener(new OnClickListener() {
					    @Override
					    public void onClick(final View v) {
						Navigator.getInstance()
								.startWebViewWithBackground(
										AbstractGuideBrowserListActivity.this,
										getTripDao().getArticleHtml(subjectId),
										"",
										"file://" + StoragePaths.getInstance(getApplicationContext()).getActiveDataDir(getApplicationContext()) + "/files",
										Color.BLACK);

					    }
					});
				    } else {
					overviewLayout.setVisibility(View.GONE);
				    }
				}
			    } catch (Exception e) {
				overviewLayout.setVisibility(View.GONE);
			    }
			    break;
			// Expects result as an array of a Boolean flag, a photo URL and an id. The photo is
			// hidden unless the URL is non-empty, while the tour container itself follows only the
			// flag.
			case PROGRESS_CHECK_IMAGE:
			    try {
				hasPhoto = false;
				if (tourContainer != null && !isFinishing()) {
				    final Object[] result = (Object[]) values[1];
				    if (result != null && result[0] instanceof Boolean && (Boolean) result[0]) {
					hasPhoto = true;
					final View image = tourContainer.findViewById(R.id.photoIV);
					image.setVisibility(View.GONE);
					if (result[1] != null) {
					    final String url = result[1].toString();
					    if (!StringUtils.isEmpty(url)) {
						image.setVisibility(View.VISIBLE);
						// The third element is parsed as the id that loadImage uses to pick the
						// remote or the local path.
						loadImage((ImageView) image, url, Integer.valueOf(result[2].toString()));
					    }

					}
					// The tap handler opens the tour list for the current subjectId.
					tourContainer.setVisibility(View.VISIBLE);
					tourContainer.setOnClickListener(new OnClickListener() {
					    @Override
					    public void onClick(final View v) {
						Navigator.getInstance().startPassTourList(subjectId,
							AbstractGuideBrowserListActivity.this);
					    }
					});
				    } else {
					tourContainer.setVisibility(View.GONE);
				    }
				}
			    } catch (Exception e) {
				tourContainer.setVisibility(View.GONE);
			    }
			    break;
		    }
		} catch (Exception ignored) {
		}

	    }

	    // Skips everything if the activity is finishing or onPreExecute never bound the filter
	    // layout.
	    @Override
	    protected final void onPostExecute(final Boolean result) {
		if (isFinishing() || filterLayout == null) {
		    return;
		}
		// A false result from loadData means the subject could not be loaded, so the screen is
		// left through handleBack.
		if (!result) {
		    handleBack();
		} else {
		    // Tour subjects keep the filter bar hidden.
		    filterLayout.setVisibility(hidesFilter ? View.GONE : View.VISIBLE);
		    sendDelayedMessage(95);
		}
	    }

	    // Publishes codes in a fixed order: restore values, then date modes, then in GUIDE mode
	    // the image and overview codes. It checks isFinishing between steps so it stops early. Any
	    // exception returns false, which makes onPostExecute call handleBack.
	    private Boolean loadData() {
		if (isFinishing()) {
		    return false;
		}
		try {
		    loadPreferences();
		    // A missing subject id (zero or less) fails the load, except for the favorites
		    // subject, the only one loadPreferences sets allowEmpty for.
		    if (subjectId <= 0 && !allowEmpty) {
			return false;
		    }
		    // The rest of the work waits for the UI thread to restore search state and attach the
		    // adapter through this update.
		    publishProgress(PROGRESS_RESTORE_VALUES);
		    // The three start fields are copied from these trip fields exactly as assigned here.
		    // onPhotoSelected passes them to reorderVisits.
		    dateRange = tripDatabase.getCurrentTrip();
		    startMonth = dateRange.dayNumber;
		    startYear = dateRange.firstDay;
		    startDay = dateRange.tripId;
		    // The initial sort mode is decided from the subject and the saved option.
		    // PROGRESS_SHOW_DATE_MODES then applies it.
		    sortMode = MarkerFactory.createDateMode(subjectId, useMonthFormat,
				hidesFilter, dateRange,
				getOptionKey(), getTripDao());
		    getTripDao().refreshCurrentBox();
		    if (isFinishing()) {
			return false;
		    }
		    publishProgress(PROGRESS_SHOW_DATE_MODES);
		    if (isFinishing()) {
			return false;
		    }
		    // The pass-tour subclass and the non-guide modes skip the picture and overview panels
		    // entirely.
		    if (!(AbstractGuideBrowserListActivity.this instanceof GuideBrowserListPassTourActivity)) {
			if (AppSession.getInstance().browserMode == BrowserMode.GUIDE) {
			    // The picture info becomes the second progress value, read as an Object[] by the
			    // PROGRESS_CHECK_IMAGE case.
			    publishProgress(PROGRESS_CHECK_IMAGE, getTripDao().getAttractionPictureInfo(subjectId));
			    getTripDao();
			    publishProgress(PROGRESS_SHOW_OVERVIEW, null);
			}
		    }
		} catch (Exception e) {
		    return false;
		}
		return true;
	    }

	}.execute();

    }

    /**
     * Inflates the footer with no parent and lets the banner fragment bind it before wrapping it
     * in a holder.
     */
    protected final android.support.v7.widget.RecyclerView.ViewHolder createFooterViewHolder() {
	final View footer = getInflater().inflate(R.layout.preview_footer_fragment, null);
	PreviousBannerFragment.bindBanner(footer, this);
	return new StickyFooterHolder(footer);
    }

    /**
     * Re-enables the two controls that onStartLoading disables, in case the screen was left while
     * a load was running.
     */
    @Override
    protected void onResume() {
	super.onResume();
	if (sortButton != null) {
	    sortButton.setEnabled(true);
	}
	if (displayButtonLayout != null) {
	    displayButtonLayout.setEnabled(true);
	}
    }

    /**
     * Saves the first visible row so onLoadFinished can scroll back to it. A position of 0 is not
     * saved, because the list already starts at the top.
     */
    @Override
    protected void onPause() {
        if (!isPaused && listView != null && listView.getFirstVisiblePosition() > 0){
            settings.putInt(getSelectionKey(), listView.getFirstVisiblePosition());
        }
        super.onPause();
    }

    /**
     * Destroys loader 0 and releases views and cached state so nothing holds the finished
     * activity. The selected-category list is cleared before it is dropped.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	overviewLayout = null;
	tourContainer = null;
	monthFormat = null;
	sortLabel = null;
	subjectIcon = null;
	today = null;
	getSupportLoaderManager().destroyLoader(0);
	noItemLayout = null;
	if (listAdapter != null) {
	    listAdapter = null;
	}
	listAdapter = null;
	lastLocation = null;
	if (listView != null) {
	    listView = null;
	}
	addRemoveButton = null;
	sortMode = null;
	searchEditText = null;
	dateRange = null;
	addPoiButton = null;
	sortButton = null;
	searchText = null;
	if (selectedCategories != null) {
	    selectedCategories.clear();
	}
	selectedCategories = null;
	startDate = null;
	endDate = null;
	layoutInflater = null;
	if (filterLayout != null) {
	    filterLayout.removeAllViews();
	    filterLayout = null;
	}
	topBanner = null;
	displayButtonLayout = null;
	mapButton = null;
	searchAddPoiLayout = null;
	if (cachedResults != null) {
	    cachedResults.clear();
	    cachedResults = null;
	}
	inputMethodManager = null;
        layoutManager = null;
    }

    /**
     * Default single column. Subclasses may return more for the staggered grid.
     */
    protected int getColumnCount () {
        return 1;
    }

    /**
     * Stores the mode and the bounds, reloads, and saves the mode and (when both are set) the
     * bounds under per-subject keys. The label shows the month of the start date for event
     * subjects, otherwise the sort key name.
     */
    public final void applyDateFilter(final DateMode sortMode2, final Date startDate2, final Date endDate2) {
        this.sortMode = sortMode2;
        this.startDate = startDate2;
        this.endDate = endDate2;
        restartLoader();
        settings.putInt(getOptionKey(), sortMode2.value);
        if (startDate2 != null &&  endDate2 != null) {
            settings.putLong(getStartDateKey(), startDate2.getTime());
            settings.putLong(getEndDateKey(), endDate2.getTime());
        }
        if (sortLabel != null) {
            if (useMonthFormat) {
                sortLabel.setText(getMonthFormat().format(startDate2));
            } else {
                sortLabel.setText(tripDatabase.getSortKeyName(sortMode2.value));
            }
            sortLabel.requestLayout();
            sortLabel.invalidate();
        }
    }

    /**
     * Lazily builds the month formatter from the localized pattern resource. If that pattern is
     * rejected, it falls back to the fixed pattern "MMM yyyy" in the same locale.
     */
    private SimpleDateFormat getMonthFormat() {
	if (monthFormat == null) {
	    final Context context = getApplicationContext();
	    try {
		monthFormat = new SimpleDateFormat(getString(R.string.MMM_yyyy),
			AppPreferences.getLocale(context));
	    } catch (IllegalArgumentException e) {
		monthFormat = new SimpleDateFormat("MMM yyyy",
			AppPreferences.getLocale(context));
	    }
	}
	return monthFormat;
    }

    /**
     * When this returns false, loadPreferences leaves today unset.
     */
    public boolean allowsDates() {
	return true;
    }

    /**
     * After a connectivity retry, it restarts the data download with the app name, the translation
     * flag and the stored counter from AppConfig.
     */
    @Override
    protected final void onWirelessRetry() {
	super.onWirelessRetry();
	AppConfig.getInstance(getApplicationContext());
	DataInstaller.startDownload(this,
		AppConfig.getAppName(),
		AppConfig.isCategoryPoiTranslated(getApplicationContext()),
		AppConfig.getStoredCounter(getApplicationContext()));
    }

    /**
     * Runs on the loadData worker thread. It reads location, the subject id and the per-subject
     * display flags that later steps and the query depend on.
     */
    public void loadPreferences() {
	lastLocation = GeoUtils.findRecentLocation(getApplicationContext());
	new NullTarget();
	if (allowsDates()) {
	    today = Calendar.getInstance().getTime();
	}
	hasLocationAccess = TripSettings.getInstance(tripDatabase).locationAccess;
	isHardKeyboard = settings.isLargeScreen();
	// The subject id comes from the key built by getCurrentSubjectKey, which persistState writes.
	subjectId = settings.getInt(getCurrentSubjectKey());
	showExtraInfo = tripDatabase.showsRating(subjectId);
	hasDistanceInfo = tripDatabase.showsPicture(subjectId);
	useMonthFormat = tripDatabase.isEventSubject(subjectId);
	hidesFilter = tripDatabase.isTourSubject(subjectId);
	// The favorites subject is the only one where allowEmpty is set, so only it may load without a
	// positive id check passing.
	isFavoriteList = subjectId == TripDao.SUBJECT_FAVORITE;
	allowEmpty = subjectId == TripDao.SUBJECT_FAVORITE;
	tagId = settings.getInt(getTagKey());
    }

    /**
     * true saves the subject, the search-open flag and the search text, so the next visit restores
     * them in PROGRESS_RESTORE_VALUES. false removes those keys and the category key.
     */
    protected void persistState(final boolean value) {
	if (value) {
	    settings.putInt(getCurrentSubjectKey(), subjectId);
	    settings.putBoolean(getSearchOpenKey(), isSearchOpen);
	    settings.putString(getMessageKey(), searchText);
	} else {
	    // The category key includes subjectId, so this removes only the current subject's saved
	    // categories.
	    settings.removeKeys(getSearchOpenKey(), getMessageKey(), getCategoryKey(), getCurrentSubjectKey());
	}
    }

    /**
     * Ignores fixes equal to the last one. Nothing more happens while search is open, including
     * the superclass call.
     */
    @Override
    public final void onLocationChanged(final Location location) {
	if (isFinishing()) {
	    return;
	}
	// Checked before lastLocation is replaced, so the first fix can be told apart from later ones.
	final boolean firstFix = lastLocation == null;
	if (!GeoUtils.isSameFix(lastLocation, location)) {
	    lastLocation = location;
	    if (!isSearchOpen) {
		// On the first fix in distance mode the query is run again. Other fix changes only refresh
		// the adapter rows.
		if (firstFix && sortMode == DateMode.DISTANCE) {
		    restartLoader();
		} else if (listAdapter != null) {
		    listAdapter.refresh();
		}
		super.onLocationChanged(location);
	    }
	}
    }

    /**
     * These keys combine a prefix, the concrete class name and the app name, so each subclass and
     * app stores separate values. Keys that also include subjectId are kept per subject.
     */
    @Override
    public String getCurrentSubjectKey() {
	AppConfig.getInstance(getApplicationContext());
	return "KY_CURRENT_SUBJECT_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSubtitle() {
	AppConfig.getInstance(getApplicationContext());
	return "KY_MAP_MODE_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    public String getSearchOpenKey() {
	AppConfig.getInstance(getApplicationContext());
	return "is_search_open_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    public String getMessageKey() {
	AppConfig.getInstance(getApplicationContext());
	return "mess_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    public String getCategoryKey() {
	AppConfig.getInstance(getApplicationContext());
	// Per-subject key for the joined category list, written by setShowAll and read in
	// PROGRESS_RESTORE_VALUES.
	return "current_category_key_" + this.getClass().getName() + "_" + subjectId + "_"
		+ AppConfig.getAppName();
    }

    /**
     * The start and end keys hold millis and are written only when both dates are non-null.
     */
    public String getStartDateKey() {
	AppConfig.getInstance(getApplicationContext());
	return "optComp_startdate_" + this.getClass().getName() + "_" + subjectId + "_"
		+ AppConfig.getAppName();
    }

    public String getEndDateKey() {
	AppConfig.getInstance(getApplicationContext());
	return "optComp_enddate_" + this.getClass().getName() + "_" + subjectId + "_"
		+ AppConfig.getAppName();
    }

    /**
     * Holds the DateMode value that applyDateFilter and onPeriodSelected save.
     */
    public String getOptionKey() {
	AppConfig.getInstance(getApplicationContext());
	return "optComp_" + this.getClass().getName() + "_" + subjectId + "_" + AppConfig.getAppName();
    }

    public String getTagKey() {
	AppConfig.getInstance(getApplicationContext());
	return "KY_KEY_TAG_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    /**
     * Holds the scroll position saved by onPause. setShowAll and onPeriodSelected remove it, so a
     * changed filter starts at the top.
     */
    public String getSelectionKey() {
	AppConfig.getInstance(getApplicationContext());
	return "current_selection_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public String getCategory() {
	AppConfig.getInstance(getApplicationContext());
	return "id_poi_key_of_br_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public String getPositionKey() {
	AppConfig.getInstance(getApplicationContext());
	return "CURRENT_POSITION_POI_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
	AppConfig.getInstance(getApplicationContext());
	return "KY_HAS_VIEW_PAGER_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    /**
     * Called at most once per instance from onPreExecute, and only while listAdapter is null.
     */
    abstract StickyCursorAdapter createAdapter();

    abstract void setupAddPoiButton(View view);

    abstract void setupMapButton(View view);

    /**
     * Caches the inflater service. onDestroy clears the cache.
     */
    public final LayoutInflater getInflater() {
	if (layoutInflater == null) {
	    layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	return layoutInflater;
    }

    /**
     * Always uses loader id 0, the same id onDestroy destroys, so every call replaces the running
     * query.
     */
    protected final void restartLoader() {
	getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Request code 89 is the one onClick passes when it sends a logged-out user to join. A
     * successful return while logged in loads favorites.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	if (requestCode == 89 && resultCode == RESULT_OK && FacebookLoginTask.isLoggedIn(getApplicationContext()) ) {
	    new GuideFavoritesTask(this).execute();
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the closed-for-this-period confirmation item acts here. A successful reorder marks the
     * button not added, and the list reloads either way.
     */
    @Override
    public void onPhotoSelected(final int itemId, final String reference) {
	super.onPhotoSelected(itemId, reference);
	if (itemId == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
	    if (getTripDao().reorderVisits(periodIndex, startMonth, startYear, startDay, this)) {
                addRemoveButton.setAdded(false);
	    }
	    restartLoader();
	}
    }

    /**
     * In favorites with favoritesOnly set, a tap only clears the selection and refreshes.
     * Otherwise the search state and the tapped item are saved before the subclass loads it.
     */
    protected final void openSubject(final int id, final int position) {
        if (subjectId == TripDao.SUBJECT_FAVORITE && favoritesOnly) {
	    if (selectedPosition != -1) {
		selectedPosition = -1;
	    }
	    listAdapter.refresh();
	} else {
            if (uiComponent != null) {
                uiComponent.itemClicked = true;
            }
            // Saving state first lets the list restore search and subject when the user comes
            // back.
            persistState(true);
	    // Accommodation mode skips writing the map-mode, item, position and view-pager keys.
	    if (AppSession.getInstance().browserMode != BrowserMode.ACCOMODATION_GENIUS) {
		settings.putBoolean(getSubtitle(), false);
		settings.putInt(getCategory(), id);
                settings.putInt(getPositionKey(), position);
		settings.putBoolean(getHint(), true);
	    }
	    loadSubjectItems(id);
	}
    }

    @Override
    public boolean hasOfflineMode() {
	return true;
    }

    /**
     * A positive poiId loads the photo from a remote URL built from the id and the encoded photo
     * name, with the current pictures directory for storage. Otherwise it goes through the
     * settings-based display path.
     */
    protected final void loadImage(final ImageView itemPhoto, final String photo, final int poiId) {
	if (!isFinishing()) {
	    if (poiId > 0) {
		getUiComponent().displayWithForce(photo, "http://cdn.images.example/img/" + poiId + "/original/" + DataSyncer.urlEncode(photo),
			itemPhoto, getApplicationContext(), false, StoragePaths.getInstance(getApplicationContext())
				.getPicturesDirOfCurrent(getApplicationContext()));
	    } else {
		getUiComponent().display(photo, itemPhoto, getSettingsDao(), getApplicationContext(), false, !showSubjectImage, false);
	    }
	}
    }

    @Override
    public final ArrayList<String> getSelectedSubjects() {
	return selectedCategories;
    }

    /**
     * Clears the saved scroll position, saves the category list (removing the key when it is
     * empty), and reloads with the new flag.
     */
    @Override
    public final void setShowAll(final boolean value) {
	settings.remove(getSelectionKey());
	this.isAllCategories = value;
	if (selectedCategories.isEmpty()) {
	    settings.remove(getCategoryKey());
	} else {
	    settings.putString(getCategoryKey(), AppUtils.joinList(selectedCategories));
	}
	restartLoader();
    }

    @Override
    public final boolean isShowAll() {
	return isAllCategories;
    }

    /**
     * Like applyDateFilter, but a null mode is ignored, the saved scroll position is cleared, and
     * the month label is used only when a start date exists.
     */
    @Override
    public final void onPeriodSelected(final DateMode sortMode2, final Date startDate2, final Date endDate2) {
	if (sortMode2 != null) {
	    settings.remove(getSelectionKey());
	    this.sortMode = sortMode2;
	    this.startDate = startDate2;
	    this.endDate = endDate2;
	    restartLoader();
	    settings.putInt(getOptionKey(), sortMode2.value);
	    if (startDate2 != null &&  endDate2 != null) {
		settings.putLong(getStartDateKey(), startDate2.getTime());
		settings.putLong(getEndDateKey(), endDate2.getTime());
	    }
	    if (sortLabel != null) {
		if (useMonthFormat && startDate2 != null) {
		    sortLabel.setText(getMonthFormat().format(startDate2));
		} else {
		    sortLabel.setText(tripDatabase.getSortKeyName(sortMode2.value));
		}
		sortLabel.requestLayout();
		sortLabel.invalidate();
	    }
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
	return sortMode;
    }

    @Override
    public boolean onSearchRequested() {
	showSearch();
	return false;
    }

    /**
     * Memoizes the isClosedAt result per POI id for the date in today. The returned value is that
     * stored result, and the cache lives until onDestroy.
     */
    protected final boolean isPoiOpen(final int poiId) {
	final Date current = today;
	getApplicationContext();
	final TripDao dao = getTripDao();
	// indexOfKey tells a missing key apart from a stored false, which get alone would not.
	final boolean cached = cachedResults.indexOfKey(poiId) >= 0;
	final boolean closed;
	if (cached) {
	    closed = cachedResults.get(poiId);
	} else {
	    closed = MtripUtils.isClosedAt(current, dao, poiId);
	    cachedResults.put(poiId, closed);
	}
	return closed;
    }

    /**
     * Each restart builds a new loader that reads the current field values when it runs.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
	return new CursorLoaderBase(this) {
	    @Override
	    public final Cursor loadCursor() {
		// Queries when all categories are shown, when some are selected, or when search is open.
		// Otherwise it returns null, and onLoadFinished then only re-enables the controls.
		if (isAllCategories || selectedCategories != null && !selectedCategories.isEmpty() || isSearchOpen) {
		    return createSearchBuilder().queryGuides(selectedCategories, subjectId, sortMode, startDate, endDate,
			    tripDatabase, searchText, 1, null, tagId);
		} else {
		    return null;
		}
	    }

	    // Disables sort and filter while a query runs. onLoadFinished enables them again whether
	    // or not it gets a cursor.
	    @Override
	    protected final void onStartLoading() {
		sortButton.setEnabled(false);
		displayButtonLayout.setEnabled(false);
		super.onStartLoading();
	    }

	    @Override
	    public final Object loadInBackground() {
		return loadCursor();
	    }

	};
    }

    /**
     * Any exception from a handler is caught and ignored.
     */
    @Override
    public void onClick(final View v) {
	if (v != null) {
	    try {
		switch (v.getId()) {
		    case R.id.displayBtnLL:
			final CheckInFilterFragment displayDialog = new CheckInFilterFragment();
			final FragmentManager fm = getSupportFragmentManager();
			Bundle bundle = new Bundle();
			bundle.putInt("KY_CURRENT_SUBJECT", subjectId);
			displayDialog.setArguments(bundle);
			displayDialog.show(fm, "fragment_edit_name4");
			break;
		    case R.id.loadFavoriteBtn:
			if (FacebookLoginTask.isLoggedIn(getApplicationContext())) {
			    new GuideFavoritesTask(this).execute();
			} else {
			    // Logged-out users go to the join screen with request code 89, which
			    // onActivityResult checks.
			    Navigator.getInstance().startJoinMtrip(54, this, 89);
			}
			break;
		    case R.id.upgradeBtn:
			final Context context = getApplicationContext();
			AppConfig.getInstance(context);
			launchPurchaseFlow(AppConfig.getAppPackage(context), true);
			break;
		    // Clearing the text goes through the TextWatcher, which reloads while search is open.
		    case R.id.cleanITV:
			searchEditText.setText("");
			break;
		    // All three views open the add-point flow.
		    case R.id.searchAddPoiBtn:
		    case R.id.searchAddPoiInListLL:
		    case R.id.noResultFoundTV:
			openAddPoi();
			break;
		    case R.id.sortBtn:
			final PeriodPickerFragment sortDialog = new PeriodPickerFragment();
			final FragmentManager fm4 = getSupportFragmentManager();
			bundle = new Bundle();
			bundle.putInt("KY_CURRENT_SUBJECT", subjectId);
			sortDialog.setArguments(bundle);
			sortDialog.show(fm4, "fragment_edit_name4");
			break;
		    case R.id.cancelSearchBtn:
			closeSearch(true);
			break;

		}
	    } catch (final Exception unimportant) {
	    }
	}
    }

    /**
     * Swaps in the new cursor. It then scrolls to the position saved by onPause once and removes
     * it, so later loads start at the top.
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object object) {
        final Cursor cursor = (Cursor) object;
	if (!isFinishing()) {
	    if (cursor != null && !isFinishing() && listView != null) {
		listAdapter.swapCursor(cursor);
                if (settings.getInt(getSelectionKey()) > 0 && cursor.getCount() > 0) {
                    listView.scrollToPositionSafe(settings.getInt(getSelectionKey()));
                    settings.remove(getSelectionKey());
                } else {
                    listView.resetSelection();
                }
		if (!isFinishing()) {
		    sortButton.setEnabled(true);
		    displayButtonLayout.setEnabled(true);
		}
		// The add-point suggestion appears only during a search with text that returns no rows,
		// and never for favorites.
		if (searchAddPoiLayout != null && isSearchOpen) {
                    if (subjectId != TripDao.SUBJECT_FAVORITE && searchText.length() > 0  && listAdapter.getCount() <= 0) {
                        searchAddPoiLayout.setVisibility(View.VISIBLE);
                    } else {
                        searchAddPoiLayout.setVisibility(View.GONE);
                    }
                } else if (searchAddPoiLayout != null) {
                    searchAddPoiLayout.setVisibility(View.GONE);
		}
                // The empty-state layout is used only for an empty favorites list.
                if (noItemLayout != null && subjectId == TripDao.SUBJECT_FAVORITE && cursor.getCount() <= 0) {
		    noItemLayout.setVisibility(View.VISIBLE);
		} else if (noItemLayout != null) {
		    noItemLayout.setVisibility(View.GONE);
                }
                // The first completed load syncs the search views with the restored isSearchOpen.
                // closeSearch(false) does not reload again.
                if (isFirstLoad) {
		    isFirstLoad = false;
		    if (isSearchOpen) {
			showSearch();
		    } else {
			closeSearch(false);
		    }
		}
	    } else {
		// A null cursor from the loader leaves the list as it was and only re-enables the
		// controls.
		if (!isFinishing()) {
		    sortButton.setEnabled(true);
		    displayButtonLayout.setEnabled(true);
		}
	    }
	}
    }

    /**
     * Detaches the old cursor when the loader is reset.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
	if (!isFinishing()) {
	    listAdapter.swapCursor(null);
	}
    }

    /**
     * Hides the panels and banner and focuses the field. isSearchOpen then turns edits into
     * queries in the TextWatcher.
     */
    protected final void showSearch() {
	tourContainer.setVisibility(View.GONE);
	overviewLayout.setVisibility(View.GONE);
	filterLayout.setVisibility(View.GONE);
	cancelSearchButton.setVisibility(View.VISIBLE);
	topBanner.setVisibility(View.GONE);
	searchEditText.requestFocusFromTouch();
	searchEditText.requestFocus();
	isSearchOpen = true;
    }

    /**
     * Restores the panels from hasPhoto and hasOverviewSubject and forgets the search. value asks
     * for an explicit reload.
     */
    protected final void closeSearch(final boolean value) {
	tourContainer.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
	overviewLayout.setVisibility(hasOverviewSubject ? View.VISIBLE : View.GONE);
	topBanner.setVisibility(View.VISIBLE);
	if (!hidesFilter) {
	    filterLayout.setVisibility(View.VISIBLE);
	}
	cancelSearchButton.setVisibility(View.GONE);
	// Removes the saved open flag, so a later restore starts with search closed.
	settings.remove(getSearchOpenKey());
	searchText = "";
	// isSearchOpen is still true here, so once the TextWatcher is registered it treats this
	// clearing as a search edit and reloads.
	searchEditText.setText("");
	// The soft keyboard is hidden only when settings did not report a large screen.
	if (!isHardKeyboard) {
	    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
	searchEditText.clearFocus();
	findViewById(android.R.id.content).requestFocus();
	if (value) {
	    restartLoader();
	}
	isSearchOpen = false;
    }

    protected final void reload() {
	restartLoader();
    }

    protected ViewGroup filterLayout;
    protected EditText searchEditText;
    protected View cancelSearchButton;
    protected View displayButtonLayout;
    protected View sortButton;
    protected View addPoiButton;
    protected int subjectId;
    protected boolean allowEmpty;
    protected int tagId;
    protected boolean useMonthFormat;

    InputMethodManager inputMethodManager;

    protected int mainColor;
    protected int greyColor;
    protected LayoutInflater layoutInflater;

    protected StickyListHeadersRecyclerGridView listView;


    /**
     * -1 means no selection. openSubject resets it in favorites-only mode.
     */
    protected int selectedPosition;

    protected int periodIndex;
    protected boolean favoritesOnly;

    protected boolean isFavoriteList;
    protected boolean isHardKeyboard;
    public StickyCursorAdapter listAdapter;
    protected View topBanner;

    protected int startMonth;
    protected int startYear;
    protected int startDay;
    protected boolean hasDistanceInfo;

    protected boolean hasLocationAccess;

    protected boolean hidesFilter;

    protected boolean isPaused = false;

    protected AddRemoveButtonTextView addRemoveButton;

    View overviewLayout;
    protected boolean hasOverviewSubject;

    View tourContainer;
    protected boolean hasPhoto;

    protected boolean isSearchOpen = false;

    /**
     * Cleared on the first finished load, so the search views are synced only once.
     */
    protected boolean isFirstLoad = true;
    protected ArrayList<String> selectedCategories = new ArrayList<String>();
    boolean isAllCategories = true;
    protected boolean showExtraInfo;

    protected Location lastLocation;

    /**
     * Per-POI cache of isPoiOpen results, keyed by POI id.
     */
    private SparseBooleanArray cachedResults = new SparseBooleanArray();
    protected DateMode sortMode;
    protected String searchText;
    protected Date today;
    /**
     * Makes PROGRESS_RESTORE_VALUES restore search and add the watcher only once.
     */
    boolean searchRestored = false;

}
