/*
 * Shows a point of interest in the on-my-way flow, listing nearby entries around lastLocation,
 * with offline mode enabled. On back it opens the on-my-way map in map mode, otherwise the
 * on-my-way list at the selected id.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiListCursor;

public class GuideHtmlPoiOnMyWayActivity extends AbstractGuideHtmlPoiActivity{

	@Override
	public final boolean hasOfflineMode() {
		return true;
	}
	
	@Override
	public final GuideQuery getDataProvider() {
		return new NearbyPoiListCursor(lastLocation);
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();
		if (isMapMode()) {
			Navigator.getInstance().startOnMyWayMap(this);
		}else{
			Navigator.getInstance().startOnMyWayList(selectedId, this);
		}
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserOnMyWayListActivity.class;
	}
}
