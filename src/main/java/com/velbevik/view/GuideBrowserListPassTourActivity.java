/*
 * Presents a list through PassTourListAdapter on top of the guide browser base class, with the map
 * button and the filter hidden, and sends picked items to GuideHtmlPoiBrowserListPassTourActivity.
 * loadPreferences prepares the price format and the currency values the screen keeps. Back either
 * closes search or reopens the guide list at the subject that GuideBrowserListActivity last stored
 * in GUIDE mode.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.SearchCursor;
import com.velbevik.model.NamedPlace;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.quito.guide.R;

import java.text.NumberFormat;

public class GuideBrowserListPassTourActivity extends
		AbstractGuideBrowserListActivity implements BrowserListCallbacks {
	/**
	 * Built in loadPreferences; cleared in onDestroy along with the two place fields.
	 */
	NumberFormat priceFormat;

	NamedPlace passTourInfo;

	boolean specialCity;

	NamedPlace currentPassTour;

	@Override
	protected void onPause() {
		if (listView == null) {
			super.onPause();
		} else {
			// Same rule as the guide list: skipped once handleBack has set isPaused, and a top row
			// of 0 is not written.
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
		// After base handling, id 45 opens the trip built from tripDatabase.
		if (id == 45) {
			Navigator.getInstance().startTripFromDao(this, tripDatabase);
		}
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		passTourInfo = null;
		currentPassTour = null;
		priceFormat = null;
	}

	@Override
	final void setupAddPoiButton(final View v) {
		if (hidesFilter)
			v.setVisibility(View.INVISIBLE);
	}

	@Override
	final void setupMapButton(View v) {
		v.setVisibility(View.GONE);
	}

	@Override
	public final void loadPreferences() {
		super.loadPreferences();
		// Set after the base load, so the filter stays hidden whatever the base preferences held,
		// and setupAddPoiButton hides the button whenever it runs afterwards.
		hidesFilter = true;
		passTourInfo = AppPreferences.getCurrency(getTripDao());

		// Falls back to the default NumberFormat when getCurrency returns null.
		priceFormat = passTourInfo != null ? MtripUtils.getCurrencyFormat(getTripDao(),
				passTourInfo.name) : NumberFormat.getInstance();

		currentPassTour = tripDatabase.getCurrency();

		final AppConfig appConfig = AppConfig.getInstance(getApplicationContext());
		final String cityName = appConfig.getAppName();
		specialCity = "budapest".equalsIgnoreCase(cityName)
				|| "prague".equalsIgnoreCase(cityName);
	}

	@Override
	final StickyCursorAdapter createAdapter() {

		return new PassTourListAdapter(this);
	}

	@Override
	final void loadSubjectItems(final int id) {
		// Always uses the plain guide browser action, whatever id was picked.
		Navigator.getInstance().changeBrowserAction(
				BrowserAction.GUIDE_BROWSER);
		Navigator.getInstance().startGuideActivity(this,
				GuideHtmlPoiBrowserListPassTourActivity.class);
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
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// 550 and 249 are handled for any result code; 249 opens the trip activity and skips the
		// base class.
		if (requestCode == 550) {
			reload();
		}
		else if (requestCode == 249) {
			Navigator.getInstance().startTripActivity(this, true);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final GuideQuery createSearchBuilder() {
		return new SearchCursor();
	}

	@Override
	public final void openAddPoi() {

	}

	@Override
	public final void onSubjectPicked(final int subjectId, final int poiId) {
		Navigator.getInstance().startEditPoi(subjectId, poiId, this);
	}

	@Override
	protected final void handleBack() {
		persistState(false);
		settings.remove(getSelectionKey());
		isPaused = true;

		if (isSearchOpen) {
			closeSearch(true);
		} else {
			// Rebuilds the GUIDE-mode current-subject key of GuideBrowserListActivity to reopen
			// that list at its stored subject, passing -1 as the last argument.
			settings.remove(getCategoryKey());
			Navigator.getInstance().startBrowserList(this, true,
					BrowserMode.GUIDE,
					settings.getInt(
							"KY_CURRENT_SUBJECT_"
									+ BrowserMode.GUIDE.toString()
									+ "_"
									+ GuideBrowserListActivity.class.getName()+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName()),
					-1);
		}
	}
}
