/*
 * Shows a coupon's point-of-interest page with a plain query loader and derives its preference
 * keys from getActivityClass rather than from a fixed class, so each subclass that overrides that
 * method gets its own key set. Keys tied to one entry include savedPosition and are empty when it
 * is -1; the rest combine only the class name and the app name. Going back calls
 * getCurrentFragment, which here reopens the coupon list at savedPosition and which subclasses
 * override to go elsewhere.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.PlainQueryCursor;

import java.util.List;

public class GuideHtmlPoiBrowserCouponActivity extends
		AbstractGuideHtmlPoiCouponActivity {

	/**
	 * Prefix shared by the start-date, end-date and preference keys.
	 */
	private String keyPrefix3 = "optComp";	
	
	@Override
	public GuideQuery getPoiCursorLoader() {
		return new PlainQueryCursor();
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();		
		getCurrentFragment();
	}

	/**
	 * Hook run on back; it opens the coupon list with savedPosition and a null list argument.
	 */
	protected void getCurrentFragment() {
		Navigator.getInstance().startCouponList((Context) this,savedPosition,(List) null);
	}

	@Override
	protected Class<?> getActivityClass() {
		return GuideBrowserCouponListActivity.class;
	}
	
	@Override
	public final String getCurrentSubjectKey() {
		return "KY_CURRENT_SUBJECT_"
		+ getActivityClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getSearchOpenKey() {
		return "is_search_open"
		+ getActivityClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getMessageKey() {
		return "mess"
		+ getActivityClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getStartDateKey() {
		// For savedPosition 3 this gives optComp_startdate_, the activity class name, _3_ and the
		// app name; -1 means no saved position and yields an empty key.
		return savedPosition == -1 ? "" : keyPrefix3
		+ "_startdate_"
		+ getActivityClass().getName()
		+ "_" + savedPosition
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName(); 
	}

	@Override
	public final String getEndDateKey() {
		return savedPosition == -1 ? "" : keyPrefix3
		+ "_enddate_"
		+ getActivityClass().getName()
		+ "_" + savedPosition
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getPreferenceKey() {
		return savedPosition == -1 ? "" : keyPrefix3
		+ "_"
		+ getActivityClass().getName()
		+ "_" + savedPosition
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	@Override
	public final String getCategoryKey() {
		return savedPosition == -1 ? "" :
				"current_category_key_" 
		+ getActivityClass().getName()
		+ "_" + savedPosition
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	@Override
	public final String getSelectionKey() {
		return savedPosition == -1 ? "" :
				"current_selection_" 
		+ getActivityClass().getName()
		+ "_" + savedPosition
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	/**
	 * Not final, unlike the other key getters, so the map subclass can point it at the map
	 * activity's key.
	 */
	@Override
	public String getCategory() {
		return "id_poi_key_of_br_"
		+ getActivityClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getPositionKey() {
		return "CURRENT_POSITION_POI_"
		+ getActivityClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

}
