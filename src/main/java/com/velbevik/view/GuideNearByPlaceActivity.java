/*
 * Lists attractions near one point of interest, whose id `populateSubjects` reads from settings
 * under the key given by `getCategory()`. The loaded `poi` then drives subject checks, the radius
 * query, the map launch and the hand-off to `GuideHtmlPoiNearByActivity`, so `populateSubjects`
 * has to succeed before any of those run. Picking an item writes three settings values and the
 * shared location before that detail screen starts. Back goes to the activity class passed in the
 * intent extra "ON_ACTIVITY_CCCC", or to the main guide when that fails.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.RadiusCursor;
import com.velbevik.enums.MapMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.location.LocationHolder;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;

public class GuideNearByPlaceActivity extends
		AbstractGuideAroundActivity {
	/** The poi. */
	private PointOfInterest poi;

	/** {@inheritDoc} */
	@Override
	protected final boolean isSubjectValid(int categoryId) {
		// A category is offered only if the database has attractions of that category near the
		// loaded `poi`.
		return tripDatabase.hasAttractionsNearPlace(categoryId, poi);

	}

	/** {@inheritDoc} */
	@Override
	protected final boolean populateSubjects() {

		// The stored id is read with the `getCategory()` key; if no summary loads, `poi` stays
		// null.
		poi = getTripDao().loadAttractionSummary(
				settings.getInt(getCategory()));

		// A null `poi` returns false and skips the superclass population, so the methods that
		// dereference `poi` are not reached through a populated list.
		return poi == null ? false : super.populateSubjects();
	}

	/** {@inheritDoc} */
	@Override
	final protected void onItemSelected(final int categoryId, int position) {
		// Publishes the last known location through the `LocationHolder` singleton before the next
		// screen starts.
		LocationHolder.getInstance().location = lastLocation;
		settings.putBoolean(getHint(), true);
		// Each key is a prefix, the detail activity's class name and the app name, for example
		// "id_poi_key_of_br_" + class name + "_" + app name.
		settings
				.putInt(
						"id_poi_key_of_br_"
								+ GuideHtmlPoiNearByActivity.class.getName()
								+ "_"
								+ AppConfig.getInstance(getApplicationContext())
										.getAppName(),
						poi.dbId);

		// store position and current listed poi
		settings
				.putInt(
						"CURRENT_POSITION_POI_"
								+ GuideHtmlPoiNearByActivity.class.getName()
								+ "_"
								+ AppConfig.getInstance(getApplicationContext())
										.getAppName(), position);
		settings
				.putInt(
						"KY_CURRENT_SUBJECT_"
								+ GuideHtmlPoiNearByActivity.class.getName()
								+ "_"
								+ AppConfig.getInstance(getApplicationContext())
										.getAppName(), selectedSubjectId);
		// Started only after the POI id, list position and subject id are written.
		Navigator.getInstance().startGuideActivity(this,
				GuideHtmlPoiNearByActivity.class);
	}

	@Override
	final protected void onShowMap() {
		AppPreferences.setMapMode(2, MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE.value,getApplicationContext());
		Navigator.getInstance().startMapAtPoi(
				MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE, this,
				poi.dbId);
	}

	@Override
	protected final boolean isReloadNeeded() {
		return true;
	}

	@Override
	protected final boolean isLocationAvailable() {
		return false;
	}

	@Override
	protected final void handleBack() {
		super.handleBack();
		try {

			// A value that is not a `Class` throws `ClassCastException`, and any exception falls
			// back to `startGuide`.
			Navigator.getInstance().startGuideActivity(this,
					(Class) getIntent().getSerializableExtra("ON_ACTIVITY_CCCC"));
		} catch (Exception e) {

			Navigator.getInstance().startGuide(this);
		}
	}

	@Override
	protected final RadiusCursor createQuery() {
		// Built from the loaded `poi` and its database id, so `poi` must be non-null here.
		return new RadiusCursor(poi, poi.dbId,1);
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isSortingEnabled() {
		return false;
	}
}
