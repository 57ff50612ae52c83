/*
 * Google Maps base screen for the guide's map views. createMapView hands back the map fragment,
 * and onMapCreated centres the camera on the trip's bounding box. When info windows are enabled,
 * it also installs a balloon built from comma-separated marker snippet fields, and clicks on that
 * balloon go to onMarkerInfoClick, which stores the chosen place in preferences before opening the
 * POI guide. Preference keys combine the name of getActivityClass with the app name, so subclasses
 * that keep getActivityClass share the same keys. At most one ActivityLoadTask is kept at a time,
 * and onDestroy cancels it and drops the map references.
 */
package com.velbevik.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.velbevik.Navigator;
import com.velbevik.map.MapController;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

public abstract class AbstractGoogleMtripActivity extends AbstractGeneralMtripMapViewActivity {

	/**
	 * Filled lazily by getMapCenter from tripDatabase.findDefaultBox and reset to null in
	 * onDestroy, so it is looked up again after recreation.
	 */
	protected MapRegion mapCenter;
	
	protected abstract Object[] getListItems();
	
	protected abstract void setListItems(Object[] items);
	
	protected abstract void refreshItems();
	
	/**
	 * Stays null until the first non-null location fix arrives in onLocationChanged.
	 */
	protected LatLng lastLatLng;

	/**
	 * Holds the latest task only; startLoadTask cancels any previous task before replacing it, and
	 * onDestroy cancels it.
	 */
	ActivityLoadTask loadTask;

	@Override
	public final MapController createMapView() {
		// The cast requires the fragment with id mapViewId to be a GoogleMtripMap.
		GoogleMtripMap map = (GoogleMtripMap) getSupportFragmentManager().findFragmentById(R.id.mapViewId);
		return map;
	}

