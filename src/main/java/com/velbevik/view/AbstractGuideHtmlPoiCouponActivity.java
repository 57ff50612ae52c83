/*
 * Shows coupon detail pages in a swipeable pager backed by a database cursor. initServices sets
 * the layout and shows the waiting view, then a background task resolves the date mode and date
 * range from stored settings and the active trip and runs the subclass's GuideQuery. Back on the
 * UI thread, the cursor is wrapped in a DetailFragmentPagerAdapter, the saved page is restored and
 * isLoading is cleared. The page listener tracks currentPage while scrolling and, once idle,
 * stores the item id and position. Location and activity results are passed to the current
 * fragment, and preference keys are built from the subclass's activity class and the app name.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.DataInstaller;
import com.velbevik.data.GuideQuery;
import com.velbevik.enums.DateMode;
import com.velbevik.model.Trip;
import com.velbevik.state.ActivityState;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Date;

/**
 *
 * Base class for coupon guides
 *
 */
public abstract class AbstractGuideHtmlPoiCouponActivity extends AbstractCompassActivity implements
		View.OnClickListener, LocalizedLabels {

	/**
	 * Holds -1 until initPreferences reads the subject from settings. It is part of the date, mode
	 * and category keys, so a key built before then contains "_-1_".
	 */
	protected int savedPosition = -1;

	/**
	 * Prefix of the date-mode and date-range keys; set to null in onDestroy.
	 */
	private String keyPrefix = "optComp";

	ViewPager viewPager;

	DetailFragmentPagerAdapter pagerAdapter;

	/**
	 * Page restored when the cursor loaded; onPageScrolled compares positions against it.
	 */
	int initialPosition;

	/**
	 * Page treated as current; updated while scrolling and saved to settings once the pager is
	 * idle.
	 */
	int currentPage;

	protected Location location;

	// true until the pager is loaded and idle
	boolean isLoading = true;

	View shareButton;

	/**
	 * Active trip, loaded once by getTripSettings and cached until onDestroy.
	 */
	private Trip searchCriteria;

	/**
	 * True when the saved subject is an event, as set in initPreferences; it decides which date
	 * modes apply.
	 */
	boolean hasTripDates;

	View waitingView;


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.shareBtn2:
			Navigator.getInstance().startAlbumShare(this, false, false);
			break;

		default:
			break;
		}
	}

	@Override
	protected final ImageLoader createUiComponent() {
		// Created only once; later calls return the same loader with its placeholder hidden.
		if (uiComponent == null) {
			uiComponent = new ImageLoader();
			uiComponent.setPlaceholderVisibility(View.GONE);
		}
		return uiComponent;
	}

	@Override
	protected void handleBack() {

		// Leaving the screen drops the suggested-place id and the shared current place.
		if (this.settings != null) {
			settings.remove("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
		}
		final ActivityState state = ActivityState.getInstance();
		state.currentPoi = null;
	}

	@Override
	public final void onLoadingFinished(final Integer id, final Integer icon, final String name) {
	}

	/**
	 * Does nothing
	 * @param position
	 */
	@Override
	public final void onPageChanged(int position) {
	}

	@Override
	public final boolean isFacebookEnabled() {
		return true;
	}


	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.guide_html_poi_coupon_pager_activity);

		// waiting view
		waitingView = findViewById(R.id.waitingV);
		if (waitingView != null) {
			waitingView.setVisibility(View.VISIBLE);
		}

		getTripDao();
		this.viewPager = (ViewPager) findViewById(R.id.pager);
		shareButton = findViewById(R.id.shareBtn2);
		shareButton.setOnClickListener(this);
		// loadCursor runs off the UI thread, and onPostExecute runs back on it. pagerAdapter stays
		// null until then, so code that reads it checks for null or catches the failure.
		new AsyncTask() {

			@Override
			protected final Object doInBackground(final Object[] params) {
				return loadCursor();
			}

			@Override
			protected final void onPostExecute(final Object cursor) {
				final Cursor notNullCursor = (Cursor) cursor;
				// The task can finish after the activity is closing or destroyed. In that case
				// nothing is attached, and the cursor is left alone.
				if (!isFinishing() && viewPager != null) {
					// A failed or empty query leaves the pager without an adapter and only hides
					// the waiting view.
					if (notNullCursor == null) {
						if (waitingView != null) {
							waitingView.setVisibility(View.GONE);
						}

					} else {

						// position of viewpager
						final int position = getSettings().getInt(getPositionKey());
						pagerAdapter = new DetailFragmentPagerAdapter(getSupportFragmentManager(), notNullCursor);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(position);
						initialPosition = position;
						currentPage = position;
						if (waitingView != null) {
							waitingView.setVisibility(View.GONE);
						}
						// isLoading is cleared only after the adapter and current item are set.
						// prepareShareBundle and isActive rely on this flag before they touch
						// the fragments.
						isLoading = false;
						// push the latest known location to the loaded page
						 onLocationChanged(GeoUtils.findRecentLocation(getApplicationContext()));
					}
				}
			}

			@Override
			protected final void onPreExecute() {
				if (waitingView != null) {
					waitingView.setVisibility(View.VISIBLE);
				}
			}

			/** creates the cursor */
			private Cursor loadCursor() {

				new NullTarget();
				Cursor cursor = null;
				try {

					// May clear the stored keys and start the guide when no subject has been
					// saved.
					initPreferences();

					// search criteria
					final Trip searchCriteria = getTripSettings();

					// date range search
					DateMode dateType = null;
					try {
						// Example: an event subject whose trip has a date range defaults to
						// TRIP_DATES; if the trip has no range, the default is DATES.
						final DateMode defaultMode = getDateType(searchCriteria.hasDateRange());
						// The stored mode wins over the default. An unknown stored value makes
						// fromKey throw IllegalArgumentException, which is handled below.
						dateType = DateMode.fromKey(settings.getString(getPreferenceKey(), defaultMode.key));
						// TRIP_DATES needs the trip's own start and end, so without a range the
						// stored mode falls back to DATES.
						if (dateType == DateMode.TRIP_DATES && !searchCriteria.hasDateRange()) {
							dateType = DateMode.DATES;
						}
					} catch (final IllegalArgumentException e) {
						if (hasTripDates) {
							dateType = DateMode.DATES;
						} else {
							dateType = MtripUtils.getDefaultSortMode();
						}
					}

					Date firstDate = null;
					Date lastDate = null;

					// The stored start and end millis, -1 when missing, are resolved against the
					// trip into a two-element [first, last] array. Any other mode leaves both
					// dates null.
					if (dateType == DateMode.DATES) {
						final Date[] rangeDate = MtripUtils.getDateRange(settings.getLong(getStartDateKey(), -1L),
								settings.getLong(getEndDateKey(), -1L), searchCriteria);
						firstDate = rangeDate[0];
						lastDate = rangeDate[1];

					} else if (dateType == DateMode.TRIP_DATES) {
						firstDate = new Date(searchCriteria.getStartMillis());
						lastDate = new Date(searchCriteria.getEndMillis());

					}

					// The stored category string is split into a list, and the query is filtered
					// by subject, date mode and range, stored message and trip day.
					cursor = getPoiCursorLoader().queryGuides(
							AppUtils.splitToList(
									settings.getString(getCategoryKey(), ""),
									(ArrayList) null), savedPosition,
							dateType, firstDate, lastDate, tripDatabase,
							settings.getString(getMessageKey(), ""),
							searchCriteria.dayNumber, null, -1);
				} catch (final Exception e) {
				}

				return cursor;
			}
		}.execute();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public final void onPageScrolled(final int position, final float arg1, final int arg2) {
				// A swipe offset above 0.05 already counts the next page as current. Example:
				// position 2 with offset 0.3 sets currentPage to 3, and offset 0.02 keeps it at 2.
				if (position == initialPosition) {
					if (arg1 > 0.05) {
						if (position + 1 != currentPage) {
							currentPage = position + 1;
						}
					} else {
						if (position != currentPage) {
							currentPage = position;
						}
					}
				} else {
					if (arg1 > 0.05) {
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

			public final void onPageSelected(final int position) {

				final CouponDetailFragment detail = getFragment(position);

				// The share button is left unchanged when there is no fragment for this position.
				if (detail != null && shareButton != null) {
					if (detail.poi != null) {
						// The share button is shown only when the coupon is linked to a place. Without a
						// loaded coupon, its visibility is left as it was.
						shareButton.setVisibility(detail.poi.poiId > 0 ? View.VISIBLE : View.GONE);
					}
				}

				// Requests a new layout and redraw of the pager after the selection changes.
				viewPager.forceLayout();
				viewPager.postInvalidate();

			}

			public final void onPageScrollStateChanged(final int intLoad) {

				// 0 is idle
				// 1 dragging
				// 2 settling
				isLoading = intLoad != 0;
				// Only when scrolling stops: the cursor row of currentPage gives the item id in
				// column 0. The id and page are stored so the next load reopens the same page
				// through getPositionKey.
				if (isLoading == false) {
					final Cursor cursor = pagerAdapter.getCursor();
					cursor.moveToPosition(currentPage);
					final int mtripId = cursor.getInt(0);

					settings.putInt(getCategory(), mtripId);
					settings.putInt(getPositionKey(), currentPage);
					try {
						// Screen tracking runs only for rows with a positive id and a positive
						// ZA_ZIDMTRIP value, and any lookup failure skips it silently.
						if (mtripId > 0) {
							if (cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP")) > 0) {
								final TripDao daoTrip = tripDatabase;
								getApplicationContext();
								trackScreenView(daoTrip.getGuideTitle(false) + "/Poi_View/" + tripDatabase.getSubjectName(mtripId)
										+ "/" + tripDatabase.getCategoryName(tripDatabase.getAttractionCategory(mtripId)) + "/"
										+ tripDatabase.getAttractionName(mtripId));
								trackScreenChecked("/Poi_View/" + tripDatabase.getSubjectName(mtripId), true);
							}
						}
					} catch (final Exception track) {
					}
				}
			}
		});
	}

	@Override
	public final void onLocationChanged(final Location newLocation) {
		super.onLocationChanged(newLocation);
		// A fix equal to the last one is ignored, so the fragment is not updated again.
		if (!GeoUtils.isSameFix(location, newLocation)) {
			location = newLocation;
			// the adapter may not be set up yet
			try {
				// Until the cursor task finishes there is no adapter or page to update.
				if (pagerAdapter != null && pagerAdapter.getCount() > 0) {

					final CouponDetailFragment fragment = getCurrentFragment();
					if (fragment != null) {
						fragment.onLocationChanged(newLocation, false);
					}
				}
			} catch (final Exception e) {
			}

		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the adapter releases the cursor-backed data, and the view fields are cleared so
		// no views outlive the activity.
		if (pagerAdapter != null) {
			pagerAdapter.close();
			pagerAdapter = null;
		}
		if (viewPager != null) {
			final DetailFragmentPagerAdapter adapter = (DetailFragmentPagerAdapter) viewPager.getAdapter();
			if (adapter != null) {
				adapter.close();
			}
		}
		viewPager = null;
		keyPrefix = null;
		location = null;
		searchCriteria = null;
		waitingView = null;
		shareButton = null;
	}


	// hide waiting view
	@Override
	protected void onStop() {
		super.onStop();
		if (waitingView != null) {
			waitingView.setVisibility(View.GONE);
		}
	}


	@Override
	protected final void onWirelessRetry() {
		super.onWirelessRetry();
		AppConfig.getInstance(this.getApplicationContext());
		DataInstaller.startDownload(this, AppConfig.getAppName(), AppConfig
				.isCategoryPoiTranslated(getApplicationContext()),
				AppConfig.getStoredCounter(getApplicationContext()));
	}


	/**
	 * Loads the main trip or the other active trip, depending on TripSettings.useMainTrip.
	 */
	public final Trip getTripSettings() {
		if (searchCriteria == null) {
			// we need date type
			final TripSettings settings = TripSettings.getInstance(tripDatabase);
			// load search criteria
			this.searchCriteria = tripDatabase.loadActiveTrip(!settings.useMainTrip);
		}
		return searchCriteria;
	}


	/**
	 * Restores the saved subject; without one the stored keys are cleared and the guide is started.
	 */
	protected final void initPreferences() {
		final Context application = getApplicationContext();
		if (location == null) {
			location = GeoUtils.findRecentLocation(application);
		}
		try {
			// The saved subject is read only once; if none is stored, the screen's keys and search
			// flags are cleared and the guide is opened instead.
			if (savedPosition == -1) {
				savedPosition = settings.getInt(getCurrentSubjectKey());
			}
			if (savedPosition == -1) {
				settings.removeKeys(getCurrentSubjectKey(), getSubtitle(), getSearchOpenKey(), getMessageKey(), getCurrentSubjectKey(),
						getHint(), getPositionKey(), getCategory(), getSelectionKey(), "KY_IS_DETAIL_VIEW_OPEN");
				settings.clearSearchFlags();
				ActivityState.getInstance().currentPoi = null;
				Navigator.getInstance().startGuide(this);
			} else {
				hasTripDates = getTripDao().isEventSubject(savedPosition);
			}

		} catch (final IllegalArgumentException e) {
		}

	}

	/**
	 *
	 * loads filters
	 */
	private DateMode getDateType(final boolean hasTripDates) {
		// The hasTripDates parameter (trip has a date range) hides the field of the same name. The
		// field (subject is an event) chooses between the trip-based modes and the default sort
		// mode.
		DateMode mode = null;
		try {
			if (this.hasTripDates) {

				if (hasTripDates == true) {
					mode = DateMode.TRIP_DATES;
				} else {
					mode = DateMode.DATES;
				}
			} else {
				mode = MtripUtils.getDefaultSortMode();
			}

		} catch (final Exception e) {
			mode = MtripUtils.getDefaultSortMode();
		}
		return mode;

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Results are also given to the current page's fragment. Failures, such as a missing
			// adapter, are swallowed.
			final CouponDetailFragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} catch (final Exception e) {
		}
	}

	@Override
	protected final void prepareShareBundle(int currentPoi) {
		// Nothing is forwarded while the pager is still loading or scrolling, or while the
		// activity is finishing.
		if (!(isFinishing() || isLoading)) {
			final CouponDetailFragment fragment = getCurrentFragment();
			if (fragment != null) {
				fragment.onPageSelected(currentPoi);
			}
		}
	}


	/**
	 * Gets the current viewPager fragment
	 *
	 * @return
	 */
	synchronized private CouponDetailFragment getCurrentFragment() {
		return getFragment(viewPager.getCurrentItem());
	}


	/**
	 * Needs pagerAdapter to be set. Callers check the returned fragment for null.
	 */
	public synchronized final CouponDetailFragment getFragment(final int position) {
		final CouponDetailFragment fragment = (CouponDetailFragment) pagerAdapter.getFragmentAt(position);
		return fragment;
	}

	@Override
	public final void setLevel(float zoom) {
	}


	@Override
	public final boolean isActive() {
		try {
			// Reports busy (true) while loading, when there are no pages or on any error.
			// Otherwise the current fragment's isBusy decides.
			if (!isLoading && pagerAdapter != null && pagerAdapter.getCount() > 0) {
				final CouponDetailFragment current = getCurrentFragment();
				return current.isBusy();
			}
		} catch (Exception xcptn) {
		}
		return true;
	}


	@Override
	public String getCurrentSubjectKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
	}

	@Override
	public String getSubtitle() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_MAP_MODE_" + name + "_" + AppConfig.getAppName();
	}

	public String getSearchOpenKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "is_search_open" + "_" + name + "_" + AppConfig.getAppName();
	}

	public String getMessageKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "mess" + "_" + name + "_" + AppConfig.getAppName();
	}

	/**
	 * Date keys also include savedPosition, so each subject has its own range; example: subject 7
	 * gives "optComp_startdate_<class>_7_<app>".
	 */
	public String getStartDateKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return keyPrefix + "_startdate_" + name + "_" + savedPosition + "_" + AppConfig.getAppName();
	}

	public String getEndDateKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return keyPrefix + "_enddate_" + name + "_" + savedPosition + "_" + AppConfig.getAppName();
	}

	public String getPreferenceKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return keyPrefix + "_" + name + "_" + savedPosition + "_" + AppConfig.getAppName();
	}

	public String getCategoryKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "current_category_key" + "_" + name + "_" + savedPosition + "_" + AppConfig.getAppName();
	}

	public String getSelectionKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "current_selection" + "_" + name + "_" + AppConfig.getAppName();
	}

	@Override
	public String getCategory() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "id_poi_key" + "_of_br" + "_" + name + "_" + AppConfig.getAppName();
	}

	@Override
	public String getPositionKey() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "CURRENT_POSITION" + "_POI" + "_" + name + "_" + AppConfig.getAppName();
	}

	@Override
	public final String getHint() {
		final String name = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_HAS_VIEW_PAGER" + "_" + name + "_" + AppConfig.getAppName();
	}


	/**
	 * Class whose name is part of every preference key built above.
	 */
	protected abstract Class<?> getActivityClass();

	/**
	 * Supplies the query that produces the pager's cursor in the background task.
	 */
	public abstract GuideQuery getPoiCursorLoader();

}
