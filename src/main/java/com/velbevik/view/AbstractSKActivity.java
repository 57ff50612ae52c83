package com.velbevik.view;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.velbevik.map.MapController;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MapOverlays;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.NullTarget;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.versioning.SKMapUpdateListener;
import com.skobbler.ngx.versioning.SKVersioningManager;

import org.mapsforge.core.model.GeoPoint;

/**
 * Base activity displaying an SK map.
 */
public abstract class AbstractSKActivity extends AbstractGeneralMtripMapViewActivity
		implements SKMapSurfaceListener, SKMapUpdateListener {

	private AnnotationLoaderThread regionTask;

	protected SKCalloutView calloutView;

	@Override
	public MapController createMapView() {
		return findMapSurfaceView();
	}

	/**
	 * Call on create.
	 * 
	 * @param savedInstanceState
	 *            saved inst
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Context context = getApplicationContext();
		// Overlays are set up before the superclass creates the view, so they exist by the time
		// map initialization runs.
		MapOverlays.initSkobblerMaps(context, AppConfig.isCategoryPoiTranslated(context));
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns the SK map surface view of the layout.
	 */
	public SKMapSurfaceViewIMap findMapSurfaceView() {
		return (SKMapSurfaceViewIMap) this.findViewById(R.id.glSurface);
	}

	@Override
	protected void showLoadingIndicator() {
	}

	/**
	 * Ends an annotation task.
	 */
	protected final void cancelTask() {
		if (this.regionTask != null) {
			this.regionTask.cancel();
			this.regionTask = null;
		}
	}

	private static long lastStartTime = 0;

	/**
	 * Starts a new annotation task, at most once per second.
	 * 
	 * @param visibleRegion
	 *            current visible region
	 * @param force
	 *            passed on to the task
	 */
	protected final void startRegionTask(SKCoordinateRegion visibleRegion, boolean force) {
		// lastStartTime is static, so the one-second throttle is shared by every instance of this
		// activity and its subclasses; a request inside the window is dropped, not deferred, and
		// the previous task keeps running.
		if (System.currentTimeMillis() - lastStartTime > 1000) {
			lastStartTime = System.currentTimeMillis();
			// The reference to any earlier task is overwritten without cancelling it, so
			// cancelTask only reaches the most recent one.
			this.regionTask = new AnnotationLoaderThread(this, visibleRegion, force);
			this.regionTask.start();
		}
	}

	@Override
	protected final void initializeMap() {
		new StringBuilder("onCreateCustom ").append(getClass().toString());
		final NullTarget nullTarget = new NullTarget();
		this.showLoadingIndicator();

		this.configureMapLoading();
		// Without map data the view is never looked up, so mapView stays unset and no map
		// callbacks are registered.
		if (!this.checkMapDataAvailable()) {
			return;
		}
		try {
			this.mapView = this.findMapSurfaceView();
		} catch (Exception e) {
		}
		// After a failed lookup mapView keeps whatever value it held before, so handleBack is
		// reached only when a view is present but the activity is finishing; that branch also
		// requires not finishing, so nothing runs while finishing.
		if (mapView != null && !this.isFinishing()) {
			this.onMapCreated();
		} else if (mapView == null && !this.isFinishing()) {
			this.onMapUnavailable();
		} else if (!this.isFinishing()) {
			this.handleBack();
		}
	}

	@Override
	protected void onMapCreated() {
		((SKMapSurfaceViewIMap) mapView).setMapSurfaceListener(this);
		calloutView = ((SKMapSurfaceViewIMap) mapView).getCalloutView();
		SKVersioningManager.getInstance().setMapUpdateListener(this);
	}

	@Override
	protected final void initOverlays() {
		if (!this.isFinishing() && this.mapView != null) {

			MapRegion mapRegion = ((SKMapSurfaceViewIMap) mapView).getRegion();
			if (mapRegion != null) {
				// A saved position is used only when both coordinates pass validation and lie
				// inside the current region; otherwise the map falls back to the region's own
				// center. The -500 defaults are outside any valid coordinate range, so a missing
				// entry always fails the check.
				if (hasSavedMapPosition()) {

					AppConfig.getInstance(getApplicationContext());
					String appName = AppConfig.getAppName();
					float latitude = ListPositionStore.getFloat(getLatitudeKey(appName), -500);
					float longtitude = ListPositionStore.getFloat(getLongitudeKey(appName), -500);
					// A missing zoom entry yields -1, which the byte cast keeps as -1; it is used
					// only if the saved coordinates are accepted.
					byte zoomLevel = (byte) ListPositionStore.getInt(getZoomLevelKey(appName), -1);
					if (GeoUtils.isValidCoordinate(latitude, longtitude)
							&& mapRegion.containsCoordinate(latitude, longtitude)) {
						((SKMapSurfaceViewIMap) mapView).centerOnLocation(GeoPoint.toLocation(latitude, longtitude), zoomLevel);
						return;
					}
				}
				if (!this.isFinishing()) {
					// zoom level halfway between the region's two bounds
					byte desire = (byte) (mapRegion.gridY - (mapRegion.gridY - mapRegion.gridX) / 2);
					((SKMapSurfaceViewIMap) mapView).centerOnLocation(mapRegion.getCenter().toLocation(), desire);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask();
		// cancelTask already clears regionTask, so this block never runs in practice.
		if (regionTask != null) {
			regionTask.cancel();
			regionTask = null;
		}
		calloutView = null;
	}

	@Override
	public final void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		((SKMapSurfaceViewIMap) mapView).reportLocation(location);
	}

	/**
	 * Places the marker at the coordinate and centers the map on it.
	 * 
	 * @param sKCoordinate
	 */
	public void moveToCoordinate(SKCoordinate sKCoordinate) {
		((SKMapSurfaceViewIMap) mapView).removeAnnotation(-400);
		((SKMapSurfaceViewIMap) mapView).addMapAnnotation(MarkerFactory.createMarker(
				-400, sKCoordinate.getLatitude(), sKCoordinate.getLongitude(),

				getApplicationContext()));
		((SKMapSurfaceViewIMap) mapView).centerOnCoordinate(sKCoordinate);
	}

	/**
	 * Key current subject to save for activity
	 * 
	 * @return
	 */
	@Override
	public String getCurrentSubjectKey() {
		// Every key combines the concrete activity class and the app name, so each activity and
		// app keeps its own saved state.
		final String activityName = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + activityName + "_" + AppConfig.getAppName();
	}

	/**
	 * Key map mode to save for activity
	 * 
	 * @return
	 */
	@Override
	public String getSubtitle() {
		final String activityName = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_MAP_MODE_" + activityName + "_" + AppConfig.getAppName();
	}

	/**
	 * Key message to save for activity
	 * 
	 * @return
	 */
	public String getMessageKey() {
		final String activityName = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "mess_" + activityName + "_" + AppConfig.getAppName();
	}

	/**
	 * Key id_poi for activity
	 * 
	 * @return
	 */
	@Override
	public String getCategory() {
		final String activityName = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "id_poi_key_of_br_" + activityName + "_" + AppConfig.getAppName();
	}

	/**
	 * Key current position poi for activity
	 * 
	 * @return
	 */
	@Override
	public String getPositionKey() {
		final String activityName = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "CURRENT_POSITION_POI_" + activityName + "_" + AppConfig.getAppName();
	}

	/**
	 * Key has view pager for activity
	 * 
	 * @return
	 */
	@Override
	public String getHint() {
		final String activityName = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + activityName + "_" + AppConfig.getAppName();
	}

	/**
	 * Called when a new version of the map is detected
	 *
	 * @param versionID
	 *            the version ID
	 */
	@Override
	public void onNewVersionDetected(int versionID) {

	}

	/**
	 * Callback when the new map version is set
	 *
	 * @param versionID
	 *            the version ID
	 */
	@Override
	public void onMapVersionSet(int versionID) {

	}

	/**
	 * Called when no new version of the currently used map has been detected
	 */
	@Override
	public void onNoNewVersionDetected() {

	}

	/**
	 * Called when a time out for version file downloading is encountered
	 */
	@Override
	public void onVersionFileDownloadTimeout() {

	}

	@Override
	public boolean onVisitUpdated() {
		return true;
	}

	@Override
	public void onActionPan() {

	}

	@Override
	public void onActionZoom() {

	}

	@Override
	public void onSurfaceCreated(SKMapViewHolder holder) {
		MapOverlays.configureMap((SKMapSurfaceViewIMap) mapView);
		MarkerFactory.hideView(AbstractSKActivity.this.findViewById(R.id.hack_fake_bkg));
		// The region is read off the main thread and applied in onPostExecute; a failed read gives
		// a null region, which is still handed to showRegion, and initOverlays then does nothing
		// if the view reports no region.
		AsyncTask aTask = new AsyncTask() {

			private MapRegion loadMapData() {
				MapRegion mapRegion = null;
				try {
					mapRegion = AbstractSKActivity.this.tripDatabase.getBoundingBox(true, true);
				} catch (Exception e) {
				}
				return mapRegion;
			}

			@Override
			protected final Object doInBackground(Object[] params) {
				return loadMapData();
			}

			@Override
			protected final void onPostExecute(Object result) {
				MapRegion mapRegion = (MapRegion) result;
				super.onPostExecute(mapRegion);
				// The activity may have finished while the database was read, so the view is
				// touched only if it is still live.
				if (!AbstractSKActivity.this.isFinishing() && AbstractSKActivity.this.mapView != null) {
					((SKMapSurfaceViewIMap) mapView).showRegion(mapRegion, false, false);
					// Overlays are centered only after showRegion, so a saved or computed center
					// replaces the region view rather than being overwritten by it.
					AbstractSKActivity.this.initOverlays();
					AbstractSKActivity.this.onMapShown();
					// enable gps
					if (hasOfflineMode()) {
						((SKMapSurfaceViewIMap) mapView).enableMyLocation();
					}
				}
			}
		};
		aTask.execute();
	}

	@Override
	public void onMapRegionChanged(SKCoordinateRegion region) {

	}

	@Override
	public void onMapRegionChangeStarted(SKCoordinateRegion region) {

	}

	@Override
	public void onMapRegionChangeEnded(SKCoordinateRegion region) {

	}

	@Override
	public void onDoubleTap(SKScreenPoint point) {
		((SKMapSurfaceViewIMap) mapView).zoomInAtPoint(point);
	}

	@Override
	public void onSingleTap(SKScreenPoint point) {
		if (calloutView != null) {
			// A single tap anywhere on the map hides any open callout.
			calloutView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRotateMap() {

	}

	@Override
	public void onLongPress(SKScreenPoint point) {

	}

	@Override
	public void onInternetConnectionNeeded() {

	}

	@Override
	public void onMapActionDown(SKScreenPoint point) {

	}

	@Override
	public void onMapActionUp(SKScreenPoint point) {

	}

	@Override
	public void onPOIClusterSelected(SKPOICluster cluster) {

	}

	@Override
	public void onMapPOISelected(SKMapPOI poi) {

	}

	@Override
	public void onCustomPOISelected(SKMapCustomPOI poi) {

	}

	@Override
	public void onCompassSelected() {

	}

	@Override
	public void onCurrentPositionSelected() {

	}

	@Override
	public void onObjectSelected(int i) {
	}

	@Override
	public void onInternationalisationCalled(int i) {
	}

	@Override
	public void onBoundingBoxImageRendered(int i) {

	}

	@Override
	public void onGLInitializationError(String message) {

	}

	@Override
	public final void setLevel(float zoom) {
	}

	@Override
	public boolean isActive() {
		// The map counts as unavailable while the activity is finishing, even with a live surface.
		if (mapView == null || ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView() == null) {
			return true;
		}
		return isFinishing();
	}
}
