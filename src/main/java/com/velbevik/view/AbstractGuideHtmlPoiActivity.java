/*
 * Shows a swipeable pager of points of interest loaded from a database query, with toolbar buttons
 * whose colors fade as the content scrolls vertically. Setup reads theme colors into RGB parts and
 * wires the buttons. It then starts a background task that resolves the selected subject, a date
 * sort mode and a date range from stored settings before querying the data provider; the resulting
 * cursor feeds the pager adapter, which reopens at the stored position. When a swipe settles, the
 * page's id and position are written back to settings. Location, zoom, share and activity-result
 * events go to the fragment at the pager's current item, and most settings keys combine the
 * subject class name with the app name.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.GuideQuery;
import com.velbevik.enums.DateMode;
import com.velbevik.enums.MapMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.state.ActivityState;
import com.velbevik.state.BrowserState;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.PageSelectListener;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

import java.util.Date;
import java.util.ArrayList;

public abstract class AbstractGuideHtmlPoiActivity extends AbstractCompassActivity
		implements View.OnClickListener, PageSelectListener, MapStateCallback {

	/**
	 * A value of -1 means no subject is chosen; initSelection then reads it from settings, and if
	 * it is still -1 it clears this subject's state and returns to the guide.
	 */
	protected int selectedId = -1;
	TextView shareButton;
	private TextView backButton;
	private TextView postcardButton;
	private View bannerView;
	/**
	 * RGB parts of theme colors, split out once in initServices so updateToolbarAlpha can rebuild
	 * each color with a new alpha on every scroll.
	 */
	private int topBarRed, topBarGreen, topBarBlue, bottomBarRed,
			bottomBarGreen, bottomBarBlue, pressedTextColor, lightGreyColor,
			shadowRed, shadowGreen, shadowBlue;
	/**
	 * Loaded lazily by getDateSelection and cached until replaced by setDateSelection or cleared
	 * in onDestroy.
	 */
	private Trip dateSelection;

	protected Location lastLocation;
	ViewPager pager;
	PoiFragmentPagerAdapter pagerAdapter;
	boolean datesEnabled;
	/**
	 * selectedPage is the page restored in loadPager; currentPage follows the swipe in
	 * onPageScrolled and is read when the pager goes idle.
	 */
	int selectedPage, currentPage;
	/**
	 * Starts true so prepareShareBundle, setLevel and isActive leave the fragments alone until
	 * loadPager has installed the adapter.
	 */
	boolean pagerBusy = true;
	/**
	 * State order is pressed, disabled, default; each color array passed with it must use the same
	 * order.
	 */
	int[][] colorStates = new int[][] {
			new int[] { android.R.attr.state_pressed }, // Pressed
			new int[] { -android.R.attr.state_enabled }, // Disabled
			new int[] {} // Default
	};
	View waitingView;
	private String keyPrefix = "optComp";

	@Override
	public void onClick(final View v) {
		// An exception here, such as getCurrentFragment running before the adapter exists, falls
		// back to opening the guide.
		try {
			if (!isFinishing()) {
				switch (v.getId()) {
				case R.id.shareBtn2:
					final Navigator n = Navigator.getInstance();
					n.startAlbumShare(this, false, false);
					break;
				case R.id.postcardBtn2:
					final PointOfInterest poi = getCurrentFragment().getGuide();
					if (poi != null) {
						Navigator.getInstance().startPostCard(poi.dbId, this,
								BrowserState.getInstance().action, getClass(),
								getIntent());
					}
					break;
				}
			}
		} catch (final Exception e) {
			Navigator.getInstance().startGuide((Context) this);
		}
	}

	/**
	 * Synchronized on the activity; throws if called before loadPager has created pagerAdapter.
	 */
	public synchronized final MapViewCallback getCurrentFragment() {
		return getFragment(pager.getCurrentItem());
	}

	public synchronized final MapViewCallback getFragment(final int pos) {
		return (MapViewCallback) pagerAdapter.getFragmentAt(pos);
	}

	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		Class<? extends AbstractGuideHtmlPoiActivity> activState = getClass();
		ActivityState.getInstance().activityClass = activState;
		setContentView(R.layout.guide_html_poi_pager_activity);

		bannerView = findViewById(R.id.bannerPoiViewFL);
		bannerView.setBackgroundColor(Color.TRANSPARENT);
		final int appcolor = getResources().getColor(R.color.TGTopBarBkgColor);
		// The alpha byte is dropped; for example 0xFF336699 gives red 0x33, green 0x66 and blue
		// 0x99.
		topBarRed = 0xff & (appcolor >> 16);
		topBarGreen = 0xff & (appcolor >> 8);
		topBarBlue = 0xff & (appcolor >> 0);
		final int shadow = getResources().getColor(
				R.color.darkGreyColor_shadow);
		shadowRed = 0xff & (shadow >> 16);
		shadowGreen = 0xff & (shadow >> 8);
		shadowBlue = 0xff & (shadow >> 0);
		final int apptcolor = getResources().getColor(
				R.color.bottomBarTextIconColor);
		bottomBarRed = 0xff & (apptcolor >> 16);
		bottomBarGreen = 0xff & (apptcolor >> 8);
		bottomBarBlue = 0xff & (apptcolor >> 0);
		pressedTextColor = getResources().getColor(
				R.color.bottomBarTextIconColor_pressed);
		lightGreyColor = getResources().getColor(R.color.ultraLightGreyColor);
		waitingView = findViewById(R.id.waitingV);
		// Stays visible until loadPager runs or the load task gets a null cursor.
		if (waitingView != null) {
			waitingView.setVisibility(View.VISIBLE);
		}
		getTripDao();
		pager = (ViewPager) findViewById(R.id.pager);
		shareButton = (TextView) findViewById(R.id.shareBtn2);
		shareButton.setOnClickListener(this);
		postcardButton = (TextView) findViewById(R.id.postcardBtn2);
		final Fragment fb = getSupportFragmentManager().findFragmentById(
				R.id.backBtnFragment);
		backButton = (TextView) fb.getView();

		int alpha;
		// 127 is about half opacity, the starting shade behind the three buttons before any scroll
		// update.
		alpha = Math.abs(127);
		shareButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen,
				shadowBlue));
		postcardButton.setBackgroundColor(Color.argb(alpha, shadowRed,
				shadowGreen, shadowBlue));
		backButton.setBackgroundColor(Color.argb(alpha, shadowRed, shadowGreen,
				shadowBlue));

		// -1 is 0xFFFFFFFF, opaque white, for the default state.
		final ColorStateList colors = new ColorStateList(colorStates,
				new int[] { pressedTextColor, lightGreyColor, -1 });
		shareButton.setTextColor(colors);
		postcardButton.setTextColor(colors);
		backButton.setTextColor(colors);
		postcardButton.setOnClickListener(this);

		final AsyncTask<Void, Void, Cursor> loadTask = new AsyncTask<Void, Void, Cursor>() {
			@Override
			protected final Cursor doInBackground(final Void... params) {
				return loadPois();
			}

			@Override
			protected final void onPostExecute(final Cursor c) {
				final boolean isFinishing = isFinishing();
				// Exceptions from loadPager are swallowed, so a failed load can leave the waiting
				// view showing.
				try {
					if (!isFinishing) {
						// A null cursor covers a failed query, an activity that was finishing, or
						// a thrown exception; only the spinner is hidden.
						if (c == null) {
							if (waitingView != null) {
								waitingView.setVisibility(View.GONE);
							}
						} else {
							loadPager(c);
						}
					}
				} catch (final Exception e) {
				}
			}

			// Runs off the UI thread; any exception yields a null cursor instead of a crash.
			private Cursor loadPois() {
				Cursor cursor = null;
				new NullTarget();
				try {
					// Must run first: it sets selectedId and datesEnabled, and getPrefKey and the
					// date keys below embed selectedId.
					initSelection();
					final Trip dateSelection = getDateSelection();
					DateMode sortMode;
					try {
						// The computed mode is only the default; a mode stored under getPrefKey
						// overrides it.
						DateMode newValue = resolveDateMode(dateSelection.hasDateRange());
						sortMode = DateMode.fromKey(settings.getString(
								getPrefKey(), newValue.key));
						// Trip dates need a trip with a date range, so without one the mode drops
						// to plain dates.
						if (sortMode == DateMode.TRIP_DATES && !dateSelection.hasDateRange()) {
							sortMode = DateMode.DATES;
						}
					} catch (final IllegalArgumentException e) {
						// An IllegalArgumentException while resolving the mode picks dates for
						// event subjects and the app default otherwise.
						if (datesEnabled) {
							sortMode = DateMode.DATES;
						} else {
							sortMode = MtripUtils.getDefaultSortMode();
						}
					}
					Date startDate, endDate;
					if (sortMode == DateMode.DATES) {
						// Stored bounds default to -1 when absent and are combined with the trip
						// selection by getDateRange.
						final long minLong = settings.getLong(
								getStartDateKey(), -1);
						final long maxLong = settings.getLong(getEndDateKey(),
								-1);
						final Date[] creationDateRange = MtripUtils.getDateRange(minLong,
								maxLong, dateSelection);
						startDate = creationDateRange[0];
						endDate = creationDateRange[1];
					} else if (sortMode == DateMode.TRIP_DATES) {
						startDate = new Date(dateSelection.getStartMillis());
						endDate = new Date(dateSelection.getEndMillis());
					} else {
						// Other modes query with no date bounds.
						startDate = null;
						endDate = null;
					}
					// Checked again because the work above may outlast the activity.
					if (isFinishing()) {
						cursor = null;
					} else {
						final GuideQuery data = getDataProvider();
						// The stored category string is split into a list; with nothing stored the
						// default is an empty string.
						final ArrayList<String> cats = AppUtils.splitToList(settings
								.getString(getCategoryKey(), ""), null);
						// The tag filter defaults to -1 when no tag is stored.
						cursor = data.queryGuides(cats, selectedId, sortMode, startDate,
								endDate, tripDatabase, settings
										.getString(getMessageKey(), ""),
								dateSelection.dayNumber, getFilterArgument(),
								settings.getInt(getTagKey(), -1));
					}
				} catch (final Exception e) {
				}
				return cursor;
			}

			@Override
			protected final void onPreExecute() {
				if (waitingView != null) {
					waitingView.setVisibility(View.VISIBLE);
				}
			}
		};

		loadTask.execute();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public final void onPageScrolled(final int position,
					final float positionOffset, final int positionOffsetPixels) {
				// Both branches do the same thing: the next page counts as current once the offset
				// passes 0.05. For example, position 2 at offset 0.3 sets currentPage to 3, while
				// offset 0.02 keeps it at 2.
				if (position == selectedPage) {
					if (positionOffset > 0.05) {
						if (position + 1 != currentPage) {
							currentPage = position + 1;
						}
					} else {
						if (position != currentPage) {
							currentPage = position;
						}
					}
				} else {
					if (positionOffset > 0.05) {
						if (position + 1 != currentPage) {
							currentPage = position + 1;
						}
					} else {
						if (position != currentPage) {
							currentPage = position;
						}
					}
				}
			}

			@Override
			public final void onPageSelected(final int position) {
				MapViewCallback fragment = getFragment(position);
				// The share button is shown only for guides with a positive poiId.
				if (fragment != null && shareButton != null) {
					PointOfInterest guide = fragment.getGuide();
					if (guide != null) {
						shareButton
								.setVisibility(guide.poiId > 0 ? View.VISIBLE
										: View.GONE);
					}
				}
				// Refreshes toolbar colors from the pager's vertical scrollbar position, clamped
				// to zero or more.
				updateToolbarAlpha(Math.max(0, pager.getVerticalScrollbarPosition()));
				pager.forceLayout();
				pager.postInvalidate();
			}

			@Override
			public final void onPageScrollStateChanged(final int state) {
				// Nothing is persisted while dragging or settling, only once the state returns to
				// idle.
				pagerBusy = state != ViewPager.SCROLL_STATE_IDLE;
				if (!pagerBusy) {
					// remember the settled page and track its screen view
					int position = currentPage;
					Cursor c = pagerAdapter.getCursor();
					// Column 0 is read as the poi id; it and the page index are stored so a later
					// loadPager reopens the same page.
					c.moveToPosition(position);
					int poi = c.getInt(0);
					settings.putInt(getCategory(), poi);
					settings.putInt(getPositionKey(), position);
					try {
						// Screen views are tracked only for positive poi ids whose ZA_ZIDMTRIP
						// column is positive; a missing column or lookup failure is ignored by the
						// catch.
						if (poi > 0) {
							int idx = c.getColumnIndex("ZA_ZIDMTRIP");
							if (c.getInt(idx) > 0) {
								final TripDao dao = tripDatabase;
								getApplicationContext();
								// The tag is built as guide title, then Poi_View, subject,
								// category and attraction name, each separated by a slash.
								String tag = dao.getGuideTitle(false) + "/Poi_View/"
										+ tripDatabase.getSubjectName(poi)
										+ "/"
										+ tripDatabase.getCategoryName(tripDatabase
												.getAttractionCategory(poi))
										+ "/" + tripDatabase.getAttractionName(poi);
								trackScreenView(tag);
								tag = "/Poi_View/" + tripDatabase.getSubjectName(poi);
								trackScreenChecked(tag, true);
							}
						}
					} catch (final Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Runs on the UI thread from onPostExecute; the adapter takes over the cursor and the pager
	 * reopens at the stored position.
	 */
	private void loadPager(final Cursor tdao) {
		final int lastPosition = getSettings().getInt(getPositionKey());
		pagerAdapter = new PoiFragmentPagerAdapter(getSupportFragmentManager(),
				tdao);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(lastPosition);
		selectedPage = lastPosition;
		currentPage = lastPosition;
		if (waitingView != null) {
			waitingView.setVisibility(View.GONE);
		}
		// From here on, fragment-forwarding calls gated on pagerBusy are allowed.
		pagerBusy = false;
		// Pushes a recent fix to the newly current fragment so it can show distances right away.
		onLocationChanged(GeoUtils.findRecentLocation(getApplicationContext()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the adapter the field holds and whatever adapter the pager still holds, then
		// drops view and state references.
		if (pagerAdapter != null) {
			pagerAdapter.close();
			pagerAdapter = null;
		}
		if (pager != null) {
			final PoiFragmentPagerAdapter currentAdapter = (PoiFragmentPagerAdapter) pager.getAdapter();
			if (currentAdapter != null) {
				currentAdapter.close();
			}
		}
		pager = null;
		keyPrefix = null;
		lastLocation = null;
		dateSelection = null;
		waitingView = null;
		shareButton = null;
		backButton = null;
		postcardButton = null;
		bannerView = null;
		colorStates = null;
	}

	@Override
	public final boolean isFacebookEnabled() {
		return true;
	}

	@Override
	public final void onLocationChanged(final Location location) {
		super.onLocationChanged(location);
		// Only a fix that isSameFix reports as different is stored and forwarded.
		if (!GeoUtils.isSameFix(lastLocation, location)) {
			lastLocation = location;
			try {
				// Skips forwarding before the adapter is loaded or when the query returned no
				// rows.
				if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
					MapViewCallback fragment = getCurrentFragment();
					if (fragment != null) {
						fragment.onLocationChanged(location, false);
					}
				}
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Subclasses may return an extra argument passed through to queryGuides; the default is none.
	 */
	protected Object getFilterArgument() {
		return null;
	}

	/**
	 * Supplies the query that builds the pager's cursor.
	 */
	public abstract GuideQuery getDataProvider();

	/**
	 * Its class name is part of every settings key built below.
	 */
	protected abstract Class<?> getSubjectClass();

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the spinner when the activity stops so it does not linger if a load is still
		// pending.
		if (waitingView != null) {
			waitingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onWirelessRetry() {
		super.onWirelessRetry();
		// AppConfig is set up before its static app name is read for the download.
		AppConfig.getInstance(getApplicationContext());
		DataInstaller.startDownload(this, AppConfig.getAppName(),
				AppConfig.isCategoryPoiTranslated(getApplicationContext()),
				AppConfig.getStoredCounter(getApplicationContext()));
	}

	public final Trip getDateSelection() {
		// The active trip is loaded once; the flag passed is the inverse of the trip settings'
		// useDateRange.
		if (dateSelection == null) {
			final TripSettings load = TripSettings.getInstance(tripDatabase);
			dateSelection = tripDatabase.loadActiveTrip(!load.useDateRange);
		}
		return dateSelection;
	}

	public final void setDateSelection(final Trip dateSelection) {
		this.dateSelection = dateSelection;
	}

	protected void initSelection() {
		final Context applicationContext = getApplicationContext();
		// Fills lastLocation from a recent fix if no location update has arrived yet.
		if (lastLocation == null) {
			lastLocation = GeoUtils.findRecentLocation(applicationContext);
		}
		try {
			if (selectedId == -1) {
				selectedId = settings.getInt(getSubjectKey());
			}
			if (selectedId == -1) {
				// This subject's stored state keys, including map mode, search, position, poi id
				// and selection, plus the detail-view flag.
				final String[] keys = new String[] { getSubjectKey(), getSubtitle(),
						getSearchOpenKey(), getMessageKey(), getSubjectKey(),
						getHint(), getPositionKey(), getCategory(),
						getSelectionKey(), "KY_IS_DETAIL_VIEW_OPEN" };
				settings.removeKeys(keys);
				settings.clearSearchFlags();
				ActivityState.getInstance().activityClass = null;
				Navigator.getInstance().startGuide((Context) this);
			} else {
				// Event subjects enable the date-based sort modes used by resolveDateMode and
				// loadPois.
				datesEnabled = getTripDao().isEventSubject(selectedId);
			}
		} catch (final IllegalArgumentException e) {
		}
	}

	/**
	 * For example, with dates enabled a trip that has a range gives TRIP_DATES and one without
	 * gives DATES; with dates disabled the app default is used.
	 */
	private DateMode resolveDateMode(final boolean active) {
		try {
			if (datesEnabled) {
				return active ? DateMode.TRIP_DATES : DateMode.DATES;
			}
		} catch (Exception e) {
		}
		return MtripUtils.getDefaultSortMode();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Successful results for codes 81, 83 and 248 share the photo import path, 923 starts
			// a route, and every other result, including non-OK ones, goes to the current
			// fragment.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 81:
				case 83:
				case 248:
					final int poiId = settings
							.getInt("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
					// The poi id is boxed so it can travel in the task's argument list next to the
					// returned Uri.
					new PhotoImportTask(requestCode, this).execute(data
							.getData(), (Integer) poiId);
					break;
				case 923:
					if (data != null) {
						// -500 is the fallback when an extra is missing, outside any real latitude
						// or longitude, and is passed on unchanged.
						final double startLat = data.getDoubleExtra(
								"start_lat", -500);
						final double startLong = data.getDoubleExtra(
								"start_lon", -500);
						Navigator.getInstance().startTripWithProfile(
								AppPreferences.getEndPoiId(getApplicationContext()),
								new GeoPoint(startLat, startLong),
								MapMode.ROUTAGE, this);
					}
					break;
				default:
					final Fragment f = (Fragment) getCurrentFragment();
					if (f != null) {
						f.onActivityResult(requestCode, resultCode, data);
					}
					break;
				}
			} else {
				final Fragment f = (Fragment) getCurrentFragment();
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (final Exception e) {
		}
	}

	@Override
	protected final void prepareShareBundle(final int position) {
		// Skipped while a swipe is in progress or before the pager is loaded.
		if (!isFinishing() && !pagerBusy) {
			final MapViewCallback currentFragment = getCurrentFragment();
			if (currentFragment != null) {
				currentFragment.onPageSelected(position);
			}
		}
	}

	@Override
	protected final void queueShare(final int map) {
		final MapViewCallback currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.setSelectedPosition(map);
		}
	}

	@Override
	public final void setLevel(final float zoom) {
		try {
			if (!pagerBusy && pagerAdapter != null && pagerAdapter.getCount() > 0) {
				getCurrentFragment().onZoomChanged(zoom);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final boolean isActive() {
		// Reports active by default; it becomes inactive only when the pager is idle and loaded
		// and the current fragment exists and is not busy. Exceptions keep it active.
		boolean active = true;
		try {
			if (!pagerBusy && !isFinishing() && pagerAdapter != null && pagerAdapter.getCount() > 0) {
				final MapViewCallback fragment = getCurrentFragment();
				if (fragment != null && !fragment.isBusy()) {
					active = false;
				}
			}
		} catch (Exception e) {
		}
		return active;
	}

	@Override
	protected void handleBack() {
		// Clears the poi id kept for photo imports so a later result cannot attach to this page.
		if (settings != null) {
			settings.remove("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
		}
		ActivityState.getInstance().activityClass = null;
	}

	@Override
	public final void onLoadingStarted(final int image) {
		// No guard: this throws if the pager has not been loaded yet.
		getCurrentFragment().setMode(image);
	}

	@Override
	public final void onLoadingFinished(final Integer poi, final Integer r,
			final String message) {
		// The update is posted to the UI thread because this callback may arrive from a background
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getCurrentFragment().onItemSelected(poi, r, message);
			}
		});
	}

	final boolean isMapMode() {
		// The map-mode flag is stored under the getSubtitle key and defaults to false.
		return settings.getBoolean(getSubtitle(), false);
	}

	@Override
	public String getSubjectKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		// Keys follow prefix, subject class name, underscore, app name; for subject class a.B and
		// app name X this gives KY_CURRENT_SUBJECT_a.B_X.
		return "KY_CURRENT_SUBJECT_" + name + '_' + AppConfig.getAppName();
	}

	@Override
	public String getSubtitle() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_MAP_MODE_" + name + '_' + AppConfig.getAppName();
	}

	public String getSearchOpenKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "is_search_open_" + name + '_' + AppConfig.getAppName();
	}

	public String getMessageKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "mess_" + name + '_' + AppConfig.getAppName();
	}

	public String getStartDateKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		// Date keys also embed selectedId, so each selected subject keeps its own range.
		return keyPrefix + "_startdate_" + name + '_'
				+ selectedId + '_' + AppConfig.getAppName();
	}

	public String getEndDateKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return keyPrefix + "_enddate_" + name + '_'
				+ selectedId + '_' + AppConfig.getAppName();
	}

	public String getPrefKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		// Key under which loadPois looks up the stored sort mode for this subject and selection.
		return keyPrefix + '_' + name + '_'
				+ selectedId + '_' + AppConfig.getAppName();
	}

	public String getCategoryKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		// Categories are stored per selectedId, unlike the position and poi-id keys.
		return "current_category_key_" + name + '_' + selectedId + '_'
				+ AppConfig.getAppName();
	}

	public String getSelectionKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "current_selection_" + name + '_' + AppConfig.getAppName();
	}

	@Override
	public String getCategory() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "id_poi_key_of_br_" + name + '_' + AppConfig.getAppName();
	}

	@Override
	public String getPositionKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + '_' + AppConfig.getAppName();
	}

	@Override
	public String getHint() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + name + '_' + AppConfig.getAppName();
	}

	public String getTagKey() {
		String name = getSubjectClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_KEY_TAG_" + name + '_' + AppConfig.getAppName();
	}

	/**
	 * Updates the toolbar for the given vertical scroll position.
	 */
	@Override
	public final void onPageSelected(final int currentVerticalScroll) {
		// This is the page-select listener callback, separate from the ViewPager one; its argument
		// is a vertical scroll offset, not a page index.
		updateToolbarAlpha(currentVerticalScroll);
	}

	/**
	 * Fades the banner in and the button shading and text out as scrollY grows. With a 50-pixel
	 * button, visLimit is 200; scrollY 0 gives banner alpha 0, shading 102 and white text at 102.
	 * scrollY 100 gives banner alpha 127, shading 0 and bottom-bar-colored text at the floor of
	 * 30.
	 */
	final void updateToolbarAlpha(final int scrollY) {
		if (!isFinishing() && shareButton != null && postcardButton != null
				&& backButton != null && colorStates != null
				&& bannerView != null) {
			// Full banner opacity is reached after scrolling four button heights.
			final int visLimit = 4 * postcardButton.getHeight();
			final int fbShadowAlphaCalc = (int) ((float) Math.min(scrollY,
					visLimit)
					/ visLimit * 255);
			final int fbShadowAlpha = Math.max(0, Math.min(255,
					fbShadowAlphaCalc));
			int mapAlpha = 0;
			// Scroll is clamped to at least 60 and at most half of visLimit, then scaled to a 0 to
			// 1 fraction.
			final float alpha = ((float) Math.min(Math.max(scrollY, 60),
					visLimit / 2))
					/ (visLimit / 2);
			final int mapAlphaCalc = 255
					- (int) (alpha * 255);
			// Button shading is capped at 127, the same half opacity used before any scroll.
			mapAlpha = Math.max(0,
					Math.min(127, mapAlphaCalc));
			final int textAlpha = Math.max(0, Math.min(255, mapAlphaCalc));
			bannerView
					.setBackgroundColor(Color.argb(fbShadowAlpha, topBarRed,
							topBarGreen, topBarBlue));
			ColorStateList colors;
			// Below half banner opacity the text stays white, at least 35 alpha; above it the text
			// switches to the bottom-bar color.
			if (fbShadowAlpha < 127) {
				// white text while the banner is still mostly transparent
				colors = new ColorStateList(colorStates, new int[] {
						pressedTextColor, lightGreyColor,
						Color.argb(Math.max(35, textAlpha), 255, 255, 255) });
			} else {
				// Measured from the remaining distance to visLimit, so the text alpha climbs as
				// the banner approaches full opacity.
				final int alphaCalc = (int) ((float) Math.min(
						Math.max(visLimit - scrollY, 60), visLimit / 2)
						/ (visLimit / 2) * 255);
				final int alphaValue = 255
						- Math.max(0, Math.min(255, alphaCalc));
				colors = new ColorStateList(colorStates, new int[] {
						pressedTextColor, lightGreyColor,
						Color.argb(Math.max(30, alphaValue), bottomBarRed,
								bottomBarGreen, bottomBarBlue) });
			}

			shareButton.setTextColor(colors);
			postcardButton.setTextColor(colors);
			backButton.setTextColor(colors);
			shareButton.setBackgroundColor(Color.argb(mapAlpha, shadowRed,
					shadowGreen, shadowBlue));
			postcardButton.setBackgroundColor(Color.argb(mapAlpha, shadowRed,
					shadowGreen, shadowBlue));
			backButton.setBackgroundColor(Color.argb(mapAlpha, shadowRed,
					shadowGreen, shadowBlue));
		}
	}
}
