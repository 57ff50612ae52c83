/*
 * Shows the current trip's points of interest on a Google map and sends the user on to a POI page
 * or back to the list. getListItems runs the trip's indexed query and returns three items in a
 * fixed order: itinerary markers, the polyline through them, and attraction markers. setListItems
 * casts those items back by index, adds them to the GoogleMtripMap and fits the camera to the
 * itinerary markers, while refreshItems clears the map. browserMode comes from AppSession, falls
 * back to GUIDE, and is part of most storage keys built here, so it must be set before any key
 * getter runs.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.Navigator;
import com.velbevik.session.AppSession;
import com.velbevik.state.BrowserState;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.IndexedCursor;
import com.velbevik.data.NearbyPoiCursor;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.types.DayPeriod;
import com.velbevik.util.AppConfig;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GuideBrowserMapGoogleActivity extends
		AbstractGuideBrowserMapGoogleActivity {

	/**
	 * Read from AppSession in initServices and again in showLoadingIndicator, with GUIDE used when
	 * the session holds null; onDestroy sets it to null, and every key getter dereferences it.
	 */
	private BrowserMode browserMode;

	/**
	 * Captured from getVisibleBounds in onMapCreated; getListItems adds attraction markers only
	 * while this is non-null.
	 */
	private double[][] mapBounds;

	private SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();

	/**
	 * Icons for the selected item keyed by itemId, so each id's balloon drawable is built and
	 * turned into a bitmap once; onDestroy nulls this, so getListItems must not run after
	 * destruction.
	 */
	private SparseArray<BitmapDescriptor> markerIconCache = new SparseArray<BitmapDescriptor>();

	/**
	 * Back returns to the list in the session's current mode, not the field, passing itemId and
	 * -1.
	 */
	@Override
	protected final void handleBack() {
		Navigator.getInstance().startBrowserList(this, true,
				AppSession.getInstance().browserMode, itemId, -1);
	}

	/**
	 * For GUIDE and FAVORITE_LIST the saved list position under the mode's name is removed and
	 * "is_browser_open" is set to true before the superclass resume; other modes only resume. A
	 * failure during removal is swallowed, so resume still happens.
	 */
	@Override
	protected void onResume() {
		try {
			switch (this.browserMode) {
			case GUIDE:
				ListPositionStore.remove(this.browserMode.toString());
				break;

			case FAVORITE_LIST:
				ListPositionStore.remove(this.browserMode.toString());
				break;

			}
		} catch (Exception e) {

		}

		switch (this.browserMode) {
		case GUIDE:
		case FAVORITE_LIST:
			switch (this.browserMode) {
			case GUIDE:
			case FAVORITE_LIST:
				ListPositionStore.putBoolean("is_browser_open", true);
				super.onResume();
				break;
			default:

				super.onResume();
			}
			return;
		}
		super.onResume();
	}

	/**
	 * The mode is read only after the superclass has initialised its services.
	 */
	@Override
	protected final void initServices(Bundle instanceState) {
		super.initServices(instanceState);
		this.browserMode = AppSession.getInstance().browserMode;

		if (this.browserMode == null) {
			this.browserMode = BrowserMode.GUIDE;
		}
	}

	@Override
	final void openList() {
		Navigator.getInstance().startBrowserList(this, true, this.browserMode,
				this.itemId, -1);
	}

	/**
	 * A negative id is ignored; any other id leads to updateView, which opens the POI page.
	 */
	@Override
	protected final void onViewClicked(View tag) {
		// the clicked item is stored on the view under tag key -111
		int itemId = ((MapItem) tag.getTag(-111)).id;

		if (itemId >= 0) {
			updateView();
		}
	}

	/**
	 * Both caches are cleared and nulled after the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.browserMode = null;
		if (drawableCache != null) {
			drawableCache.clear();
			drawableCache = null;
		}

		if (markerIconCache != null) {
			markerIconCache.clear();
			markerIconCache = null;
		}

	}

	@Override
	public final String getCurrentSubjectKey() {

		// The key uses the list activity's class name, not this one's, so the map and list screens
		// share the same stored subject. For example, mode GUIDE and app "X" give
		// "KY_CURRENT_SUBJECT_GUIDE_com.velbevik.view.GuideBrowserListActivity_X".
		return "KY_CURRENT_SUBJECT_" + browserMode.toString() + "_"
				+ GuideBrowserListActivity.class.getName() + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	/**
	 * No separator follows the prefix, so mode FAVORITE_LIST and app "X" give
	 * "messFAVORITE_LIST_X".
	 */
	@Override
	public final String getMessageKey() {

		return "mess" + browserMode.toString() + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	/**
	 * Title, subtitle, footer, header and selection keys include itemId, so each item keeps its
	 * own values; mode GUIDE, item 7 and app "X" give "optComp_startdate_GUIDE_7_X".
	 */
	@Override
	public final String getTitleKey() {
		return "optComp_startdate_" + browserMode.toString() + "_"
				+ itemId + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getSubtitleKey() {
		return "optComp_enddate_" + browserMode.toString() + "_" + itemId
				+ "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getFooterKey() {
		return "optComp_" + browserMode.toString() + "_" + itemId + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getHeaderKey() {

		return "current_category_key_" + browserMode.toString() + "_" + itemId
				+ "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getCurrentSelectionKey() {

		return "current_selection_" + browserMode.toString() + "_" + itemId
				+ "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	/**
	 * Like the subject and position keys, this uses the list activity's class name, so the value
	 * is shared with the list screen.
	 */
	@Override
	public final String getCategory() {

		return "id_poi_key_of_br_" + browserMode.toString() + "_"
				+ GuideBrowserListActivity.class.getName() + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public final String getPositionKey() {
		return "CURRENT_POSITION_POI_" + browserMode.toString() + "_"
				+ GuideBrowserListActivity.class.getName() + "_"
				+ AppConfig.getInstance(getApplicationContext()).getAppName();

	}

	/**
	 * A new NearbyPoiCursor is built from currentLocation on every call.
	 */
	@Override
	public final GuideQuery getDatabase() {
		return new NearbyPoiCursor(this.currentLocation);
	}

	/**
	 * Stores in BrowserState the action matching the mode, then opens the HTML POI page; a mode
	 * outside the switch leaves the previous action in place.
	 */
	@Override
	protected final void updateView() {
		switch (this.browserMode) {
		case GUIDE:
			Navigator.getInstance();
			BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER;
			break;
		case FAVORITE_LIST:
			Navigator.getInstance();
			BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_FAVORITE;
			break;
		case ADD_TO_MY_TRIP:
			Navigator.getInstance();
			BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP;
			break;
		case ADD_TO_MY_TRIP_FROM_FAVORITE:
			Navigator.getInstance();
			BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
			break;
		case ACCOMODATION:
			Navigator.getInstance();
			BrowserState.getInstance().action = BrowserAction.GUIDE_BROWSER_ACCO;
			break;
		}
		Navigator.getInstance().startGuideActivity(this,
				GuideHtmlPoiBrowserActivity.class);
	}

	/**
	 * Only the two add-to-trip modes and ACCOMODATION do anything; other modes leave the button
	 * untouched.
	 */
	@Override
	public final void bindPoiButton(AddRemoveButtonTextView button, MapItem item) {

		int poiId = item.id;

		switch (this.browserMode) {
		case ADD_TO_MY_TRIP:
		case ADD_TO_MY_TRIP_FROM_FAVORITE:

			// The button is marked added before any database work; a successful reorder later sets
			// it back to not added.
			button.setAdded(true);

			if (item.used == true) {
				// For a used item with a negative periodStart or periodEnd, nothing further
				// happens.
				if (periodStart >= 0 && periodEnd >= 0) {
					// An existing visit in this period is removed and the loader restarted for the
					// POI, whether or not removal succeeded.
					if (tripDatabase.hasVisit(poiId, periodStart, periodEnd,
							dateRange.tripId)) {
						if (tripDatabase.removeVisit(poiId, periodStart,
								periodEnd, true, true, dateRange.tripId, true,
								this)) {
							button.setAdded(true);
						}

						restartLoader(poiId);
					} else {
						PointOfInterest poi = new PointOfInterest(poiId);
						Date currentTime = Calendar.getInstance().getTime();
						getApplicationContext();

						// The opening check uses the current time and the day period derived from
						// periodEnd.
						if (poi.isOpenAtTime(currentTime, tripDatabase,
								DayPeriod.fromValue(periodEnd))) {
							if (tripDatabase.reorderVisits(poiId, periodStart,
									periodEnd, dateRange.tripId, this)) {
								button.setAdded(false);
							}

							restartLoader(poiId);

						} else {
							// The id and button go into fields before the confirmation dialog
							// opens; the last argument is the message's resource id.
							this.pendingPoiId = poiId;
							this.addRemoveButton = button;
							Navigator.getInstance();
							Navigator.showConfirmDialog(this,
									getString(R.string.Add_to_the_trip),
									getString(R.string.Cancel),
									getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
									R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
						}
					}
				}

			} else {
				PointOfInterest poi = new PointOfInterest(poiId);
				Date currentTime = Calendar.getInstance(
						TimeZone.getTimeZone("GMT")).getTime();
				getApplicationContext();
				// In this branch the period bounds are not checked, and isOpenOn takes no day
				// period.
				if (poi.isOpenOn(currentTime, tripDatabase)) {
					if (tripDatabase.reorderVisits(poiId, periodStart,
							periodEnd, dateRange.tripId, this)) {
						button.setAdded(false);
					}

					restartLoader(poiId);

				} else {
					this.pendingPoiId = poiId;
					this.addRemoveButton = button;

					Navigator.getInstance();
					Navigator.showConfirmDialog(this,
							getString(R.string.Add_to_the_trip),
							getString(R.string.Cancel),
							getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
							R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);

				}
			}

			break;
		// Processes the POI for every trip day, then opens the trip screen from the same DAO.
		case ACCOMODATION:
			button.setAdded(true);
			tripDatabase.processAllDays(poiId, this);
			Navigator.getInstance().startTripFromDao(this, tripDatabase);
			break;
		}

	}

	/**
	 * Returns null while finishing. Each query row yields one marker and one polyline point in the
	 * same order, so the line joins markers in row order.
	 */
	@Override
	protected final Object[] getListItems() {
		if (isFinishing()) {
			return null;
		} else {

			ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();

			ArrayList<MarkerOptions> attractionMarkers = new ArrayList<MarkerOptions>();

			PolylineOptions polOptions = new PolylineOptions();
					
			// Semi-transparent red (alpha 100 of 255), 5 pixels wide.
			polOptions.color(Color.argb(100, 255, 0, 0));
			polOptions.width(5);
			polOptions.visible(true);
	
			Cursor locationsCursor = null;

			// a failed query still returns what was collected; only a failed close yields null
			try {
				try {

					locationsCursor = new IndexedCursor().queryGuides(null, -1,
							null, null, null, tripDatabase, null, dateRange.tripId,
							null, -1);

					while (locationsCursor != null && locationsCursor.moveToNext()) {

						// Cursor positions are zero-based, so the first row's icon shows "1".
						int index = locationsCursor.getPosition() + 1;

						int poiId = locationsCursor.getInt(locationsCursor
								.getColumnIndex("_id"));

						String poiName = locationsCursor
								.getString(locationsCursor
										.getColumnIndex("ZA_ZNAME"));

						int poiIndex = locationsCursor.getInt(locationsCursor
								.getColumnIndex("ZIDMTRIP"));

						BitmapDescriptor icon = BitmapDescriptorFactory
								.fromBitmap(GeoUtils.drawTextOnBitmap(
										BalloonFactory
												.createItineraryMarker(getApplicationContext()),
										String.valueOf(index), 20));

						LatLng latLng = new LatLng(
								locationsCursor
										.getDouble(locationsCursor
												.getColumnIndex("ZA_ZLATITUDE")),
								locationsCursor
										.getDouble(locationsCursor
												.getColumnIndex("ZA_ZLONGITUDE")));

						// The snippet is comma-separated as id, rating, ZIDMTRIP, colour, symbol;
						// id 12, rating 4.5 and ZIDMTRIP 3 start it as "12,4.5,3,".
						// onMarkerInfoClick reads field 0 back.
						String snippet = poiId
								+ ","
								+ locationsCursor.getFloat(locationsCursor
										.getColumnIndex("ZA_ZRATING"))
								+ ",";

						snippet += poiIndex + ",";

						snippet += StringUtils
								.formatColor(locationsCursor
										.getString(locationsCursor
												.getColumnIndex("ZA_MAINCOLOR")))
								+ ",";

						snippet += locationsCursor.getString(locationsCursor
								.getColumnIndex("ZSYMBOL"));

						
						MarkerOptions options = new MarkerOptions()
								.position(latLng)
								.icon(icon)
								.snippet(snippet).title(poiName);

						markers.add(options);
						polOptions.add(latLng);
					}

					BitmapDescriptor selectedIcon = null;

					// Looks up the cache first, so the selected item's drawable is built only on a
					// miss.
					if (markerIconCache.indexOfKey(itemId) < 0) {

						Drawable background = BalloonFactory.createMarkerDrawable(
								cityIndex, itemName, getApplicationContext(), null);

						selectedIcon = BitmapDescriptorFactory
								.fromBitmap(toBitmap(background));
						markerIconCache.put(itemId, selectedIcon);
					} else {
						selectedIcon = markerIconCache.get(itemId);
					}

					if (this.mapBounds != null) {

						new org.pellatec.track.LatLngBoundsCalc(
								this.mapBounds[0][0], this.mapBounds[0][1],
								this.mapBounds[1][0], this.mapBounds[1][1]);

						// Fills attractionMarkers using the stored SHOW_FAVORITE flag (false when
						// unset) and the selected icon.
						this.tripDatabase.addAttractionMarkers(this.itemId,
								attractionMarkers, ListPositionStore.getBoolean(
										"SHOW_FAVORITE", false), selectedIcon, -1);

					}
				} catch (Exception e) {
				} finally {
					// The cursor is closed in finally, even when the loop throws.
					if (locationsCursor != null) {
						locationsCursor.close();
					}
				}

				// The order here must match the index casts in setListItems.
				return new Object[] { markers, polOptions, attractionMarkers };
			} catch (Exception e1) {
			}

			return null;
		}
	}

	/**
	 * Does nothing while finishing or for null input; any exception stops the remaining steps
	 * silently.
	 */
	@Override
	protected final void setListItems(Object[] arrays) {
		if (isFinishing()) {
			return;
		}

		if (arrays == null) {
			return;
		}
		
		
		if (this.mapView != null) {
			try {
			// Attraction markers are added before the itinerary markers.
			for (MarkerOptions marker :  (ArrayList<MarkerOptions>)arrays[2]) {
				((GoogleMtripMap) this.mapView)
				.addMarkerOverlay(marker);
	
			}
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			ArrayList<MarkerOptions> markers = (ArrayList) arrays[0];
			// Each itinerary marker's position goes into the bounds builder as it is added.
			for (MarkerOptions marker : markers) {
					((GoogleMtripMap) this.mapView)
							.addMarkerOverlay(marker);
					
					builder.include(marker.getPosition());
				}
			// The camera moves only when there is at least one marker, because
			// LatLngBounds.Builder.build throws with no points; the padding is 100 pixels.
			if (!markers.isEmpty()) {
			((GoogleMtripMap) this.mapView).moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100)); 
			}
			((GoogleMtripMap) this.mapView)
			.addPolylineOverlay((PolylineOptions) arrays[1]);

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Clears every marker and polyline from the underlying map, not only those added by
	 * setListItems.
	 */
	@Override
	protected final void refreshItems() {
		if (this.mapView != null) {
			((GoogleMtripMap) this.mapView).getMap().clear();			
		}

	}

	/**
	 * Rereads the mode after the superclass call, so a mode changed in the session since
	 * initServices takes effect.
	 */
	@Override
	protected final void showLoadingIndicator() {
		super.showLoadingIndicator();
		this.browserMode = AppSession.getInstance().browserMode;

		if (this.browserMode == null) {
			this.browserMode = BrowserMode.GUIDE;
		}
	}

	/**
	 * The bounds are read before the superclass handles map creation.
	 */
	@Override
	protected final void onMapCreated() {
		this.mapBounds = getVisibleBounds();
		super.onMapCreated();
	}

	@Override
	public final Class getActivityClass() {
		return GuideBrowserListActivity.class;
	}

	/**
	 * A null marker is ignored; a missing snippet or a non-numeric first field throws before
	 * updateView and is swallowed.
	 */
	@Override
	protected final void onMarkerInfoClick(Marker marker) {

		if (marker == null) {
			return;
		}

		try {
			int index = Integer.valueOf(marker.getSnippet().split(",")[0]);
			updateView();
		} catch (Exception e) {
		}

	}

	/**
	 * Zoom level changes are ignored.
	 */
	@Override
	public final void setLevel(float level) {
		
	}

	/**
	 * Always reports inactive.
	 */
	@Override
	public final boolean isActive() {
		return false;
	}

}
