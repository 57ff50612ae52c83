/*
 * Shows a point of interest related to a trip item, loaded by the object id stored under
 * ID_SHARE_POI followed by the trip page class name. Each key it overrides appends the trip page
 * class name to the base or trip key, which keeps its stored state apart from the trip page's
 * while still linking it to that page. On back it opens the trip page through startGuideActivity.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.ObjectIdCursor;

public class GuideHtmlUserPoiRelatedActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final GuideQuery getDataProvider() {
		return new ObjectIdCursor();
	}

	@Override
	protected final Object getFilterArgument() {
		// Reads the shared id, which is autoboxed to an Integer as the filter argument for the
		// object-id loader.
		return settings.getInt("ID_SHARE_POI" + 
				GuideHtmlPoiTripActivity.class.getName());
	}

	@Override
	protected final void handleBack() {
		super.handleBack();
		Navigator.getInstance().startGuideActivity(this,GuideHtmlPoiTripActivity.class); 
	}

	@Override
	public final String getSubjectKey() {
		return super.getSubjectKey() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getSubtitle(){
		return "KY_MAP_MODE_" + TripMapActivity.class.getName() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getTagKey() {
		return super.getTagKey() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getCategory() {
		// The trip page's category key with the trip page class name appended, so it reads a
		// different id from the trip page.
		return "id_poi_key_of_br_" + TripActivity.class.getName() +
		GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getPositionKey() {
		return super.getPositionKey() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getHint() {
		return super.getHint() + GuideHtmlPoiTripActivity.class.getName();
	}


	@Override
	protected final Class<?> getSubjectClass() {
		// Chooses the trip map or trip list depending on map mode, just as the trip page does.
		return isMapMode() ? TripMapActivity.class : TripActivity.class;
	}
}
