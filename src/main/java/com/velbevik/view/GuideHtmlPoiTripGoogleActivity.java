/*
 * Trip page variant whose map-mode subject class and map-mode string refer to the Google map trip
 * activity. Back navigation and the category key match the parent.
 */
package com.velbevik.view;

public class GuideHtmlPoiTripGoogleActivity extends GuideHtmlPoiTripActivity {


	@Override
	protected final Class<?> getSubjectClass() {
		// Only the map branch differs from the parent; list mode still names TripActivity.
		return isMapMode() ? TripMapActivityGoogle.class : TripActivity.class;
	}


	@Override
	protected final void handleBack() {
		// The parent already opens the trip map or list.
		super.handleBack();
	}


	@Override
	public final String getSubtitle(){
		// A separate map-mode string from the parent, tied to the Google map trip activity.
		return "KY_MAP_MODE_" + TripMapActivityGoogle.class.getName();
	}
	@Override
	public final String getCategory() {
		return "id_poi_key_of_br_"
		+ TripActivity.class.getName();
	}

}
