/*
 * Static helpers for map and location work: distance and bearing between points, bounding boxes,
 * fitting a zoom level and center to points on a RouteMapView, distance text, a point-in-polygon
 * test, and bitmap helpers. The zoom helpers first collect latitude and longitude extremes, then
 * share computeZoomAndCenter, which clamps the result to the view's route region.
 * findRecentLocation reads a timestamp preference that clearLastLocationTime removes.
 */
package com.velbevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewConfiguration;

import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.views.markers.RouteMapView;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class GeoUtils
{
    /**
     * Precompiled so callers can split comma- and pipe-separated text without compiling a regex
     * each time.
     */
    public static final Pattern COMMA = Pattern.compile (",");
    public static final Pattern PIPE = Pattern.compile ("\\|");

    /**
     * Read once from the platform when the class loads.
     */
    public static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout ();

    public static double PI = 3.1415926536;
    private static int EARTH_RADIUS = 6378137;

    public static MapRegion boundingBoxAround (final org.pellatec.track.GeoPoint center, final double distance)
    {
        if (center == null)
        	return null;
        final double lat = center.latitude;
        final double lng = center.longitude;
        // The same degree offset is used for latitude and longitude; a distance of 100 gives 0.001
        // degrees on each side of the center.
        final double offset = 0.00001 * distance;
        return new MapRegion (lat - offset, lat + offset, lng - offset, lng + offset);
    }

    public static boolean isSameFix (final Location a, final Location b)
    {
        // Compares exact double and float values, so fixes that differ only by rounding count as
        // different; a null on either side gives false.
        return a != null && b != null && a.getLatitude () == b.getLatitude ()
                && a.getLongitude () == b.getLongitude () && a.getAccuracy () == b.getAccuracy ();
    }

    public static boolean isSamePoint (final org.pellatec.track.GeoPoint a, final org.pellatec.track.GeoPoint b)
    {
        return b != null && a.getLatitude () == b.getLatitude () && a.getLongitude () == b.getLongitude ();
    }

    public static void clearLastLocationTime (final Context context)
    {
        AppPreferences.getInstance (context).remove ("LAST_LOCATION_TIME_STAMP");
    }

    /**
     * Age is judged by the stored timestamp, not by each Location's own time, so the check comes
     * out the same for every provider. The first non-null last-known location from an enabled
     * provider is returned while the timestamp is under 500,000 ms old; otherwise the result is
     * null. With no stored timestamp the default is the current time, so the check passes.
     */
    public static Location findRecentLocation (final Context context)
    {
        final long lastTimeStamp = AppPreferences.getInstance (context).getLong ("LAST_LOCATION_TIME_STAMP",
                System.currentTimeMillis ());
        final LocationManager locationManager = (LocationManager) context.getApplicationContext ()
                .getSystemService (Context.LOCATION_SERVICE);
        for (final String provider : locationManager.getProviders (true))
        {
            final Location location = locationManager.getLastKnownLocation (provider);
            if (location != null)
            {
                if (System.currentTimeMillis () - lastTimeStamp < 500000)
                    return location;
            }
        }
        return null;
    }

    public static double toPixelScale (final double meters)
    {
        // Linear scale: 80 meters maps to 1.1.
        return (1.1 * meters) / 80.0;
    }

    public static double bearing (final SKCoordinate c1, final SKCoordinate c2)
    {
        double heading = bearingFromPoints (c1.getLatitude (), c1.getLongitude (), c2.getLatitude (),
                c2.getLongitude ());
        return heading;
    }

    /**
     * Returns a heading in radians, or 0 for identical points. acos gives 0 to π; when lat1 < lat2
     * the angle is mirrored to 2π − b, so those headings fall between π and 2π.
     */
    private static double bearingFromPoints (final double lat1, final double lng1, final double lat2, final double lng2)
    {
        final double distance = distanceMeters (lat1, lng1, lat2, lng2);
        if (distance == 0)
            return 0.0;

        // signed east-west arc length, in meters, along the latitude of the second point
        double cosa = 0.0;
        if (lng1 != lng2)
        {
            final double angle = PI * lat2 / 180;
            final double cosaL = Math.cos (angle) * Math.cos (angle);
            final double sinaL = Math.sin (angle);
            final double angle2 = PI * (lng1 - lng2) / 180;
            cosa = cosaL * Math.cos (angle2) + sinaL * sinaL;
            cosa = angleToMeters (cosa);
            if (lng1 < lng2)
                cosa = -cosa;
        }
        // The signed east-west leg divided by the full distance is the cosine of the angle between
        // the path and the east-west axis.
        double b = Math.acos (cosa / distance);
        if (lat1 < lat2)
            b = 2 * PI - b;
        return b;
    }

    public static double distanceMeters (final double lat1, final double lng1, final double lat2, final double lng2)
    {
        // Location.distanceBetween writes the distance into the first array slot as a float, which
        // is widened on return.
        final float[] results = new float[1];
        Location.distanceBetween (lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static double bearingBetween (final org.mapsforge.core.model.GeoPoint from, final org.pellatec.track.GeoPoint to)
    {
        return bearingFromPoints (from.latitude, from.longitude, to.latitude, to.longitude);
    }

    public static double distanceBetween (final org.pellatec.track.GeoPoint from, final org.mapsforge.core.model.GeoPoint to)
    {
        // -1 signals that either point is null, since a real distance is never negative.
        return from == null || to == null ? -1 : distanceMeters (from.latitude, from.longitude, to.latitude, to.longitude);
    }

    public static double angleToMeters (final double cosAngle)
    {
        // Turns the cosine of a central angle into arc length on a sphere of radius 6,378,137 m; a
        // cosine of 1 gives 0 m.
        return EARTH_RADIUS * Math.acos (cosAngle);
    }

    public static double toRadians (final double deg)
    {
        return Math.PI * deg / 180;
    }

    /**
     * Each branch picks a divisor, a label resource and a decimal format, and the label is
     * appended after a space. imperial true and at most 500: divisor 1 with R.string.m. imperial
     * false and at most 200: divisor 0.3048 with R.string.ft, so 150 shows as 492. Other
     * non-imperial values: divisor 1609.344 with R.string.mi and two decimals below it, so 1000
     * shows as 0.62. Other imperial values: divisor 1000 with R.string.Km and two decimals below
     * 1000, so 750 shows as 0.75.
     */
    public static String formatDistance (final Context context, double totalDist, final boolean imperial)
    {
        double factor = 1609.344;
        String unit = context.getString (R.string.Km);
        DecimalFormat df = new DecimalFormat ("#####0");

        if (imperial && totalDist <= 500)
        {
            factor = 1.0;
            unit = context.getString (R.string.m);
            df = new DecimalFormat ("#####0");
        }
        else if (!imperial && totalDist <= 200)
        {
            factor = 0.3047999995367040;
            unit = context.getString (R.string.ft);
            df = new DecimalFormat ("#####0");
        }
        else if (!imperial)
        {
            unit = context.getString (R.string.mi);
            if (totalDist < factor)
                df = new DecimalFormat ("#####0.00");
        }
        else
        {
            if (totalDist < 1000)
            {
                df = new DecimalFormat ("#####0.00");
            }
            factor = 1000.0;
        }

        totalDist /= factor;

        return df.format (totalDist) + " " + unit;
    }

    /**
     * Points outside the view's route region are skipped. left and right track the smallest and
     * largest latitude, top and bottom the smallest and largest longitude. If no point remains,
     * the starting sentinel values are passed on unchanged.
     */
    public static double[] computeZoomAndCenterForPoints (final ArrayList<org.pellatec.track.GeoPoint> points, final RouteMapView mapView)
    {
        double left = 10000.0;
        double right = -10000.0;
        double top = 10000.0;
        double bottom = -1000.0;
        final MapRegion bbox = mapView.getRoute ();
        if (points != null)
        {
            for (int j = 0; j < points.size (); j++)
            {
                final org.pellatec.track.GeoPoint point = points.get (j);
                if (bbox.containsPoint (point) == false)
                    continue;

                final double lat = point.latitude;
                left = Math.min (left, lat);
                right = Math.max (right, lat);

                final double lng = point.longitude;
                top = Math.min (top, lng);
                bottom = Math.max (bottom, lng);
            }
        }

        return computeZoomAndCenter (mapView, left, right, top, bottom);
    }

    /**
     * Returns {zoom, latitude, longitude}. Zoom is 17 minus log2 of (diagonal meters × 3.3 /
     * diagonal pixels), rounded, then clamped between the region's gridX and the view's maximum
     * zoom. Example: 1000 m on a 600×800 view (1000 px diagonal) gives 3.3, log2 about 1.72, so
     * zoom 15. If the midpoint of the extremes lies outside the route region, the region's center
     * is returned with the minimum zoom.
     */
    public static double[] computeZoomAndCenter (final RouteMapView mapView, final double left, final double right,
            final double top, final double bottom)
    {
        final MapRegion bbox = mapView.getRoute ();

        final int zoomMax = mapView.getMaxZoomLevel ();

        final double distance = GeoUtils.distanceMeters (left, top, right, bottom);

        final int mapWidth = mapView.getMeasuredWidth ();
        final int mapHeight = mapView.getMeasuredHeight ();
        final double mapSize = Math.sqrt (mapWidth * mapWidth + mapHeight * mapHeight);

        final double tileSize = distance * 3.3 / mapSize;

        int zoomLevel = (int) Math.round (17 - Math.log (tileSize) / Math.log (2));
        if (zoomLevel > zoomMax)
            zoomLevel = zoomMax;

        final int minZoom = bbox.gridX;
        if (zoomLevel < minZoom)
            zoomLevel = minZoom;

        final double x = (right + left) / 2.0;
        final double y = (bottom + top) / 2.0;
        if (bbox.containsCoordinate (x, y) == false)
        {
            final org.pellatec.track.GeoPoint center = bbox.getCenter ();
            return new double[] { minZoom, center.latitude, center.longitude };
        }
        return new double[] { zoomLevel, x, y };
    }

    public static double[] computeZoomAndCenterForLists (final ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lists,
            final RouteMapView mapView)
    {
        double left = 10000.0;
        double right = -10000.0;
        double top = 10000.0;
        double bottom = -1000.0;

        // Same extremes as computeZoomAndCenterForPoints, but taken over every non-null inner list
        // and without the route-region filter.
        for (final ArrayList<org.pellatec.track.GeoPoint> points : lists)
        {
            if (points != null)
            {
                for (final org.pellatec.track.GeoPoint point : points)
                {
                    final double lat = point.latitude;
                    final double lng = point.longitude;
                    left = Math.min (left, lat);
                    right = Math.max (right, lat);
                    top = Math.min (top, lng);
                    bottom = Math.max (bottom, lng);
                }
            }
        }

        return computeZoomAndCenter (mapView, left, right, top, bottom);
    }

    /**
     * Even-odd ray test: each edge that straddles the point's y and crosses that line left of the
     * point toggles the result, so an odd count means inside. The half-open test counts a shared
     * vertex once and excludes horizontal edges, which keeps the division from hitting zero. For
     * the square 0..10 and point (5,5), only the left edge crosses to the left, giving true. Null
     * or unequal-length arrays give false.
     */
    public static boolean isPointInPolygon (final float[] xv, final float[] yv, final float x, final float y)
    {
        if (xv == null || yv == null)
            return false;
        if (yv.length != xv.length)
            return false;

        boolean c = false;
        for (int i = 0, j = xv.length - 1; i < xv.length; j = i++)
        {
            if ((yv[i] < y && yv[j] >= y || yv[j] < y && yv[i] >= y) && (xv[i] <= x || xv[j] <= x))
                if (xv[i] + (y - yv[i]) / (yv[j] - yv[i]) * (xv[j] - xv[i]) < x)
                    c = !c;
        }
        return c;
    }

    public static boolean isValidPoint (final org.pellatec.track.GeoPoint point)
    {
        return point != null && isValidCoordinate (point.latitude, point.longitude);
    }

    public static boolean isValidCoordinate (final double lat, final double lng)
    {
        // Rejects the exact point (0, 0) and any coordinate equal to -500.0; a single zero
        // coordinate is still valid.
        return (lat != 0.0 || lng != 0.0) && lat != -500.0 && lng != -500.0;
    }

    /**
     * Copies the drawable's bitmap into a mutable ARGB_8888 bitmap and draws white, horizontally
     * centered text with its baseline at half the height; any exception yields null.
     */
    public static Bitmap drawTextOnBitmap (final BitmapDrawable d, final String text, final float fontSize)
    {
        Bitmap bmp = null;
        try
        {
            final Rect bounds = new Rect ();
            final Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize (fontSize);
            paint.setAntiAlias (true);
            paint.setColor (Color.WHITE);
            paint.setTextAlign (Paint.Align.CENTER);
            paint.getTextBounds (text, 0, text.length (), bounds);
            final int iw = d.getIntrinsicWidth ();
            final int ih = d.getIntrinsicHeight ();
            bmp = d.getBitmap ().copy (Bitmap.Config.ARGB_8888, true);
            final Canvas canvas = new Canvas (bmp);
            canvas.drawText (text, iw / 2, ih / 2, paint);
        }
        catch (final Exception e)
        {
            return null;
        }

        return bmp;
    }

    public static BitmapDrawable viewToDrawable (final Context context, final View v)
    {
        // Remeasures at the sizes from the view's previous measurement and lays it out at the
        // origin, so the drawing cache has content to copy.
        v.measure (View.MeasureSpec.getSize (v.getMeasuredWidth ()), View.MeasureSpec.getSize (v.getMeasuredHeight ()));
        v.layout (0, 0, v.getMeasuredWidth (), v.getMeasuredHeight ());

        v.setDrawingCacheEnabled (true);
        final Bitmap b = Bitmap.createBitmap (v.getDrawingCache ());

        final BitmapDrawable d = new BitmapDrawable (context.getResources (), b);
        v.setDrawingCacheEnabled (false);

        return d;
    }

    public static Bitmap toBitmap (final Drawable drawable)
    {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap ();
    }

    public static String getMapCacheDir (final Context context)
    {
        String mapCacheDir = null;

        // Prefers app-specific external storage and falls back to internal files when that is
        // null.
        final File externalFilesDir = context.getExternalFilesDir (null);
        if (externalFilesDir != null)
            mapCacheDir = externalFilesDir + "/SKMaps/";
        else
            mapCacheDir = context.getFilesDir () + "/SKMaps/";

        return mapCacheDir;
    }
}
