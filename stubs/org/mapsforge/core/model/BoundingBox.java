// Stand-in for mapsforge (core.model.BoundingBox, obfuscated): a latitude/longitude box. Fields as the code reads
// them: a = max latitude, b_3 = max longitude, c = min latitude, d = min longitude.
package org.mapsforge.core.model;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKBoundingBox;

import org.mapsforge.geo.util.BoundingBoxUtils;

import java.util.List;

public final class BoundingBox {

    public final double a;
    public final double b_3;
    public final double c;
    public final double d;

    public BoundingBox(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.a = maxLatitude;
        this.b_3 = maxLongitude;
        this.c = minLatitude;
        this.d = minLongitude;
    }

    /** Whether the point lies in this box. */
    public boolean a(GeoPoint point) {
        return a(point.getLatitude(), point.getLongitude());
    }

    /** Whether the location lies in this box; false for null. */
    public boolean a(Location location) {
        return location != null && a(location.getLatitude(), location.getLongitude());
    }

    private boolean a(double latitude, double longitude) {
        return latitude >= c && latitude <= a && longitude >= d && longitude <= b_3;
    }

    /** The smallest SKBoundingBox holding the coordinates. */
    public static SKBoundingBox a(List<? extends SKCoordinate> coordinates) {
        return BoundingBoxUtils.fromCoordinates(coordinates);
    }

    @Override
    public String toString() {
        return "BoundingBox[minLat=" + c + ", minLon=" + d + ", maxLat=" + a + ", maxLon=" + b_3 + "]";
    }
}
