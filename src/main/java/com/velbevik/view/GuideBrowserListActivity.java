/*
 * Drives the point-of-interest list for several browsing modes read from the session, such as the
 * plain guide, favorites, accommodation picking and adding to a trip. prepareViews fixes
 * browserType first, and almost every later method switches on it to choose button labels, where
 * clicks and Back navigate, which browser action the detail screen opens with, and how settings
 * keys are built. State shared with the base class (settings, listAdapter, favoritesOnly,
 * isSearchOpen, isPaused, subjectId) ties the lifecycle, the list and navigation together.
 * Per-screen state is stored under keys that embed the mode, and mostly the subject or class and
 * the app name, so modes and cities keep separate values.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiCursor;
import com.velbevik.session.AppSession;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.MarkerFactory;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.quito.guide.R;

import java.util.Locale;

public class GuideBrowserListActivity extends AbstractGuideBrowserListActivity implements BrowserListCallbacks {

	/**
	 * Static, so every instance shares it and sees the value from the last prepareViews call; true
	 * only when the mode is GUIDE.
	 */
	static boolean guideMode;

	/**
	 * Set in prepareViews and cleared in onDestroy; after that the key getters that check for null
	 * return an empty string.
	 */
	BrowserMode browserType;

	/**
	 * True when the app name is "budapest" or "prague", ignoring case; computed in
	 * loadPreferences.
	 */
	boolean specialCity;

	@Override
	protected void onPause() {
		if (listView == null) {
			super.onPause();
		} else {
			// handleBack sets isPaused, so leaving with Back does not write back the scroll
			// position it just removed. A top row of 0 is not written either, which leaves any
			// earlier stored value in place. For example, with row 7 at the top, 7 is stored under
			// getSelectionKey().
			if (!isPaused && listView.getFirstVisiblePosition() > 0)
				settings.putInt(getSelectionKey(), listView.getFirstVisiblePosition());
			super.onPause();
		}
	}

	@Override
	public final boolean hasOfflineMode() {
		return true;
	}
	
	@Override
	public final void onPhotoSelected(final int id, final String photoName) {
		super.onPhotoSelected(id, photoName);
		// Base handling runs first. Only id 45 navigates onward: back to trip genius in
		// ACCOMODATION_GENIUS mode, and to the trip built from tripDatabase in every other mode.
		if (id == 45) {
			switch (browserType) {
			case ACCOMODATION_GENIUS:
				Navigator.getInstance().startTripGenius(this, true, -1);
				break;
			default:
				Navigator.getInstance().startTripFromDao(this, tripDatabase);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		if (browserType != null) {
			switch (browserType) {
			// GUIDE has no break, so it falls through and both GUIDE and FAVORITE_LIST record the
			// browser as open before the base resume runs.
			case GUIDE:

			case FAVORITE_LIST:
				storeBrowserOpen(true);
				break;
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		browserType = null;
	}

	@Override
	final void setupAddPoiButton(final View v) {
		// On the favorites list, the accommodation and add-to-trip modes show an uppercase Done
		// label in the KSB typeface, and every other mode shows a fixed label; the instanceof
		// checks leave views that are not TextViews unchanged.
		if (isFavoriteList) {
			switch (browserType) {
			case ACCOMODATION:
			case ACCOMODATION_GENIUS:
			case ADD_TO_MY_TRIP:
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				if (v instanceof TextView) {
					TextView tv = ((TextView) v);
					tv.setText(getString(R.string.Done).toUpperCase(
							Locale.getDefault()));
					tv.setTypeface(FontManager.getKsbTypeface(
							getApplicationContext()));
					tv.setVisibility(View.VISIBLE);
				}
				break;

			default:
				if (v instanceof TextView) {
					TextView tv = ((TextView) v);
					tv.setText("\"");
					tv.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			// Off the favorites list, GUIDE shows the button whatever its view type, the
			// add-to-trip modes get the Done label, and the rest keep their current visibility.
			switch (browserType) {
			case GUIDE:
				v.setVisibility(View.VISIBLE);
				break;
			case ADD_TO_MY_TRIP:

			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				if (v instanceof TextView) {
					TextView tv = ((TextView) v);
					tv.setText(getString(R.string.Done).toUpperCase(
							Locale.getDefault()));
					tv.setTypeface(FontManager.getKsbTypeface(
							getApplicationContext()));
					tv.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				// Clicks match the labels. Done in the add-to-trip modes returns RESULT_OK and
				// opens the trip or the map. Done in the accommodation modes on the favorites list
				// just finishes. The favorites-list fallback toggles the favorites-only filter,
				// clearing the selection before the adapter refreshes.
				if (isFavoriteList) {
					switch (browserType) {
					case ACCOMODATION:
					case ACCOMODATION_GENIUS:
						finish();
						break;
					case ADD_TO_MY_TRIP:
					case ADD_TO_MY_TRIP_FROM_FAVORITE:
						setResult(Activity.RESULT_OK);
						Navigator.getInstance().startTripOrMap(
								GuideBrowserListActivity.this, true);
						break;
					default:
						selectedPosition = -1;
						favoritesOnly = !favoritesOnly;
						listAdapter.refresh();
						break;
					}
				} else {
					switch (browserType) {
					case ACCOMODATION:
					case ACCOMODATION_GENIUS:
						Navigator.getInstance().startMtripLogin(
								GuideBrowserListActivity.this, subjectId);
						break;
					case GUIDE:
						// GUIDE calls persistState(true) before going to login; the accommodation
						// modes go to login without it.
						persistState(true);
						Navigator.getInstance().startMtripLogin(
								GuideBrowserListActivity.this, subjectId);
						break;
					case ADD_TO_MY_TRIP:
					case ADD_TO_MY_TRIP_FROM_FAVORITE:
						setResult(Activity.RESULT_OK);
						Navigator.getInstance().startTripOrMap(
								GuideBrowserListActivity.this, true);
						break;
					default:
						setResult(Activity.RESULT_OK);
						finish();
						break;
					}
				}
			}
		});
	}

	@Override
	final void setupMapButton(final View v) {
		// On the favorites list the map button is always hidden; otherwise only GUIDE hides it.
		// The click handler is attached either way.
		if (isFavoriteList) {
			switch (browserType) {
			default:
				v.setVisibility(View.GONE);
				break;
			}
		} else {
			switch (browserType) {
			case GUIDE:
				v.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Navigator.getInstance().startBrowserMap(
						GuideBrowserListActivity.this);
			}
		});
	}

	@Override
	public final void prepareViews() {
		// Later switch statements on browserType throw NullPointerException on null, so a missing
		// session mode defaults to GUIDE here.
		this.browserType = AppSession.getInstance().browserMode;

		if (this.browserType == null)
			this.browserType = BrowserMode.GUIDE;

		guideMode = (this.browserType == BrowserMode.GUIDE);
	}

	@Override
	public final void loadPreferences() {
		final AppConfig appConfig = AppConfig.getInstance(getApplicationContext());
		final String cityName = appConfig.getAppName();
		// Computed before the base preferences load.
		specialCity = "budapest".equalsIgnoreCase(cityName)
				|| "prague".equalsIgnoreCase(cityName);
		super.loadPreferences();
	}

	@Override
	protected final int getColumnCount() {

		// GUIDE uses as many columns as MarkerFactory reports for this context; other modes use
		// the base count.
		return (browserType == BrowserMode.GUIDE) ? MarkerFactory
				.getColumnCount(getApplicationContext()) : super
				.getColumnCount();
	}

	@Override
	final StickyCursorAdapter createAdapter() {

		return new GuideBrowserListAdapter(this, getColumnCount());
	}

	@Override
	final void loadSubjectItems(final int id) {
		// Each mode picks the browser action the detail screen starts with. ACCOMODATION_GENIUS
		// instead processes all days for the picked id and returns to trip genius, skipping the
		// detail screen and the keyboard handling below.
		switch (browserType) {
		case GUIDE:
			Navigator.getInstance().changeBrowserAction(
					BrowserAction.GUIDE_BROWSER);
			break;
		case ADD_TO_MY_TRIP:
			Navigator.getInstance().changeBrowserAction(
					BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP);
			break;
		case ADD_TO_MY_TRIP_FROM_FAVORITE:
			Navigator.getInstance()
					.changeBrowserAction(
							BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE);
			break;
		case ACCOMODATION_GENIUS:
			tripDatabase.processAllDays(id, this);
			Navigator.getInstance().startTripGenius(this, true, -1);
			return;
		case ACCOMODATION:
			Navigator.getInstance().changeBrowserAction(
					BrowserAction.GUIDE_BROWSER_ACCO);
			break;
		case FAVORITE_LIST:
			Navigator.getInstance().changeBrowserAction(
					BrowserAction.GUIDE_BROWSER_FAVORITE);
			break;
		}
		Navigator.getInstance().startGuideActivity(this,
				GuideHtmlPoiBrowserActivity.class);
		// With search open, the soft keyboard is hidden using the search field's window token
		// before the detail screen takes over.
		if (isSearchOpen) {
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			inputMethodManager.hideSoftInputFromWindow(findViewById(
					R.id.searchEditText).getWindowToken(), 0);
		}
	}

	@Override
	public final boolean allowsDates() {
		return false;
	}

	@Override
	public final String getCurrentSubjectKey() {
		// Keyed by mode, class name and app name. GuideBrowserListPassTourActivity rebuilds the
		// GUIDE form of this key to read the guide subject back.
		return "KY_CURRENT_SUBJECT_" + browserType.toString() + "_"
				+ getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getSearchOpenKey() {
		if (browserType == null)
			return "";

		return "is_search_open" + browserType.toString() + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getMessageKey() {
		if (browserType == null)
			return "";

		return "mess" + browserType.toString() + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getStartDateKey() {
		// This key and the ones through getSelectionKey also include subjectId, and return an
		// empty string when no subject is set (-1) or the mode is null. For example, subject 12
		// gives "optComp_" + mode + "_12_" + app name.
		if ((subjectId == -1) || browserType == null)
			return "";

		return "optComp_startdate_" + browserType.toString() + "_"
				+ subjectId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getEndDateKey() {
		if ((subjectId == -1) || browserType == null)
			return "";

		return "optComp_enddate_" + browserType.toString() + "_" + subjectId
				+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getOptionKey() {
		if ((subjectId == -1) || browserType == null)
			return "";

		return "optComp_" + browserType.toString() + "_"
				+ subjectId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getCategoryKey() {
		if ((subjectId == -1) || browserType == null)
			return "";

		return "current_category_key_" + browserType.toString() + "_"
				+ subjectId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getSelectionKey() {
		if ((subjectId == -1) || browserType == null)
			return "";

		return "current_selection_" + browserType.toString() + "_"
				+ subjectId + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getCategory() {
		if (browserType == null)
			return "";

		// Keyed by mode, class name and app name, not by subject.
		return "id_poi_key_of_br_" + browserType.toString() + "_"
				+ getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getPositionKey() {
		if (browserType == null)
			return "";

		return "CURRENT_POSITION_POI_" + browserType.toString() + "_"
				+ getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getTagKey() {
		// The same for every mode, since only the class name and app name go into it.
		return "KY_KEY_TAG_" + getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// Request 114 is handled only on RESULT_OK with data. A delete always reloads, an added
		// suggestion reloads only in GUIDE mode, and any other action does nothing.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case 114:
				if (data != null) {

					// An intent without an action matches neither case.
					if ("ACTION_DELETE".equalsIgnoreCase(
							data.getAction())) {

						reload();

					} else if ("action_add_suggest".equalsIgnoreCase(
							data.getAction())) {
						switch (browserType) {
						case GUIDE:
							reload();
							break;
						default:
							break;
						}
					}
				}
				break;

			default:
				break;
			}

		}

		// Checked for any result code; 249 opens the trip activity and returns without passing the
		// result to the base class.
		if (requestCode == 550) {
			reload();
		}
		else if (requestCode == 249) {
			Navigator.getInstance().startTripActivity(this, true);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only ever writes true, so passing false leaves any stored flag unchanged; modes other than
	 * GUIDE and FAVORITE_LIST write nothing.
	 */
	private final void storeBrowserOpen(final boolean isOpen) {
		if (browserType != null) {
			switch (browserType) {
			case GUIDE:
			case FAVORITE_LIST:
				if (isOpen) {
					settings.putBoolean("is_browser_open", true);
				}
				break;
			}
		}
	}

	@Override
	public final GuideQuery createSearchBuilder() {
		return new NearbyPoiCursor(lastLocation);
	}

	@Override
	public final void openAddPoi() {
		// ADD_TO_MY_TRIP goes to login even on the favorites list. The other branches follow the
		// add button's click handler, except that ACCOMODATION_GENIUS falls to the default
		// branches here.
		switch (browserType) {
		case ADD_TO_MY_TRIP:
			Navigator.getInstance()
					.startMtripLogin(this, subjectId);
			break;
		default:
			if (isFavoriteList) {
				switch (browserType) {
				case ACCOMODATION:
					finish();
					break;
				case ADD_TO_MY_TRIP_FROM_FAVORITE:
					setResult(Activity.RESULT_OK);
					Navigator.getInstance().startTripOrMap(
							GuideBrowserListActivity.this, true);
					break;
				default:
					selectedPosition = -1;
					favoritesOnly = !favoritesOnly;
					listAdapter.refresh();
					break;
				}
			} else {
				switch (browserType) {
				case ACCOMODATION:
					Navigator.getInstance().startMtripLogin(
							GuideBrowserListActivity.this, subjectId);
					break;
				case GUIDE:
					persistState(true);
					Navigator.getInstance().startMtripLogin(
							GuideBrowserListActivity.this, subjectId);
					break;
				case ADD_TO_MY_TRIP_FROM_FAVORITE:
					setResult(Activity.RESULT_OK);
					Navigator.getInstance().startTripOrMap(
							GuideBrowserListActivity.this, true);
					break;
				default:
					setResult(Activity.RESULT_OK);
					finish();
					break;
				}
			}
			break;
		}
	}

	@Override
	public final void onSubjectPicked(final int subjectId, final int poiId) {
		Navigator.getInstance().startEditPoi(subjectId, poiId, this);
	}

	@Override
	protected final void handleBack() {
		// Setting isPaused makes the following onPause skip storing the scroll position that was
		// just removed.
		persistState(false);
		settings.remove(getSelectionKey());
		isPaused = true;
		// Back unwinds one layer at a time. It first clears the favorites-only filter (only when
		// the adapter has items), then closes an open search, and only then leaves the screen
		// after clearing the saved category.
		if (favoritesOnly && (listAdapter != null) && (listAdapter.getItemCount() > 0)) {
			favoritesOnly = false;
			listAdapter.refresh();
		} else if (isSearchOpen) {
			closeSearch(true);
		} else {
			settings.remove(getCategoryKey());

			switch (browserType) {
			case ACCOMODATION_GENIUS:
				Navigator.getInstance().startTripGenius(this, true, -1);
				break;
			case ACCOMODATION:
				Navigator.getInstance().startTripActivity(this, true);
				break;
			case GUIDE:
			case FAVORITE_LIST:
				// GUIDE and FAVORITE_LIST also drop the entry keyed by the bare mode string before
				// returning to the guide start screen.
				settings.remove(getSelectionKey());
				persistState(false);
				storeBrowserOpen(false);
				switch (browserType) {
				case GUIDE:
					settings.remove(browserType.toString());
					break;
				case FAVORITE_LIST:
					settings.remove(browserType.toString());
					break;
				default:
					break;
				}
				Navigator.getInstance().startGuide(this);
				break;
			case ADD_TO_MY_TRIP:
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				Navigator.getInstance().startTripOrMap(this, true);
				break;
			default:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			}

		}
	}

	/**
	 * Delegates to the ready flag of the app-wide preferences.
	 */
	public final boolean isReady() {
		return AppPreferences.getInstance(getApplicationContext()).isReady();
	}

}
