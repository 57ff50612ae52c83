/*
 * Shows a point of interest of the current trip. When the boolean stored under getHint is false it
 * loads only the entry whose id is stored under the category key; when it is true it uses an
 * indexed loader. Both back navigation and the subject class follow map mode, choosing between the
 * trip map and the trip list.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.IndexedCursor;
import com.velbevik.data.SingleIdCursor;

public class GuideHtmlPoiTripActivity extends AbstractGuideHtmlPoiActivity {
	@Override
	public final GuideQuery getDataProvider() {

		// A missing or false flag selects the single-entry path.
		if (!settings.getBoolean(getHint())) {
			return new SingleIdCursor(settings.getInt(getCategory()));
		} else {
			return new IndexedCursor();
		}
	}

	@Override
	protected void handleBack() {
		super.handleBack();
		if (isMapMode()) {
			Navigator.getInstance().startTripMap((Context) this,true);
		}else{
			Navigator.getInstance().startTripActivity((Context) this,true);
		}
	}

	@Override
	protected Class<?> getSubjectClass() {
		return isMapMode() ? TripMapActivity.class : TripActivity.class;
	}

	@Override
	public String getSubtitle(){
		return "KY_MAP_MODE_" + TripMapActivity.class.getName();
	}
	@Override
	public String getCategory() {
		// Not final, and built from only the trip list class name, with no app name, so this and
		// its subclass share one stored id.
		return "id_poi_key_of_br_"
		+ TripActivity.class.getName();
	}
}
