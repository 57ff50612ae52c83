// Stand-in for mapsforge (core.model.BoundingBox): a latitude/longitude box.
package org.mapsforge.core.model;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKBoundingBox;

import org.mapsforge.geo.util.BoundingBoxUtils;

import java.util.List;

/**
 * Boxes compare by identity here, unlike mapsforge's BoundingBox, which defines equals and
 * hashCode.
 */
public final class BoundingBox {

    public final double maxLatitude;
    public final double maxLongitude;
    public final double minLatitude;
    public final double minLongitude;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
    }

    /** Whether the point lies in this box. */
    public boolean contains(GeoPoint point) {
        return contains(point.getLatitude(), point.getLongitude());
    }

    /** Whether the location lies in this box; false for null. */
    public boolean contains(Location location) {
        return location != null && contains(location.getLatitude(), location.getLongitude());
    }

    private boolean contains(double latitude, double longitude) {
        return latitude >= minLatitude && latitude <= maxLatitude && longitude >= minLongitude && longitude <= maxLongitude;
    }

    /** The smallest SKBoundingBox holding the coordinates. */
    public static SKBoundingBox fromCoordinates(List<? extends SKCoordinate> coordinates) {
        return BoundingBoxUtils.fromCoordinates(coordinates);
    }

    @Override
    public String toString() {
        return "BoundingBox[minLat=" + minLatitude + ", minLon=" + minLongitude + ", maxLat=" + maxLatitude + ", maxLon=" + maxLongitude + "]";
    }
}
