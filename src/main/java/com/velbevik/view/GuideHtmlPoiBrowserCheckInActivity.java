/*
 * Shows a point of interest in the check-in flow, loading nearby entries around lastLocation. On
 * back it reopens the check-in map when map mode is on, otherwise the check-in list. Its map-mode
 * string is tied to the check-in map activity's class name.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiCursor;

public class GuideHtmlPoiBrowserCheckInActivity extends AbstractGuideHtmlPoiActivity{

	@Override
	public final GuideQuery getDataProvider() {
		return new NearbyPoiCursor(lastLocation);
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();
		if (isMapMode()) {
			Navigator.getInstance().startCheckInMap(this);
		}else{
			Navigator.getInstance().startCheckInList((Context) this);
		}
	}
	
	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + GuideBrowserMapCheckInActivity.class.getName();
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserCheckInListActivity.class;
	}

}
