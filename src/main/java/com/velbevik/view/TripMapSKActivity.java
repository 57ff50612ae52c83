/*
 * Shows a trip on an SK map surface and keeps it in step with the trip's gallery. initializeMap
 * finds the surface view and registers this activity as its listener. When the surface is created,
 * a background task reads the trip's bounding box; the map is then fitted to it, centred by
 * initOverlays, and location display is turned on. onCursorReady draws one annotation per cursor
 * row plus a polyline through the points, and tapping an annotation scrolls the gallery to the
 * matching item. The inherited mapView field is cast to SKMapSurfaceViewIMap throughout, so the
 * layout must supply that type under glSurface.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.map.IMap;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.PoiAnnotation;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MapOverlays;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.GeoPoint;

/**
 * Implements an {@link AbstractTripMapActivity} using SKMapSurfaceViewIMap.
 */
public class TripMapSKActivity extends AbstractTripMapActivity implements SKMapSurfaceListener
{

    /**
     * The map view is the one inflated from the layout, not a new instance; see reloadTrip.
     */
    @Override
    public final IMap createMapView()
    {
        return reloadTrip();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.trip_map_sk_activity;
    }

    /**
     * Looks up the glSurface view and casts it: a view of another type throws ClassCastException,
     * and a missing id gives null.
     */
    private SKMapSurfaceViewIMap reloadTrip()
    {
        SKMapSurfaceViewIMap surfaceView = (SKMapSurfaceViewIMap) findViewById(R.id.glSurface);
        return surfaceView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initializeMap()
    {
        new StringBuilder("onCreateCustom ").append(getClass().toString());
        new NullTarget();

        showLoadingIndicator();

        configureMapLoading();

        // Without map data the method stops after the loading setup, so neither onMapCreated nor
        // onMapUnavailable runs.
        if (checkMapDataAvailable()) {
            try {
                mapView = reloadTrip();
            } catch (Exception e) {

            }

            // A found view gets the surface listener through onMapCreated, and a null view goes to
            // onMapUnavailable; neither runs once the activity is finishing.
            if (mapView != null && !isFinishing()) {
                onMapCreated();
            } else if (mapView == null && !isFinishing()) {
                onMapUnavailable();
            } else if (!isFinishing()) {
                handleBack();
            }
        }
    }

    /**
     * Registering here routes surface callbacks such as onSurfaceCreated, onDoubleTap and
     * onAnnotationSelected to this activity; without it the trip bounds are never loaded.
     */
    @Override
    protected final void onMapCreated()
    {
        ((SKMapSurfaceViewIMap) mapView).setMapSurfaceListener(this);
    }


    @Override
    protected final void initOverlays()
    {
        // Centres the map on the last saved position or on the middle of the trip region, and does
        // nothing until the map reports a region.
        if (mapView != null) {
            MapRegion region = ((SKMapSurfaceViewIMap) mapView).getRegion();
            if (region != null) {

                if (hasSavedMapPosition()) {
                    // getInstance runs before the static getAppName, and the saved position keys
                    // are derived from that app name.
                    AppConfig.getInstance(getApplicationContext());
                    final String appName = AppConfig.getAppName();
                    // -500 lies outside any real latitude or longitude and -1 marks an unset zoom,
                    // so a missing entry can be told apart from a stored one.
                    final float lat = ListPositionStore.getFloat(getLatitudeKey(appName), -500f);
                    final float lon = ListPositionStore.getFloat(getLongitudeKey(appName), -500f);
                    final int zoomL = ListPositionStore.getInt(getZoomLevelKey(appName), -1);

                    // The saved point is used only if it is valid and lies inside the current
                    // region; any other point falls through to the region centre.
                    if (GeoUtils.isValidCoordinate(lat, lon)
                            && region.containsCoordinate(lat, lon)
                            ) {
                        //center on saved point
                        ((SKMapSurfaceViewIMap) mapView).centerOnLocation(GeoPoint.toLocation(lat, lon), (byte) zoomL);
                        return;
                    }
                }
                // The fallback zoom is halfway from gridY towards gridX, using integer division:
                // gridX 10 and gridY 16 give 16 - (6 / 2) = 13, which is then cast to byte.
                if (!isFinishing()) {
                    ((SKMapSurfaceViewIMap) mapView).centerOnLocation(region.getCenter().toLocation(), (byte) (region.gridY - (region.gridY - region.gridX) / 2));
                }
            }
        }
    }

    @Override
    public final void setLevel(float level)
    {

    }

    @Override
    public final boolean isActive()
    {
        return false;
    }

    @Override
    public void onActionPan()
    {
        // N/A
    }

    @Override
    public void onActionZoom()
    {
        // N/A
    }

    /**
     * Runs once the map surface exists: it styles the map, hides the placeholder view, then loads
     * the trip bounds off the UI thread.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder surfaceHolder)
    {
        MapOverlays.configureMap(((SKMapSurfaceViewIMap) mapView));

        MarkerFactory.hideFakeBackground(findViewById(R.id.hack_fake_bkg));

        AsyncTask<Void, Void, MapRegion> addAllTask = new AsyncTask<Void, Void, MapRegion>()
        {
            @Override
            protected final MapRegion doInBackground(Void... params)
            {
                return queryMapData();
            }


            @Override
            protected final void onPostExecute(MapRegion MapRegion)
            {
                super.onPostExecute(MapRegion);

                // The task can finish after the activity has begun closing, so the map is touched
                // only while the activity is not finishing. Order matters here: the region is
                // shown first, and then initOverlays recentres inside it.
                if (!TripMapSKActivity.this.isFinishing()) {
                    ((SKMapSurfaceViewIMap) mapView).showRegion(MapRegion, false, false);
                    initOverlays();
                    onMapShown();
                    ((SKMapSurfaceViewIMap) mapView).enableMyLocation();
                }
            }

            // Returns null if the bounding-box query throws, and that null is passed on to
            // showRegion.
            private MapRegion queryMapData()
            {
                MapRegion MapRegion = null;
                try {
                    MapRegion = tripDatabase.getBoundingBox(true, true);
                } catch (Exception e) {

                }
                return MapRegion;
            }
        };
        addAllTask.execute();
    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion)
    {

    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion)
    {

    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion)
    {

    }

    /**
     * Double tap zooms in at the tapped point; the other gesture and selection callbacks have no
     * effect.
     */
    @Override
    public void onDoubleTap(SKScreenPoint skScreenPoint)
    {
        ((SKMapSurfaceViewIMap) mapView).zoomInAtPoint(skScreenPoint);
    }

    @Override
    public void onSingleTap(SKScreenPoint skScreenPoint)
    {

    }

    @Override
    public void onRotateMap()
    {

    }

    @Override
    public void onLongPress(SKScreenPoint skScreenPoint)
    {

    }

    @Override
    public void onInternetConnectionNeeded()
    {

    }

    @Override
    public void onMapActionDown(SKScreenPoint skScreenPoint)
    {

    }

    @Override
    public void onMapActionUp(SKScreenPoint skScreenPoint)
    {

    }

    @Override
    public void onPOIClusterSelected(SKPOICluster skpoiCluster)
    {

    }

    @Override
    public void onMapPOISelected(SKMapPOI skMapPOI)
    {

    }

    @Override
    public void onAnnotationSelected(SKAnnotation annotation)
    {
        final int position = ((TripMapAdapter) gallery.getAdapter()).findPositionById(annotation.getUniqueID());
        // Only a non-negative position from findPositionById moves the gallery. The change is
        // queued on the map surface's event queue and then posted to the UI thread, because the
        // gallery is a view and may only be changed there.
        if (position >= 0) {
            ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().queueEvent(new Runnable()
            {
                @Override
                public final void run()
                {
                    TripMapSKActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            gallery.setCurrentItem(position);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI skMapCustomPOI)
    {

    }

    @Override
    public void onCompassSelected()
    {

    }

    @Override
    public void onCurrentPositionSelected()
    {

    }

    @Override
    public void onObjectSelected(int i)
    {

    }

    @Override
    public void onInternationalisationCalled(int i)
    {

    }

    @Override
    public void onBoundingBoxImageRendered(int i)
    {

    }

    @Override
    public void onGLInitializationError(String s)
    {

    }

    /**
     * Rebuilds the markers from the cursor: overlays are cleared first, then one annotation is
     * added per row.
     */
    @Override
    protected final void onCursorReady(Cursor cursor)
    {
        try {
            ((SKMapSurfaceViewIMap) mapView).clearOverlays();
            List<SKCoordinate> coordsList = new ArrayList<>();
            if (cursor != null) {
                // Rewinding to -1 makes the loop start at the first row even if the cursor was
                // already read.
                cursor.moveToPosition(-1);
            }
            while (cursor != null && cursor.moveToNext()) {

                SKCoordinate coordinate = new SKCoordinate();

                double lat = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));

                double lon = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
                coordinate.setLatitude(lat);
                coordinate.setLongitude(lon);
                coordsList.add(coordinate);

                // Each annotation takes the row's _id, parsed main colour, symbol and trip id from
                // the cursor columns.
                PoiAnnotation anno = MarkerFactory.createAnnotation(cursor.getInt(cursor.getColumnIndex("_id")),
                        lat, lon,
                        StringUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"))),
                        cursor.getString(cursor.getColumnIndex("ZSYMBOL")),
                        getApplicationContext(), cursor.getInt(cursor.getColumnIndex("ZIDMTRIP")));


                ((SKMapSurfaceViewIMap) mapView).addMapAnnotation(anno);
            }

            // The selected item is added to the point list only, not as an annotation, so it
            // becomes part of the polyline and of the fitted box.
            if (selectedItem != null) {
                coordsList.add(selectedItem);
            }

            //add polyline
            if (coordsList.size() > 0) {
                // With no rows and no selection, nothing is drawn and the camera stays where it
                // is. Otherwise the polyline joins the points in cursor order and the view is
                // fitted to their bounding box.
                SKMapSurfaceView glmapView = ((SKMapSurfaceViewIMap) getMapView()).getMapSurfaceView();
                glmapView.addPolyline(MapOverlays.createPurplePolyline(coordsList));

                glmapView.fitBoundingBox(BoundingBox.fromCoordinates(coordsList), 80, 300);
            }
        } catch (Exception ex) {

        }


    }

}
