// Stand-in for Google Play services (maps): a camera move, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, on a map of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds != null) {
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            double left = Projection.worldX(bounds.southwest.longitude, 0);
            double right = Projection.worldX(bounds.northeast.longitude, 0);
            double top = Projection.worldY(bounds.northeast.latitude, 0);
            double bottom = Projection.worldY(bounds.southwest.latitude, 0);
            double availableW = Math.max(1, width - 2 * padding);
            double availableH = Math.max(1, height - 2 * padding);
            double zx = right > left ? Math.log(availableW / (right - left)) / Math.log(2) : GoogleMap.MAX_ZOOM;
            double zy = bottom > top ? Math.log(availableH / (bottom - top)) / Math.log(2) : GoogleMap.MAX_ZOOM;
            LatLng middle = new LatLng(Projection.latitudeOf((top + bottom) / 2, 0), Projection.longitudeOf((left + right) / 2, 0));
            return new CameraPosition(middle, GoogleMap.clampZoom((float) Math.min(zx, zy)), 0, 0);
        }
        float newZoom = Float.isNaN(zoom) ? current.zoom : GoogleMap.clampZoom(zoom);
        // Bearing and tilt are reset to 0 here; the Maps SDK keeps the current ones on a target or
        // zoom move.
        return new CameraPosition(target != null ? target : current.target, newZoom, 0, 0);
    }
}
