/*
 * Shows trip attractions and the user's pictures as markers on a Google map and moves the camera
 * to a chosen place, the trip's bounding box or a saved position. onMapCreated captures the
 * visible bounds before the base class runs; getListItems then builds MarkerOptions from the trip
 * database, caching one icon per id, and setListItems adds them to the map and positions the
 * camera. initOverlays resolves the place from the "ID_POI_KEY" extra according to the stored map
 * mode. Location fixes reach handler4 through onLocationReceived, and search and area selections
 * also move the view.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.Navigator;
import com.velbevik.data.LocationTracker;
import com.velbevik.enums.MapMode;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppConstants;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.fragment.DataLoadListener;
import com.velbevik.view.fragment.GpsLocationCallback;
import com.velbevik.view.fragment.SearchCallback;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

import java.util.ArrayList;

public class GoogleMapViewActivity extends AbstractGoogleMtripActivity implements AreaSelectionCallback, DataLoadListener, SearchCallback, GpsLocationCallback {
	/**
	 * Read in checkMapDataAvailable with true as default; only showYourPicture is consulted when
	 * markers are built here.
	 */
	protected boolean showFavorite;
	protected boolean showYourPicture;
	protected boolean showTopTenAttractions;
	/**
	 * Visible map bounds from onMapCreated; getListItems returns null until they are set.
	 */
	private double[][] bounds;
	/**
	 * POI to center the map on, resolved from the id passed in the intent.
	 */
	private PointOfInterest selectedPoi;
	
	/**
	 * Applies fixes passed in by onLocationReceived on the thread that created the activity. A fix
	 * that checkLocationAtDestination rejects stops all location updates; an accepted one goes to
	 * onLocationChanged and the camera animates to it at the default zoom. Any exception is
	 * ignored.
	 */
	Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg != null && isFinishing() == false) {
					Location l = (Location) msg.obj;
					
					if (checkLocationAtDestination(l, getTripDao(), true) == false) {
						locationManager.stopUpdates();
						return;
					}
					GoogleMapViewActivity.this.onLocationChanged(l);
					((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()),
							AppConstants.DEFAULT_ZOOM));
				}
			} catch (Exception ignore) {
			}
		}
	};

	/**
	 * Marker icons cached by POI id.
	 */
	private SparseArray<BitmapDescriptor> markerIcons = new SparseArray<BitmapDescriptor>();
	/**
	 * Key passed to AppPreferences to read the stored latitude, longitude and zoom in
	 * setListItems.
	 */
	private int prefKey = 947381;
	
	@Override
	public final boolean hasLocationFix() {
		return false;
	}

	@Override
	protected final Object[] getListItems() {
		// Nothing is built while finishing or before the bounds exist, and setListItems skips a
		// null result.
		if (isFinishing() || bounds == null) {
			return null;
		}
		try {
			ArrayList<MarkerOptions> result = new ArrayList<MarkerOptions>();
			new org.pellatec.track.LatLngBoundsCalc(bounds[0][0], bounds[0][1], bounds[1][0], bounds[1][1]);
			MarkerOptions selected = null;
			
			Cursor c = null; 
			
			try {
				c = tripDatabase.getMapSubjects();
				while (c != null && c.moveToNext()) {
					// Only rows with ZSHOW_ON_MAP equal to 1 get markers; an id's icon is built
					// from its main color and symbol the first time and taken from markerIcons
					// afterwards, so repeated ids create no new bitmap.
					int id = c.getInt(c.getColumnIndex("ZIDMTRIP"));
					
					if (c.getInt(c.getColumnIndex("ZSHOW_ON_MAP")) == 1) {
						BitmapDescriptor pin = null;
						
						if (markerIcons.indexOfKey(id) < 0) {
							pin = BitmapDescriptorFactory.fromBitmap(toBitmap(BalloonFactory.createMarkerDrawable(
									StringUtils.parseColor(c.getString(c
											.getColumnIndex("ZA_MAINCOLOR"))),
									c.getString(c.getColumnIndex("ZSYMBOL")),
									getApplicationContext(), null)));
							
							markerIcons.put(id, pin);
						} else {
							pin = markerIcons.get(id);
						}
						// The favorite flag here defaults to false, and the selected POI's
						// database id is passed, or -1 when none; the first non-null marker
						// returned becomes the selected one.
						MarkerOptions marker = tripDatabase.addAttractionMarkers(id, result, settings
								.getBoolean("SHOW_FAVORITE", false),
								pin, (selectedPoi != null ? selectedPoi.dbId : -1));
						
						if (selected == null && marker != null) {
							selected = marker;
						}
					}
				}
			} catch (Exception ignored) {
			} finally {
				// The cursor is closed even when a row throws; a failure stops reading further
				// rows but keeps the markers already built.
				if (c != null) {
					c.close();
				}
			}
			
			// Picture markers share one icon cached under 900002, the same value used as the
			// subject id for its color and symbol.
			if (showYourPicture) {
				BitmapDescriptor pin = null;
				
				// If Your Picture
				if (markerIcons
						.indexOfKey(900002) < 0) {
					
					pin = BitmapDescriptorFactory
							.fromBitmap(toBitmap(BalloonFactory
									.createMarkerDrawable(tripDatabase
											.getSubjectColor(900002),
											tripDatabase
													.getSubjectSymbol(900002),
											getApplicationContext(), null)));
					markerIcons.put(900002,
							pin);
				} else {
					pin = markerIcons
							.get(900002);
				}
				tripDatabase.addPictureMarkers(result, pin);
				pin = null;
			}
			// Slot 0 holds the MarkerOptions list and slot 1 the selected marker or null; any
			// failure returns null instead.
			return new Object[] {
					result, selected };
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected final void setListItems(Object[] data) {
		if (isFinishing() == false && data != null) {
			// add items to the Map...
			for (MarkerOptions w : (ArrayList<MarkerOptions>)data[0]) {
				// Anchors each info window at the bottom center of its icon, in the 0-to-1 image
				// coordinates the Maps API uses.
				w.infoWindowAnchor(0.5f, 1.0f);
				((GoogleMtripMap) mapView).getMap().addMarker(w);
			}

			Context context = getApplicationContext();
			
			// A valid selected POI takes priority: the balloon flag is set and the camera zooms to
			// it.
			if (selectedPoi != null && selectedPoi.isValid()) {
				settings.putBoolean("IS_OPEN_BALOON", true);
				((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedPoi.latitude,
						selectedPoi.longitude), AppConstants.DEFAULT_ZOOM));
				if (data[1] != null) { 
				}
			} else {
				AppConfig.getInstance(context);
				
				// When the install flag or the reset preference is set, the camera goes to the
				// trip bounding box's center at its gridX zoom; both flags are cleared only after
				// that move, so a missing box or center leaves them set for a later load.
				if (settings.isSecureFlag(AppConfig.getInstallKey())
						|| AppPreferences.isResetGmap(context)) {
					MapRegion rh = tripDatabase.getBoundingBox(false, false);
					
					if (rh != null) {
						org.pellatec.track.GeoPoint center = rh.getCenter();
						
						if (center != null) {
							((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
									center.latitude, center.longitude), rh.gridX));
							AppConfig.getInstance(context);
							settings.putSecureBoolean(AppConfig.getInstallKey(), false);
							AppPreferences.setResetGmap(context, false);
						}
					}
				} else {
					float lat = AppPreferences.getLatitude(prefKey, context);
					float lon = AppPreferences.getLongitude(prefKey, context);
					int zoom = AppPreferences.getZoom(prefKey, context);
					
					// A stored position is used only when latitude and longitude are not both -1,
					// zoom is not -1 and the point lies inside getMapCenter(); for example 48.85,
					// 2.35 at zoom 14 inside that area moves the camera at once without animation.
					if ((!(lon == lat && lat == -1)) && zoom != -1
							&& getMapCenter().containsCoordinate(lat, lon)) {
						((GoogleMtripMap) mapView)
								.moveCamera(CameraUpdateFactory
										.newLatLngZoom(new LatLng(lat, lon),
												zoom));
					} else if (!hasSavedMapPosition()) {
						// With no usable stored position and none saved, the bounding box center
						// is shown but no flags are cleared.
						MapRegion rh = tripDatabase.getBoundingBox(false, false);
						
						if (rh != null) {
							org.pellatec.track.GeoPoint center = rh.getCenter();
							
							if (center != null) {
								((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
										center.latitude, center.longitude), rh.gridX));
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected final void refreshItems() {
		// Removes everything from the Google map while markerIcons is kept, so icons built earlier
		// are reused.
		if (mapView != null) {
			((GoogleMtripMap) mapView).getMap().clear();
		}
	}
	
	@Override
	protected final void onMapCreated() {
		// Bounds are set before the base method runs so anything it starts already sees them.
		bounds = getVisibleBounds();
		super.onMapCreated();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (markerIcons != null) {
			markerIcons.clear();
			markerIcons = null;
		}
		selectedPoi = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// if we dont have a network connection than show message
		if (StringUtils.isNetworkAvailable(getApplicationContext()) == false) {
			// Only shows a short toast; onCreate goes on either way.
			MtripUtils.showToastWithResource(
					this,
					"}",
					R.string.No_network_is_detected,
					(ViewGroup)findViewById(android.R.id.content),
					Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	protected final int getLayoutResId() {
		return R.layout.google_map_view_activity;
	}

	@Override
	protected final void configureMapLoading() {
		setupDisplayOptionButton();
		findViewById(R.id.searchBtn)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Navigator.showSearch(getSupportFragmentManager());
					}
				});
		// Select the map tab in the toolbar
		((ToolBarFragment)getSupportFragmentManager().findFragmentById(
				R.id.toolbarFragment)).selectTab(R.id.mapRL);
	}

	@Override
	protected final boolean checkMapDataAvailable() {
		// These defaults are true, while getListItems reads SHOW_FAVORITE itself with a default of
		// false.
		showFavorite = settings.getBoolean("SHOW_FAVORITE", true);
		showYourPicture = settings.getBoolean("SHOW_YOUR_PICTURE", true);
		showTopTenAttractions = settings.getBoolean("SHOW_TOP_TEN_ATTRATIONS", true);
		return true;
	}

	@Override
	protected final void initOverlays() {
		if (mapView == null || ((GoogleMtripMap) mapView).getMap() == null) {
			return;
		}
		final Context context = getApplicationContext();
		
		// The stored mode decides how the extra is read: in picture exploration it is a picture id
		// wrapped into a PointOfInterest, otherwise an attraction id; a missing extra gives -10.
		MapMode mMode = MapMode.fromValue(AppPreferences.getMapMode(context, MapMode.EXPLORATION.value));
		int mPoiId = getIntent().getIntExtra("ID_POI_KEY",
				-10);

		if (mMode == MapMode.LOCATE_POI_PICTURE_EXPLORATION) {
			selectedPoi = new PointOfInterest(getTripDao()
					.getPicture(null, mPoiId, true), tripDatabase);
		} else {
			selectedPoi = tripDatabase.loadAttractionDetails(mPoiId);
		}
		
		if (selectedPoi != null) {
			settings.putBoolean("IS_OPEN_BALOON", true);
			((GoogleMtripMap) mapView)
					.animateCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(selectedPoi.latitude,
									selectedPoi.longitude),
									AppConstants.DEFAULT_ZOOM));
		} else {
			// Without a place, the same install-flag and reset rule as in setListItems applies
			// first, and only then a saved camera position is restored.
			AppConfig.getInstance(context);
			if (settings.isSecureFlag(AppConfig.getInstallKey())
					|| AppPreferences.isResetGmap(context)) {
				MapRegion rh = tripDatabase.getBoundingBox(false, false);
				
				if (rh != null) {
					org.pellatec.track.GeoPoint center = rh.getCenter();
					
					if (center != null) {
						((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
								center.latitude, center.longitude), rh.gridX));
						AppConfig.getInstance(context);
						settings.putSecureBoolean(AppConfig.getInstallKey(), false);
						AppPreferences.setResetGmap(context, false);
					}
				}
			} else if (hasSavedMapPosition()) {
				// restore the last saved camera position
				AppConfig instance = AppConfig
						.getInstance(getApplicationContext());
				String appName = instance.getAppName();
				org.mapsforge.core.model.MapPosition mapCenter = ((GoogleMtripMap) mapView)
						.getCenter();
				
				if (mapCenter != null) {
					// Each value comes from settings keyed by the app name and falls back to the
					// map's current center or zoom when not stored.
					float startLat = settings.getFloat(
							getLatitudeKey(appName), (float) mapCenter.geoPoint.latitude);
					float startLon = settings.getFloat(
							getLongitudeKey(appName), (float) mapCenter.geoPoint.longitude);
					int zoom = settings.getInt(
							getZoomLevelKey(appName), mapCenter.zoomLevel);
					((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat,
							startLon), zoom));
				}
			}
		}
	}

	@Override
	protected final void onMapShown() {
		// The load task starts one second after the map is shown, through a Handler on the current
		// thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startLoadTask();
			}
		}, 1000);
	}

	@Override
	public final LocationTracker getLocationProvider() {
		return locationManager;
	}

	@Override
	public final void onLocationReceived(Location location) {
		if (location != null && isFinishing() == false) {
			// Fixes go to handler4 as a Message instead of being applied here; null fixes and
			// those arriving while finishing are dropped.
			Message msg = Message.obtain();
			msg.obj = location;
			if (handler4 != null) {
				handler4.sendMessage(msg);
			}
		}
	}

	@Override
	protected final void handleBack() {
		// When popBackStackOrContinue returns true, the trip screen is started from the DAO.
		if (Navigator.popBackStackOrContinue(this, getSupportFragmentManager())) {
			Navigator.getInstance().startTripFromDao((Context) this, getTripDao());
		}
	}

	@Override
	public final void onLoadStart() {
		// Both load callbacks just start the load task again.
		startLoadTask();
	}
	
	@Override
	public final void onLoadEnd(boolean isFoundAny) {
		startLoadTask();
	}

	@Override
	public final boolean isActive() {
		return false;
	}

	@Override
	public final boolean hasSelection() {
		return true;
	}
	
	@Override
	public final String getQueryText() {
		// The last query is read from settings under getMessageKey, empty when none is stored.
		return settings.getString(getMessageKey(), "");
	}

	@Override
	public final void onItemSelected(int itemId, int searchType,
			int locationId, String addressProperties) {
		// Search picks are looked up as attraction ids and shown at the fixed zoom 17 instead of
		// DEFAULT_ZOOM.
		if (mapView != null) {
			// The camera stays put when no attraction matches the id.
			PointOfInterest poi = getTripDao().loadAttractionDetails(itemId);
			if (poi == null) {
				return;
			}
			((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.getLatitude(), poi.getLongitude()),
					17));
		}
	}

	@Override
	public final void setLevel(float level) {
	}

	@Override
	public final void onAreaSelected() {
		// Asks the database for a box with all four flags true and shows it as a layer; a null box
		// leaves the map unchanged.
		MapRegion coordinateRectangle = tripDatabase.findBox(true, true, true, true);
		
		if (coordinateRectangle != null) {
			showLayer(coordinateRectangle, true);
		}
	}

	@Override
	public final void onSearchResultSelected(SKSearchResult result, String searchString) {
	}
}
