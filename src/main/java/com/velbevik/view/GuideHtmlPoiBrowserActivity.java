/*
 * Shows a point-of-interest page in the guide browser flow, loading nearby entries around
 * lastLocation and building the preference keys the base activity uses to store per-screen state.
 * initSelection must run before the key getters, because it fills mode from the session (falling
 * back to GUIDE) and subject from the browser state. Keys tied to one entry embed the mode, the
 * selected id and the app name, so each mode and selection keeps separate settings. On back, the
 * saved action, the trip DAO and the integer stored under the tag key go to
 * NavigationLauncher.handleBrowserAction.
 */
package com.velbevik.view;

import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.util.AppConfig;
import com.velbevik.dao.TripDao;
import com.velbevik.data.NavigationLauncher;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiCursor;
import com.velbevik.session.AppSession;
import com.velbevik.state.BrowserState;

public class GuideHtmlPoiBrowserActivity extends AbstractGuideHtmlPoiActivity{

	/**
	 * Browsing mode read from the session in initSelection; it is null before that, and several
	 * key getters return an empty string while it is null.
	 */
	private BrowserMode mode;
	/**
	 * Action captured from BrowserState in initSelection and handed on when the user goes back;
	 * cleared in onDestroy.
	 */
	private BrowserAction subject;

	/**
	 * Prefix shared by the start-date, end-date and preference keys.
	 */
	private String keyPrefix2 = "optComp";	

	@Override
	public final GuideQuery getDataProvider() {
		return new NearbyPoiCursor(lastLocation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		subject=null;
	}
	

	@Override
	protected final void initSelection() {
		mode = AppSession.getInstance().browserMode;
		// Falls back to GUIDE so the mode-dependent keys can still be built when the session holds
		// no mode.
		if (mode==null) mode = BrowserMode.GUIDE;
		subject = BrowserState.getInstance().action;
		// Mode and subject are assigned first so they are already in place when the base selection
		// logic runs.
		super.initSelection();
	}

	@Override
	protected final void handleBack() {
		super.handleBack();
		BrowserAction subject = this.subject;
		TripDao dao = getTripDao();
		settings.getInt(getCategory());
		// The tag key does not include the mode, so this value is read from one setting shared by
		// every browsing mode.
		NavigationLauncher.handleBrowserAction(this, subject, dao, settings.getInt(getTagKey()));
	}


	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserListActivity.class;
	}


	@Override
	public final String getSubjectKey() {
		if (mode==null)return "";
		// Built only from the mode, the list class name and the app name, so every selection
		// within one mode shares this key.
		return "KY_CURRENT_SUBJECT_"
		+ mode.toString()
		+ "_" + GuideBrowserListActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getTagKey() {
		return "KY_KEY_TAG_"
		+ GuideBrowserListActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getSearchOpenKey() {		
		return "is_search_open"
		+ mode.toString()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getMessageKey() {
		return "mess"
		+ mode.toString()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getStartDateKey() {
		// Empty when nothing is selected (selectedId is -1) or the mode is unset; otherwise, for
		// selected id 42, the key is optComp_startdate_, then the mode text, _42_ and the app
		// name.
		return selectedId != -1 && mode != null ? keyPrefix2
		+ "_startdate_"
		+ mode.toString()
		+ "_" + selectedId
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName() : "";
	}

	@Override
	public final String getEndDateKey() {
		return selectedId != -1 && mode != null ? keyPrefix2
		+ "_enddate_"
		+ mode.toString()
		+ "_" + selectedId
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName() : "";
	}

	@Override
	public final String getPrefKey() {
		return selectedId != -1 && mode != null ? keyPrefix2
		+ "_"
		+ mode.toString()
		+ "_" + selectedId
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName() : "";
	}

	@Override
	public final String getCategoryKey() {
		// Same rule as the date keys: an empty string unless both a selection and a mode exist.
		return selectedId != -1 && mode != null ?
				"current_category_key_" 
		+ mode.toString()
		+ "_" + selectedId
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName() : "";
	}
	
	@Override
	public final String getSelectionKey() {
		return selectedId != -1 && mode != null ?
				"current_selection_" 
		+ mode.toString()
		+ "_" + selectedId
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName() : "";
	}

	@Override
	public final String getCategory() {
		if (mode==null)return "";
		return "id_poi_key_of_br_"
		+ mode.toString()
		+ "_" + GuideBrowserListActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getPositionKey() {
		if (mode==null)return "";
		return "CURRENT_POSITION_POI_"
		+ mode.toString()
		+ "_" + GuideBrowserListActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

}
