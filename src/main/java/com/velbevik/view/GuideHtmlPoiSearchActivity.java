/*
 * Shows a point of interest found by search, with entries filtered around lastLocation. On back it
 * returns through Navigator.startMoreSearchPoi, and MoreSearchPoiListActivity is its subject
 * class.
 */
package com.velbevik.view;

import android.app.Activity;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.LocationCursorFilter;

public class GuideHtmlPoiSearchActivity extends AbstractGuideHtmlPoiActivity{
	
	@Override
	public final GuideQuery getDataProvider() {
		return new LocationCursorFilter(lastLocation);
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();
		Navigator.getInstance().startMoreSearchPoi((Activity) this);
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return MoreSearchPoiListActivity.class;
	}
	
	
}
