/*
 * Shows a point of interest near accommodation using a date-range loader. On back it opens the
 * accommodation map in map mode, otherwise the accommodation list at the selected id.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.DateRangeCursor;
import com.velbevik.data.GuideQuery;

public class GuideHtmlPoiNearAcccomodationActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final GuideQuery getDataProvider() {
		return new DateRangeCursor();
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();
		if (isMapMode()) {
			Navigator.getInstance().startNearAccommodationMap(this);
		}else{
			Navigator.getInstance().startNearAccommodationList(selectedId, this);
		}
		
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserNearAccomodationListActivity.class;
	}
	
}
