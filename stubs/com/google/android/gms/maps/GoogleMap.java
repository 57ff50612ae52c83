// Stand-in for Google Play services (maps): the map controller. No tiles are drawn (no map service here); it keeps
// the markers, polylines, camera and listeners the app sets (getMarkers/getPolylines read them back), moves the
// camera at once (animateCamera does not animate), and its MapView draws the lines and markers and calls the
// marker, info-window and info-window-click listeners on taps.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private boolean myLocationEnabled;
    private int nextId;
    MapView view;

    GoogleMap() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextId++), options);
        markers.add(marker);
        changed();
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + (nextId++), options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public synchronized List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public synchronized void clear() {
        markers.clear();
        polylines.clear();
        if (view != null) {
            view.hideInfoWindow();
        }
        changed();
    }

    public synchronized CameraPosition getCameraPosition() {
        return camera;
    }

    public synchronized void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width(), height());
        changed();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public synchronized Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This only records the flag, while the Maps API throws SecurityException when the app
        // holds neither location permission.
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private int width() {
        return view != null ? view.getWidth() : 0;
    }

    private int height() {
        return view != null ? view.getHeight() : 0;
    }

    private void changed() {
        final MapView v = view;
        if (v != null) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.placeInfoWindow();
                }
            });
            v.postInvalidate();
        }
    }
}
