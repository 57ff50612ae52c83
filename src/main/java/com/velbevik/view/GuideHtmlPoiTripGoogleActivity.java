package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;

/**
 * Trip variant that uses the Google map activity for map mode, while reading the same POI key as
 * the trip list.
 */
public class GuideHtmlPoiTripGoogleActivity extends GuideHtmlPoiTripActivity {


	@Override
	protected final Class<?> getSubjectClass() {
		return isMapMode() ? TripMapActivityGoogle.class : TripActivity.class;
	}


	@Override
	protected final void handleBack() {
		super.handleBack();
		if (isMapMode()) {
			Navigator.getInstance().startTripMap((Context) this,true);
		}else{
			Navigator.getInstance().startTripActivity((Context) this,true);
		}
	}


	@Override
	public final String getSubtitle(){
		return "KY_MAP_MODE_" + TripMapActivityGoogle.class.getName();
	}
	@Override
	public final String getCategory() {
		return "id_poi_key_of_br_"
		+ TripActivity.class.getName();
	}

}
