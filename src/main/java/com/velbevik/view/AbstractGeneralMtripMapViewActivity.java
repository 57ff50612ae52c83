/*
 * Base for map screens over a MapController subclass T. initServices sets the layout and starts a
 * two-stage load: a background check for map data, then creation of the map view on the UI thread.
 * A second background step fits the trip bounding box, and a UI step adds overlays, calls
 * onMapShown and may enable my-location. Locations reach the map view directly and through a
 * message handler. The map's center and zoom are saved in settings on pause, under keys built from
 * the app name and activity class.
 */
package com.velbevik.view;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbevik.data.DataInstaller;
import com.velbevik.data.LocationTracker;
import com.velbevik.map.MapController;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.view.fragment.GpsLocationCallback;
import com.velbevik.view.fragment.RoutingOptionsFragment;
import com.quito.guide.R;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;

/**
 * <p>
 * This activity extends {@link AbstractCompassActivity} to display a common type of map activity The subclass overrides the following abstract
 * methods: <h4>getLayoutResId()</h4>
 * <p>
 * </br> return the map view's layout
 * <h4>initOverlays()</h4>
 * <p>
 * </br> place all the map overlays in this method
 * 
 * 
 */
public abstract class AbstractGeneralMtripMapViewActivity<T extends MapController> extends AbstractCompassActivity implements LocalizedLabels, GpsLocationCallback {

    /**
     * Null until the post step of initializeMap creates it, and again after onDestroy.
     */
    protected T mapView;

    /**
     * Starts true and is set true again on a location timeout; nothing in this class clears it.
     */
    boolean initialLoadPending = true;
    
    LocationMessageHandler locationHandler = new LocationMessageHandler(this);

    /**
     * Returns whether the initial load is still pending
     */
    protected final boolean isInitialLoadPending() {
        return initialLoadPending;
    }

    @Override
    public final void onLocationTimeout() {
        initialLoadPending = true;
    }

    @Override
    public boolean hasLocationFix() {
          return false;
    }

    public final T getMapView() {
        return mapView;
    }

    @Override
    protected final void onWirelessRetry() {
        super.onWirelessRetry();
        final Context context = getApplicationContext();
        // getInstance is called, and its result discarded, before the static AppConfig reads.
        AppConfig.getInstance(context);
        // Restarts the data download with the app name, translation flag and stored counter taken
        // from configuration.
        DataInstaller.startDownload(this, AppConfig.getAppName(), AppConfig.isCategoryPoiTranslated(context), AppConfig.getStoredCounter(context));
    }

    @Override
    public void onReset() {
        MtripUtils.showShortToast(this, R.string.Download_finish);
    }

    /**
     * Sets the layout and starts loading the map
     */
    @Override
    protected void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        new StringBuilder("getViewLayoutRessId ").append(getClass().toString());
        new NullTarget();
        
