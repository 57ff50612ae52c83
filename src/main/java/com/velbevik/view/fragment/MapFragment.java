package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.map.MapController;
import com.velbevik.util.AppConfig;

public abstract class MapFragment<T extends MapController> extends SyncAwareFragment {
	protected T mapView;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.resume();
		}
	}

	@Override
	public void onDestroy() {
		// Destroy errors are ignored; mapView is cleared only if destroy does not throw.
		super.onDestroy();
		try {
			if (mapView != null) {
				mapView.destroy();
			}
			mapView = null;
		} catch (final Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View customView = inflater.inflate(getLayoutId(),
				container, false);
		getPrimaryDao();
		setupViews();
		initViews(customView);
		// Two stages: prepareMapData in the background, then createMap on the UI thread, then
		// loading content in the background.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected final Boolean doInBackground(Void... params) {
				return prepareInBackground();
			}

			@Override
			protected final void onPostExecute(Boolean done) {
				// A false or failed preparation means no map is created and onMapUnavailable is
				// not called.
				if (!isActivityGone() && done) {
					try {
						mapView = createMap();
					} catch (final Exception e) {
					}
					// onMapUnavailable is called only when createMap returned null or threw while
					// the activity is still alive.
					if (mapView != null && !isActivityGone()) {
						onMapReady();
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected final Boolean doInBackground(
									Void... params) {
								return loadMapContent();
							}

							@Override
							protected final void onPreExecute() {

							}

							@Override
							protected final void onPostExecute(Boolean done) {
								// A null result means loadMapContent threw; attach and refresh are
								// then skipped.
								if (done != null && !isActivityGone()) {
									final MapFragment<T> fragment = MapFragment.this;
									fragment.getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public final void run() {
													try {
														fragment.onMapAttached();
														fragment.refreshMapView();
														if (fragment.isSyncEnabled()) {
															fragment.mapView.enableMyLocation();
														}
													} catch (final Exception e) {
													}
												}
											});
								}
							}

							private Boolean loadMapContent() {
								try {
									mapView.showRegion(
											getPrimaryDao()
													.getBoundingBox(
															true, true),
											false, false);
									loadMapData();
									return true;
								} catch (final Exception e) {
									// Null rather than false signals failure to onPostExecute.
									return null;
								}
							}
						}.execute();
					} else if (!isActivityGone()) {
						onMapUnavailable();
					}
				}
			}

			private Boolean prepareInBackground() {
				try {
					return prepareMapData();
				} catch (final Exception ex) {
					return false;
				}
			}

			@Override
			protected final void onPreExecute() {
			}
		}.execute();
		return customView;
	}

	protected void onMapUnavailable() {

	}

	protected void loadMapData() {

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.pause();
			// The center and zoom are saved under per-class, per-app keys so each map subclass
			// restores its own view.
			org.mapsforge.core.model.MapPosition center = mapView.getCenter();
			if (center != null) {
				org.mapsforge.core.model.GeoPoint point = center.geoPoint;
				AppConfig.getInstance(getActivity().getApplicationContext());
				final String appName = AppConfig.getAppName();
				settings.putFloat(latitudeKey(appName),
						(float) point.latitude);
				settings.putFloat(longitudeKey(appName),
						(float) point.longitude);
				settings.putInt(zoomLevelKey(appName),
						center.zoomLevel);
			}

		}
	}

	protected final String latitudeKey(String appName) {
		return "latitude_" + getFragmentClass().getName() + "_" + appName;
	}

	protected final String longitudeKey(String appName) {
		return "longitude_" + getFragmentClass().getName() + "_" + appName;
	}

	protected final String zoomLevelKey(String appName) {
		return "zoomLevel_" + getFragmentClass().getName() + "_" + appName;
	}

	/**
	 * Subclasses can override this to share saved map state under another class's keys.
	 */
	public Class getFragmentClass() {
		return this.getClass();
	}

	/**
	 * All three keys must exist; a partial save counts as no saved state.
	 */
	protected final boolean hasSavedMapState() {
		AppConfig.getInstance(getActivity().getApplicationContext());
		final String appName = AppConfig.getAppName();
		return settings.hasKey(latitudeKey(appName)) && settings.hasKey(longitudeKey(appName))
				&& settings.hasKey(zoomLevelKey(appName));
	}

	/**
	 * Initializes the views of this map fragment
	 */
	protected abstract void initViews(View view);

	/**
	 * Sets up the views of this map fragment
	 */
	protected abstract void setupViews();

	/**
	 * Tells you that the map is ready in the UI. Use this method to load your
	 * data in the case of the map is ready
	 */
	protected abstract void onMapReady();

	/**
	 * Tells you that the map is attached and that it is now OK to inject such
	 * layers over the map.
	 */
	protected abstract void onMapAttached();

	/**
	 * Creates the map view after it has been prepared using
	 * {@link #prepareMapData()}
	 */
	public abstract T createMap();

	/**
	 * Gets the layout id for this view you want
	 */
	protected abstract int getLayoutId();

	/**
	 * Prepares the map data before starting to create the map
	 * 
	 * @return True if succeeded. You may return false if there is no need
	 *         running the map, and you might do that if preparations have
	 *         failed or something
	 */
	protected abstract boolean prepareMapData();

	/**
	 * Refreshes map view so it can appear in the user's interface
	 */
	protected abstract void refreshMapView();
}
