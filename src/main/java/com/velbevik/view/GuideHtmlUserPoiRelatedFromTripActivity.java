/*
 * Shows a point of interest related to a trip item, reached from the trip screen, and loaded by
 * the id stored under ID_SHARE_POI followed by the trip page class name. Its keys append the trip
 * page class name to the base or trip keys, as in the other related-item page. Going back always
 * opens the trip list through startTripActivity, whatever the map mode, while the subject class
 * still follows map mode.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.ObjectIdCursor;

public class GuideHtmlUserPoiRelatedFromTripActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final GuideQuery getDataProvider() {
		return new ObjectIdCursor();
	}

	@Override
	protected final Object getFilterArgument() {
		// The stored int is autoboxed to an Integer and used as the object-id loader's filter.
		return settings.getInt("ID_SHARE_POI" + 
				GuideHtmlPoiTripActivity.class.getName());
	}

	@Override
	protected final void handleBack() {
		super.handleBack();
		// Unlike the subject class, this ignores map mode and always opens the trip list.
		Navigator.getInstance().startTripActivity((Context) this,true);
	}

	@Override
	public final String getSubjectKey() {
		return super.getSubjectKey() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getTagKey() {
		return super.getTagKey() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getSubtitle(){
		return "KY_MAP_MODE_" + TripMapActivity.class.getName() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getCategory() {
		// Builds the same category key as the other related-item page, so both read the same
		// stored id.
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
		return isMapMode() ? TripMapActivity.class : TripActivity.class;
	}
}