        // The layout is in place before any loading step runs.
        setContentView(getLayoutResId());
        getTripDao();
        initializeMap();
    }

    protected abstract int getLayoutResId();

    /**
     * Stage one: onPreExecute runs on the UI thread, the data check runs in the background, and an
     * exception there counts as no data. The post step does nothing if the activity is finishing,
     * goes back when data is missing, and otherwise creates the map view.
     */
    protected void initializeMap() {
        new StringBuilder("onCreateCustom ").append(getClass().toString());
        final NullTarget nullTarget = new NullTarget();
        
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                showLoadingIndicator();
                configureMapLoading();
            }

            @Override
            protected Boolean doInBackground(final Void... params) {
                Boolean ok = false;
                try {
                    ok = checkMapDataAvailable();
                } catch (final Exception e) {
                    // NOP
                }
                return ok;
            }

            @Override
            protected void onPostExecute(final Boolean ok) {
            	if(!isFinishing()) {
            		if (!ok) {
            			handleBack();
            		} else {
            			try {
            				// A failure here is swallowed and leaves mapView as it was, which is
            				// null on a first load.
            				mapView = createMapView();
            			} catch (final Exception e) {
            				// NOP
            			}
            			// A null view on a live activity goes to onMapUnavailable, which does
            			// nothing by default; a finishing activity gets no call.
            			if (mapView == null || isFinishing()) {
            				if (mapView == null && !isFinishing()) {
            					onMapUnavailable();
            				} else if (!isFinishing()) {
                				handleBack();
            				}
            			} else {
            				new StringBuilder("speedTestOnXmlOk ").append(getClass().toString());
            				new NullTarget();
            				// onMapCreated runs before the view resumes and before stage two
            				// starts.
            				onMapCreated();
            				if (mapView != null) {
            					mapView.resume();
            				}
            				prepareMapLayers();
            			}
            		}
            	}
            }
        }.execute();
    }

    /**
     * Stage two: a null result means the background step threw, and the UI step is then skipped,
     * so no overlays are added. With a tile layer, the trip bounding box is shown from the
     * background thread; otherwise it is shown later on the UI thread.
     */
    protected void prepareMapLayers() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(final Void... arg0) {
                Boolean ok = null;
                try {
                    if (usesTileLayer()) {
                        // This reads the tripDatabase field directly; initServices touched getTripDao()
                        // earlier, which may be what makes it usable here.
                        final MapRegion unionOfTripSets = tripDatabase.getBoundingBox(true, true);
                        mapView.showRegion(unionOfTripSets, false, false);
                    }
                    onLayersLoaded();
                    ok = true;
                } catch (final Exception ignore) {
                    // NOP
                }
                return ok;
            }

            @Override
            protected void onPostExecute(final Boolean ok) {
                if (ok != null && !isFinishing()) {
                    // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                    // runnable immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!usesTileLayer()) {
                                    final MapRegion unionOfActivatedTripSets = tripDatabase.getBoundingBox(true, true);
                                    mapView.showRegion(unionOfActivatedTripSets, false, false);
                                }
                                initOverlays();
                                onMapShown();
                                // hasOfflineMode is true in the compass base unless a subclass
                                // overrides it.
                                if (hasOfflineMode()) {
                                    mapView.enableMyLocation();
                                }
                            } catch (final Exception ignore) {
                                // NOP
                            }
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Called before the map data check starts
     */
    protected abstract void configureMapLoading();

    protected abstract void showLoadingIndicator();

    /**
     * Creates the map view
     */
    public abstract T createMapView();

    /**
     * Called when no map view could be created
     */
    protected void onMapUnavailable() {
        // nothing
    }

    protected abstract boolean checkMapDataAvailable();

    /**
     * Add additional overlays in this method to the map
     */
    protected abstract void initOverlays();

    /**
     * Called once the map view has been created
     */
    protected abstract void onMapCreated();

    /**
     * When map contents is ready for operation
     */
    protected abstract void onMapShown();

    protected boolean usesTileLayer() {
        return true;
    }

    protected void onLayersLoaded() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        new StringBuilder("onMapResume ").append(getClass().toString());
        new NullTarget();
        if (mapView != null) {
            mapView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed after the base classes tear down. Nulling locationHandler
        // makes later onLocationReceived calls drop their messages.
        try {
            super.onDestroy();
            if (mapView != null) {
                mapView.destroy();
            }
            mapView = null;
            locationHandler = null;
        } catch (Exception e) {
            // NOP
        }
    }

    /**
     * Forwards the location to the map view.
     */
    @Override
    public void onLocationChanged(final Location location) {
        // super passes the location to the orientation tracker first, then the map view gets it.
        super.onLocationChanged(location);
        if (mapView != null) {
            mapView.reportLocation(location);
        }
    }

    /**
     * True only when latitude, longitude and zoom were all saved for this app and activity class.
     */
    protected boolean hasSavedMapPosition() {
        final Context context = getApplicationContext();
        AppConfig.getInstance(context);
        final String appName = AppConfig.getAppName();
        return settings.hasKey(getLatitudeKey(appName)) && settings.hasKey(getLongitudeKey(appName)) && settings.hasKey(getZoomLevelKey(appName));
    }
    
    /**
     * Example: app name x and a class named p.MapActivity give latitude_p.MapActivity_x. The other
     * key builders differ only in the prefix.
     */
    public static String buildLatitudeKey(final String appName, final Class clazz) {
        return "latitude_" + clazz.getName() + "_" + appName;
    }
    
    protected final String getLatitudeKey(final String appName) {
      return buildLatitudeKey(appName, getActivityClass());
    }

    public static String buildLongitudeKey(final String appName, final Class clazz) {
        return "longitude_" + clazz.getName() + "_" + appName;
    }
    
    protected final String getLongitudeKey(final String appName) {
      return buildLongitudeKey(appName, getActivityClass());
    }

    public static String buildZoomLevelKey(final String appName, final Class clazz) {
        return "zoomLevel_" + clazz.getName() + "_" + appName;
    }
    
    protected final String getZoomLevelKey(final String appName) {
      return buildZoomLevelKey(appName, getActivityClass());
    }

    /**
     * Class used to build the saved map position keys
     */
    public Class getActivityClass() {
        // All three position keys use this class, so subclasses returning the same class read and
        // write the same saved position.
        return getClass();
    }

    /**
     * Unlike the load stages, which pass false, this passes true as the last showRegion argument.
     */
    protected void showLayer(final MapRegion mapRegion, final boolean visibleByDefault) {
        if (mapView != null) {
            mapView.showRegion(mapRegion, visibleByDefault, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            // Save the map position and zoomlevel
            final MapPosition center = mapView.getCenter();
            if (center != null) {
                final GeoPoint geoPoint = center.geoPoint;
                final Context context = getApplicationContext();
                AppConfig.getInstance(context);
                final String appName = AppConfig.getAppName();

                settings.putFloat(getLatitudeKey(appName), (float) geoPoint.latitude);
                settings.putFloat(getLongitudeKey(appName), (float) geoPoint.longitude);
                settings.putInt(getZoomLevelKey(appName), center.zoomLevel);
            }

            mapView.pause();
        }
    }

    protected final void setupDisplayOptionButton() {
        // Must be called after the layout holding displayOptionMapBtn is set, since the listener
        // is attached to the view found here.
        final View displayOptionButton = findViewById(R.id.displayOptionMapBtn);
        displayOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final FragmentManager fm = getSupportFragmentManager();
                final RoutingOptionsFragment routingOptionsFragment = new RoutingOptionsFragment();
                routingOptionsFragment.show(fm, "fragment_edit_name");
            }
        });
    }

    @Override
    public LocationTracker getLocationProvider() {
        // Returns the locationManager field inherited from a base class.
        return locationManager;
    }

    @Override
    public void onLocationReceived(Location location) {
        // Locations are skipped when null or when the activity is finishing; otherwise they are
        // wrapped in a Message for the handler.
        if (location != null && !isFinishing()) {
            Message message = Message.obtain();
            message.obj = location;
            
            // Copied to a local so the null check and the send use the same reference, even if
            // onDestroy clears the field in between.
            LocationMessageHandler lh = locationHandler;
            if (lh != null) {
              lh.sendMessage(message);
            }
        }
    }
}
