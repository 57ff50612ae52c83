/*
 * Connects the abstract map fragment to a Google map. createMap finds the GoogleMtripMap fragment
 * by id, and the lifecycle hooks then cast mapView to that type to move the camera and attach the
 * info-window handlers. onMapReady centres the camera on the primary DAO's bounding box at zoom
 * 11. onMapAttached either restores a camera position saved in settings, or moves to a default box
 * and clears two reset flags. onMapUnavailable leaves the screen when Google Play services are
 * missing, and onDestroy drops the presenter, map and route references.
 */
package com.velbevik.view.fragment;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.map.MapController;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.MapViewActivity;
import com.quito.guide.R;

/**
 * Map fragment backed by a Google map.
 */
public abstract class BaseMapFragment extends MapFragment {

    /**
     * Package-private presenter, closed quietly and cleared in onDestroy.
     */
    DataLoadTask presenter;
    protected MapRegion routeData;

    /** {@inheritDoc} */
    @Override
    public final MapController createMap() {
        // The cast requires the fragment registered under R.id.mapViewId in the activity's support
        // fragment manager to be a GoogleMtripMap; any other type throws ClassCastException here.
        return (GoogleMtripMap) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapViewId);
    }

    /** True: this map is a Google map. */
    public final boolean usesGoogleMap() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is closed first, then every held reference is cleared, so a destroyed
        // fragment keeps neither the map nor the route data alive.
        StringUtils.closeQuietly(presenter);
        presenter = null;
        mapView = null;
        routeData = null;
    }

    /** {@inheritDoc} */
    @Override
    protected final void setupViews() {
        // Only the settings field is set here; onMapAttached reads this.settings, so it depends on
        // this having run first.
        settings = AppPreferences.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Builds the items to show on the map.
     */
    protected abstract Object[] buildItems();

    protected abstract void reload();

    protected abstract void bindData(Object[] items);

    /** {@inheritDoc} */
    @Override
    protected final void onMapReady() {
        ((GoogleMtripMap) mapView).getMap().setMyLocationEnabled(true);
        // A null box or a null centre leaves the camera where it is; otherwise the zoom is always
        // the fixed 11f.
        final MapRegion box = getPrimaryDao().getBoundingBox(true, true);
        if (box != null) {
            final org.pellatec.track.GeoPoint center = box.getCenter();
            if (center != null) {
                ((GoogleMtripMap) mapView).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(center.latitude,
                        center.longitude), 11f));
            }
        }

        ((GoogleMtripMap) mapView).getMap().setInfoWindowAdapter(new MapInfoWindowAdapter(this));
        ((GoogleMtripMap) mapView).getMap().setOnInfoWindowClickListener(new MapInfoWindowClickListener(this));
    }

    /** {@inheritDoc} */
    @Override
    protected final void onMapUnavailable() {
        super.onMapUnavailable();
        // The superclass handling always runs; the toast and the back navigation happen only when
        // Play services report a status other than SUCCESS.
        final int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (isAvailable != ConnectionResult.SUCCESS) {
            MtripUtils.showShortToast((AbstractMtripActivity) getActivity(), R.string.can_t_find_google_api);
            ((AbstractMtripActivity) getActivity()).onBackPressed();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final void onMapAttached() {
        final Context c = getActivity().getApplicationContext();
        // Saved-state restore runs only when both the install-key secure flag and the reset-Gmap
        // preference are false; if either is true, the else branch moves to the default box
        // instead.
        if ((!this.settings.isSecureFlag(AppConfig.getInstance(c).getInstallKey()))
                && (!AppPreferences.isResetGmap(c))) {
            // Without a saved map state, this branch leaves the camera untouched.
            if (hasSavedMapState()) {
                final String appName = AppConfig.getInstance(getActivity().getApplicationContext()).getAppName();
                // The current centre supplies the fallback for each key, so a missing latitude,
                // longitude or zoom key keeps that part of the current view.
                final org.mapsforge.core.model.MapPosition center = ((GoogleMtripMap) mapView).getCenter();
                if (center != null) {
                    final float viewLat = this.settings.getFloat(latitudeKey(appName), (float) center.geoPoint.latitude);
                    final float viewLon = this.settings.getFloat(longitudeKey(appName), (float) center.geoPoint.longitude);
                    final int viewZoom = this.settings.getInt(zoomLevelKey(appName), center.zoomLevel);
                    ((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(viewLat, viewLon), viewZoom));
                }
            }
        } else {
            // The default view uses the box's gridX field as the zoom level.
            final MapRegion box = getPrimaryDao().findBoxOrDefault(false, false);
            if (box != null) {
                final org.pellatec.track.GeoPoint center = box.getCenter();
                if (center != null) {
                    ((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(center.latitude, center.longitude), box.gridX));
                    // Both flags are cleared only after a successful animate inside the null
                    // checks; a null box or centre leaves them set, so this branch runs again on
                    // the next attach.
                    this.settings.putSecureBoolean(AppConfig.getInstance(c).getInstallKey(), false);
                    AppPreferences.setResetGmap(c, false);
                }
            }
        }
    }
    /** {@inheritDoc} */
    @Override
    public final Class getFragmentClass() {
        // Activity class this fragment reports for itself.
        return MapViewActivity.class;
    }
}