	/**
	 * Returns the bitmap a BitmapDrawable already holds; other drawables are drawn into a new
	 * ARGB_8888 bitmap of their intrinsic size, which Bitmap.createBitmap rejects when either size
	 * is zero or negative.
	 */
	public static Bitmap toBitmap(Drawable drawable1) {

		Bitmap bitmap;
		if (drawable1 instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable1).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable1.getIntrinsicWidth(),
					drawable1.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds must match the canvas, or the drawable would paint only part of the
			// bitmap.
			drawable1.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable1.draw(canvas);
		}
		return bitmap;
	}
	
	@Override
	public boolean hasOfflineMode() {
		return true;
	}
	
	/**
	 * Returns null until the map exists. The result is {{south latitude, east longitude}, {north
	 * latitude, west longitude}}; for example, SW (10,20) and NE (11,21) give {{10,21},{11,20}}.
	 */
	public final double[][] getVisibleBounds() {
		GoogleMap map = ((GoogleMtripMap) mapView).getMap();
		if (map == null)
			return null;
		VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();

		double sw[] = {visibleRegion.latLngBounds.southwest.longitude, visibleRegion.latLngBounds.northeast.latitude};
		double ne[] = {visibleRegion.latLngBounds.northeast.longitude, visibleRegion.latLngBounds.southwest.latitude};
		double bounds[][] = new double[2][2];
		bounds[0][0] = ne[1];
		
		bounds[0][1] = ne[0];
		
		bounds[1][0] = sw[1];
		bounds[1][1] = sw[0];
		return bounds;
	}
	
	protected final void startLoadTask() {
		if (loadTask != null)
			StringUtils.cancelTask(loadTask);
		loadTask = new ActivityLoadTask(this);
		loadTask.execute();
	}
	
	@Override
	protected void showLoadingIndicator() {
		// Only reloads the preferences instance into settings; onMarkerInfoClick writes through
		// that field.
		settings = AppPreferences.getInstance(getApplicationContext());
	}
	
	@Override
	protected void onMapCreated() {
		if (((GoogleMtripMap) mapView).getMap() != null) {
			((GoogleMtripMap) mapView).getMap().setMyLocationEnabled(true);
			// The zoom level comes from the region's gridY, and the camera moves only when both
			// the region and its centre exist.
			MapRegion region = tripDatabase.getBoundingBox(true, true);
			if (region != null) {
				GeoPoint c = region.getCenter();
				if (c != null) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(c.latitude, c.longitude), region.gridY);
					((GoogleMtripMap) mapView).moveCamera(cameraUpdate);
				}
			}
			if (isInfoWindowEnabled()) {
				((GoogleMtripMap) mapView).getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					
					// Inflated on the first call and reused for every later marker.
					View infoView;
					@Override
					public View getInfoWindow(Marker marker) {
						
						try {
							// snippet: rating, ..., subject id, subject color, subject symbol
							String[] parts = marker.getSnippet().split(",");
							
							// Fields are read by position: [1] is the rating as a float, [3] is
							// the background colour as a decimal int, and [4] is the subject
							// symbol.
							if (infoView == null) {
								infoView = getLayoutInflater().inflate(R.layout.custom_balloon_overlay_osm, null);
							}
							TextView tempBalloonTextView = null;

							// Integer.valueOf accepts only decimal text such as "-65536"; a value
							// like "#FF0000" throws and falls to the catch.
							infoView.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(Integer.valueOf(parts[3]));
							tempBalloonTextView = (TextView) infoView.findViewById(R.id.iconSubject1ITV);
							tempBalloonTextView.setTypeface(FontManager.getMtripSubjectsTypeface(AbstractGoogleMtripActivity.this.getApplicationContext()));
							tempBalloonTextView.setText(parts[4]);
							tempBalloonTextView = (TextView) infoView.findViewById(R.id.balloon_item_title);
							tempBalloonTextView.setText(marker.getTitle());
							TextView t = (TextView) infoView.findViewById(R.id.poiRatingBarRB); 
							t.setTypeface(FontManager.getMtripTypeface(AbstractGoogleMtripActivity.this.getApplicationContext()));
							// For example, a snippet field "4.5" becomes 4.5f before it is turned
							// into star text.
							t.setText(MtripUtils.buildStarRating(Float.valueOf(parts[1]).floatValue(), getApplicationContext()));
							
							return infoView;
						} catch (Exception ex) {
							
						}
						// A malformed snippet ends here. Google Maps then calls getInfoContents,
						// and because that also returns null, the default info window is shown.
						return null;
					}
					
					@Override
					public View getInfoContents(Marker arg0) {
						return null;
					}
				});
				((GoogleMtripMap) mapView).getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
							
							@Override
							public void onInfoWindowClick(Marker marker) {
								try {
									// Parse errors from a malformed snippet are swallowed, so the
									// map keeps running.
									onMarkerInfoClick(marker);
								} catch (Exception ex) {
									
								}
							}
						});
			}
		}
	}
	
	
	@Override
	protected final void onMapUnavailable() {
		super.onMapUnavailable();

		// The screen closes only when Play services are missing; other causes just keep the
		// behaviour of super.onMapUnavailable.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
			MtripUtils.showShortToast(this, R.string.can_t_find_google_api);
			handleBack();
		}
		
	}
	
	@Override
	protected final boolean usesTileLayer() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		StringUtils.cancelTask(loadTask);
		loadTask = null;
		mapView = null;
		mapCenter = null;
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		if (location != null) {
			lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		}
	}
	
	
	@Override
	public Class getActivityClass() {
		// This class name is embedded in every preference key built below.
		return MapViewActivity.class;
	}
	
	protected boolean isInfoWindowEnabled() {
		return true;
	}
	
	/**
	 * For a snippet "12,4.5,3,-65536,A", this stores category 12, subject 3 and position 0, clears
	 * the view-pager flag and sets the map-mode flag, then opens the POI guide activity.
	 */
	protected void onMarkerInfoClick(Marker marker) {
		settings.putBoolean(getHint(), false);
		settings.putBoolean(getSubtitle(), true);
		String[] parts = marker.getSnippet().split(",");
		settings.putInt(getCategory(), Integer.valueOf(parts[0]).intValue());
		settings.putInt(getCurrentSubjectKey(), Integer.valueOf(parts[2]).intValue());
		settings.putInt(getPositionKey(), 0);
		Navigator.getInstance().startGuideActivity(AbstractGoogleMtripActivity.this, GuideHtmlPoiNavigationMapActivity.class);

	}
	
	@Override
	public String getCurrentSubjectKey() {
		// For example, "KY_CURRENT_SUBJECT_" + MapViewActivity's full class name + "_" + the app
		// name.
		return "KY_CURRENT_SUBJECT_" + getActivityClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	@Override
	public String getSubtitle() {
		return "KY_MAP_MODE_" + getActivityClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	public String getMessageKey() {
		return "mess_" + getActivityClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}

	
	/**
	 * This and the next three key getters return null, so no title, subtitle, footer or header key
	 * exists here.
	 */
	public String getTitleKey() {
		return null;
	}
	
	
	public String getSubtitleKey() {
		return null;
	}
	
	
	public String getFooterKey() {
		return null;
	}
	
	
	public String getHeaderKey() {
		return null;
	}
	
	public String getCurrentSelectionKey() {
		return "current_selection_" + getActivityClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();	
	}


	@Override
	public String getCategory() {
		return "id_poi_key_of_br_" + getActivityClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public String getPositionKey() {
		return "CURRENT_POSITION_POI_" + getActivityClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public String getHint() {
		return "KY_HAS_VIEW_PAGER_" + getActivityClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	/**
	 * The first call caches the default box, and later calls return the cached value until
	 * onDestroy clears it.
	 */
	protected final MapRegion getMapCenter() {
		if (mapCenter == null) {
			mapCenter = tripDatabase.findDefaultBox(true, true);
		}
		return mapCenter;
	}
	

}
