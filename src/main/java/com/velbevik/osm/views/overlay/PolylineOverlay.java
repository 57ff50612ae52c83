/*
 * Strokes a route through a copied list of geographic points, coloring runs of IndexedGeoPoint
 * differently from runs of other points, and rebuilds fullPath as one polyline through all points.
 * draw holds the list's lock throughout, converts each point to pixels relative to the map origin,
 * and threads the current index through three helpers that extend the shared segmentPath. The
 * helpers also set the paint color as a side effect, and the next drawPath uses that color, so
 * their call order decides which color each stretch gets.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.velbevik.model.IndexedGeoPoint;

public class PolylineOverlay {
    /**
     * Package-visible paths that are reused on every draw.
     */
    final Path fullPath = new Path();
    final Path segmentPath = new Path();

    protected final Paint paint = new Paint();

    /**
     * Private synchronized copy of the constructor's collection, so later changes to the caller's
     * collection do not reach the route.
     */
    protected final List<org.pellatec.track.GeoPoint> points;

    public PolylineOverlay(Collection<org.pellatec.track.GeoPoint> points) {

        paint.setStrokeWidth(7);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setAlpha(110);

        if (points == null)
            this.points = Collections.synchronizedList(new ArrayList<org.pellatec.track.GeoPoint>());
        else
            this.points = Collections.synchronizedList(new ArrayList<org.pellatec.track.GeoPoint>(points));
    }

    /**
     * Needs at least two points. Example with points N0, N1, S2, S3, N4, where S marks an
     * IndexedGeoPoint: the first pass draws N0-N1-S2 in blue, then S2-S3 in black; the next pass
     * draws S3-N4 in blue and then strokes that same one-line path in blue again, since no normal
     * points follow. When the route starts with an indexed run, as in S0, S1, N2, N3, the line
     * S1-N2 is drawn in black with the run and N2-N3 in blue.
     */
    protected void draw(Canvas canvas, byte zoomLevel, org.mapsforge.core.model.Point mapOrigin) {

        synchronized (points) {
            int size = points.size();
            if (size < 2)
                return;

            segmentPath.rewind();
            if (points.size() > 0) {

                int size2 = points.size();
                for (int i = 0; i < size2;) {

                    org.pellatec.track.GeoPoint geoPoint = points.get(i);
                    // Each pass starts a fresh path; for the first point of the route, the path is
                    // only opened with moveTo.
                    segmentPath.reset();

                    // From the second pass on, i points at the first point of a new run. The line
                    // from the previous point to it is drawn in blue at once and then stays in the
                    // path while the run is appended.
                    if (i > 0 && i < size2) {
                        double latitudePrev = points.get(i - 1).latitude;
                        float previousX = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(points.get(i - 1).longitude, zoomLevel) - mapOrigin.x);
                        float previousY = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitudePrev, zoomLevel) - mapOrigin.y);
                        segmentPath.moveTo(previousX, previousY);

                        double latitude = geoPoint.latitude;
                        float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel) - mapOrigin.x);
                        float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);
                        segmentPath.lineTo(x, y);
                        // setColor also replaces the alpha, so setAlpha must follow it; the same
                        // holds before every drawPath here.
                        paint.setColor(Color.BLUE);
                        paint.setAlpha(120);
                        canvas.drawPath(segmentPath, paint);

                    } else {
                        double latitude = geoPoint.latitude;
                        float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel) - mapOrigin.x);
                        float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);
                        segmentPath.moveTo(x, y);
                    }
                    i++;

                    // Each pass handles one run of the first point's kind and, if points remain,
                    // one run of the other kind. drawSegment between them closes the first run at
                    // the next point and restarts the path there.
                    if (geoPoint instanceof IndexedGeoPoint) {

                        i = addSpecialPoints(size2, i, segmentPath, zoomLevel, mapOrigin);
                        if (i < size2) {
                            i = drawSegment(canvas, i, segmentPath, zoomLevel, mapOrigin);
                            i = addNormalPoints(size2, i, segmentPath, zoomLevel, mapOrigin);
                        }
                        // Strokes what the second helper appended, in the color that helper set.
                        paint.setAlpha(120);
                        canvas.drawPath(segmentPath, paint);

                    } else {
                        i = addNormalPoints(size2, i, segmentPath, zoomLevel, mapOrigin);
                        if (i < size2) {
                            i = drawSegment(canvas, i, segmentPath, zoomLevel, mapOrigin);
                            i = addSpecialPoints(size2, i, segmentPath, zoomLevel, mapOrigin);
                        }
                        paint.setAlpha(120);
                        canvas.drawPath(segmentPath, paint);
                    }
                }
            }
            // -------------------------------------------End drawing
            // segments--------------------
            // now build whole route in one path
            fullPath.rewind();
            // fullPath is rebuilt in list order, with moveTo for the first point and lineTo for
            // every later one; draw does not stroke it itself. The size read at the top is still
            // valid because the points lock is held throughout.
            for (int i = 0; i < size; i++) {

                org.pellatec.track.GeoPoint geoPoint = points.get(i);
                double latitude = geoPoint.latitude;
                float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel) - mapOrigin.x);
                float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);

                if (i == 0) {
                    fullPath.moveTo(x, y);
                } else {
                    fullPath.lineTo(x, y);
                }
            }// End of for 0 to size
        }
    }

    /**
     * Appends lines to every consecutive IndexedGeoPoint from i and returns the index of the first
     * other point, or size when the run reaches the end. It leaves the paint black for the next
     * stroke; with no indexed point at i, it only sets black and returns i.
     */
    private int addSpecialPoints(int size, int i, Path segmentPath,
            byte zoomLevel, org.mapsforge.core.model.Point mapOrigin) {
        while (i < size) {
            org.pellatec.track.GeoPoint geoPoint = points.get(i);
            if (geoPoint instanceof IndexedGeoPoint) {

                double latitude = geoPoint.latitude;
                float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel) - mapOrigin.x);
                float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);
                segmentPath.lineTo(x, y);
                i++;

            } else
                break;
        }
        paint.setColor(Color.BLACK);
        return i;
    }

    /**
     * The caller must ensure i < size. Extends the path to point i, strokes it in the paint's
     * current color, then restarts the path at that point so the next run joins without a gap, and
     * returns i + 1.
     */
    private int drawSegment(Canvas canvas, int i, Path segmentPath,
            byte zoomLevel, org.mapsforge.core.model.Point mapOrigin) {
        double latitude = points.get(i).latitude;
        float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(points.get(i).longitude, zoomLevel) - mapOrigin.x);
        float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);
        segmentPath.lineTo(x, y);
        {
            paint.setAlpha(120);
            canvas.drawPath(segmentPath, paint);
        }
        segmentPath.reset();
        segmentPath.moveTo(x, y);
        i++;
        return i;
    }

    /**
     * Mirror of addSpecialPoints for points that are not IndexedGeoPoint; it leaves the paint
     * blue.
     */
    private int addNormalPoints(int size, int i, Path segmentPath,
            byte zoomLevel, org.mapsforge.core.model.Point mapOrigin) {
        while (i < size) {
            org.pellatec.track.GeoPoint geoPoint = points.get(i);
            if (!(geoPoint instanceof IndexedGeoPoint)) {
                double latitude = geoPoint.latitude;
                float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel) - mapOrigin.x);
                float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - mapOrigin.y);
                segmentPath.lineTo(x, y);
                i++;
            } else
                break;
        }
        paint.setColor(Color.BLUE);
        return i;
    }

}
