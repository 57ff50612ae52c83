// Stand-in for the app's mapsforge-side helpers: the smallest SKBoundingBox holding given points.
package org.mapsforge.geo.util;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.routing.SKRouteAdvice;

import java.util.ArrayList;
import java.util.List;

public final class BoundingBoxUtils {

    private BoundingBoxUtils() {
    }

    public static SKBoundingBox fromCoordinates(List<? extends SKCoordinate> coordinates) {
        if (coordinates == null || coordinates.isEmpty()) {
            throw new IllegalArgumentException("no coordinates");
        }
        double north = -90, south = 90, west = 180, east = -180;
        for (SKCoordinate c : coordinates) {
            north = Math.max(north, c.getLatitude());
            south = Math.min(south, c.getLatitude());
            west = Math.min(west, c.getLongitude());
            east = Math.max(east, c.getLongitude());
        }
        return new SKBoundingBox(north, west, south, east);
    }

    public static SKBoundingBox fromAdvices(List<? extends SKRouteAdvice> advices) {
        List<SKCoordinate> positions = new ArrayList<SKCoordinate>();
        for (SKRouteAdvice advice : advices) {
            positions.add(advice.getAdvicePosition());
        }
        return fromCoordinates(positions);
    }
}
