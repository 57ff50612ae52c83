/*
 * Map-launched point-of-interest page. It loads one entry whose id is saved under the map
 * activity's category key and returns to the exploration map on back.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.SingleIdCursor;

public class GuideHtmlPoiNavigationMapActivity extends AbstractGuideHtmlPoiActivity{

	@Override
	public final GuideQuery getDataProvider() {
		// getCategory is overridden below, so the id comes from the MapViewActivity key, not from
		// one named after this class.
		return new SingleIdCursor(settings.getInt(getCategory()));
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();
		Navigator.getInstance().startExplorationMap(this,true);
	}

	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + MapViewActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	/**
	 * Keyed on MapViewActivity rather than this class, which gives the same string as the coupon
	 * map page's category key.
	 */
	@Override
	public final String getCategory() {
		return "id_poi_key_of_br_"
		+ MapViewActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return MapViewActivity.class;
	}
}
