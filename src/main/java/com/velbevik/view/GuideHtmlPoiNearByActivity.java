/*
 * Shows a point of interest among nearby places, loaded within a radius of a reference entry whose
 * id is stored under this class's category key. Offline mode is off. The last known location is
 * copied from LocationHolder before the base selection runs. Its keys use getClass(), so each
 * subclass gets its own keys, and the date and preference getters return null instead of building
 * keys.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.model.PointOfInterest;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.RadiusCursor;
import com.velbevik.location.LocationHolder;

public class GuideHtmlPoiNearByActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final boolean hasOfflineMode() {
		return false;
	}
	
	@Override
	public final GuideQuery getDataProvider() {
		try {
			// Loads the reference entry's summary through the trip DAO; an exception or a null
			// result falls through to the id-only query below.
			PointOfInterest poi = getTripDao().loadAttractionSummary(settings.getInt(getCategory()));

			if (poi != null) {
				return new RadiusCursor(poi, poi.dbId, 1);
			}
		} catch (Exception e) {}
		
		// no reference POI available: query by the stored id only
		return new RadiusCursor(null, settings.getInt(getCategory()), 1);
	}

	@Override
	protected final void initSelection() {
		// Set before super.initSelection so the base selection already sees the current location.
		lastLocation = LocationHolder.getInstance().location;
		super.initSelection();
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();
		Navigator.getInstance().startNearByPlace(true, -1, -1, this, null);
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return GuideHtmlPoiNearByActivity.class;
	}

	@Override
	public final String getSubjectKey() {
		// Uses the runtime class name, so a subclass stores its subject under its own key.
		return "KY_CURRENT_SUBJECT_"
		+ getClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getTagKey() {
		return "KY_KEY_TAG_"
		+ getClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getStartDateKey() {
		// No date key for this page: null instead of a string.
		return null;
	}

	@Override
	public final String getEndDateKey() {
		return null;
	}

	@Override
	public final String getPrefKey() {
		return null;
	}
	
	@Override
	public final String getCategory() {
		return "id_poi_key_of_br_"
		+ getClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getPositionKey() {
		return "CURRENT_POSITION_POI_"
		+ getClass().getName()
		+ "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
}
