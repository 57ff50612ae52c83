/*
 * Coupon page reached from the exploration map. It loads the single entry whose id is stored under
 * the MapViewActivity category key, and going back reopens the exploration map.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.SingleIdCursor;

public class GuideHtmlPoiBrowserCouponMapActivity extends
		GuideHtmlPoiBrowserCouponActivity {

	@Override
	protected final void getCurrentFragment() {
		Navigator.getInstance().startExplorationMap(this,true);
	}

	@Override
	public final GuideQuery getPoiCursorLoader() {
		// getCategory is overridden below, so this reads the id saved under the MapViewActivity
		// key; settings must already be set when the loader is requested.
		return new SingleIdCursor(settings.getInt(getCategory()));
	}
	
	@Override
	protected final Class<?> getActivityClass() {
		return MapViewActivity.class;
	}
	
	@Override
	public final String getCategory() {
		// Builds the same string as the navigation map page's category key, so both pages read the
		// same stored id.
		return "id_poi_key_of_br_"
		+ MapViewActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + MapViewActivity.class.getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
}
