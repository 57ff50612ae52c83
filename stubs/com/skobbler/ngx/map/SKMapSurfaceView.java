// Stand-in for the Skobbler maps SDK: the map view. No map tiles are rendered (no engine here); it keeps the
// centre, zoom, annotations, polylines and settings the app sets, projects with Web Mercator (256-px tiles),
// draws the polylines and annotation pins, and reports taps, pans and region changes to the listener.
package com.skobbler.ngx.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKMapSurfaceView extends View {

    public static final float MIN_ZOOM = 0f;
    public static final float MAX_ZOOM = 19f;

    private final SKMapSettings mapSettings = new SKMapSettings();
    private final Map<Integer, SKAnnotation> annotations = Collections.synchronizedMap(new LinkedHashMap<Integer, SKAnnotation>());
    private final List<SKPolyline> polylines = Collections.synchronizedList(new ArrayList<SKPolyline>());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    private SKMapSurfaceListener listener;
    SKMapViewHolder holder;
    private volatile SKCoordinate center = new SKCoordinate(0, 0);
    private volatile float zoom = 1f;
    private SKCoordinate currentPosition;
    private boolean headingIndicatorShown;
    private boolean surfaceReported;
    private boolean panning;

    public SKMapSurfaceView(Context context) {
        this(context, null);
    }

    public SKMapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        gestures = new GestureDetector(context, new Gestures());
    }

    /**
     * Of the listener's callbacks this view raises only the surface, region, press and release,
     * tap, double-tap, long-press, pan and annotation ones; the POI, compass, current-position,
     * object, internationalisation, bounding-box image, connection and GL-error callbacks are
     * never called here, unlike in the SDK.
     */
    public void setMapSurfaceListener(SKMapSurfaceListener listener) {
        this.listener = listener;
        reportSurfaceCreated();
    }

    public SKMapSurfaceListener getMapSurfaceListener() {
        return listener;
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public void showHeadingIndicator(boolean show) {
        // The flag only switches the colour of the position dot in onDraw, rather than showing the
        // SDK's heading indicator.
        headingIndicatorShown = show;
        postInvalidate();
    }

    /** Runs the task at once on the calling thread (there is no GL thread here). */
    public void queueEvent(Runnable task) {
        task.run();
    }

    // ----- position and zoom -----

    public SKCoordinate getCenter() {
        return new SKCoordinate(center.getLongitude(), center.getLatitude());
    }

    public float getZoomLevel() {
        return zoom;
    }

    public void centerMapOnPosition(SKCoordinate position) {
        moveTo(position, zoom);
    }

    public void setZoom(float zoomLevel) {
        moveTo(center, zoomLevel);
    }

    public void setPositionAsCurrent(SKCoordinate position, float accuracy, boolean centerOnIt) {
        currentPosition = position;
        if (centerOnIt) {
            centerMapOnPosition(position);
        } else {
            postInvalidate();
        }
    }

    public SKCoordinate getCurrentPosition() {
        return currentPosition;
    }

    public SKCoordinateRegion getCurrentMapRegion() {
        return new SKCoordinateRegion(getCenter(), zoom);
    }

    /**
     * The animation settings are ignored here: the move is instant, whereas the SDK can animate
     * it.
     */
    public void changeMapVisibleRegion(SKCoordinateRegion region, SKAnimationSettings animation) {
        moveTo(region.getCenter(), region.getZoomLevel());
    }

    /** Centres on the box and picks the largest zoom at which it fits the view less the paddings. */
    public void fitBoundingBox(SKBoundingBox box, int paddingX, int paddingY) {
        double left = mercatorX(box.getTopLeftLongitude(), 0);
        double right = mercatorX(box.getBottomRightLongitude(), 0);
        double top = mercatorY(box.getTopLeftLatitude(), 0);
        double bottom = mercatorY(box.getBottomRightLatitude(), 0);
        double availableW = Math.max(1, viewWidth() - 2 * paddingX);
        double availableH = Math.max(1, viewHeight() - 2 * paddingY);
        double zx = right - left > 0 ? log2(availableW / (right - left)) : MAX_ZOOM;
        double zy = bottom - top > 0 ? log2(availableH / (bottom - top)) : MAX_ZOOM;
        SKCoordinate middle = new SKCoordinate(longitudeOf((left + right) / 2, 0), latitudeOf((top + bottom) / 2, 0));
        moveTo(middle, (float) Math.min(zx, zy));
    }

    public SKBoundingBox getBoundingBoxForRegion(SKCoordinateRegion region) {
        float z = region.getZoomLevel();
        double cx = mercatorX(region.getCenter().getLongitude(), z);
        double cy = mercatorY(region.getCenter().getLatitude(), z);
        double halfW = viewWidth() / 2.0;
        double halfH = viewHeight() / 2.0;
        return new SKBoundingBox(latitudeOf(cy - halfH, z), longitudeOf(cx - halfW, z),
                latitudeOf(cy + halfH, z), longitudeOf(cx + halfW, z));
    }

    public SKScreenPoint pointForCoordinate(SKCoordinate coordinate) {
        float x = (float) (viewWidth() / 2.0 + mercatorX(coordinate.getLongitude(), zoom) - mercatorX(center.getLongitude(), zoom));
        float y = (float) (viewHeight() / 2.0 + mercatorY(coordinate.getLatitude(), zoom) - mercatorY(center.getLatitude(), zoom));
        return new SKScreenPoint(x, y);
    }

    public SKCoordinate coordinateForPoint(SKScreenPoint point) {
        double x = mercatorX(center.getLongitude(), zoom) + point.getX() - viewWidth() / 2.0;
        double y = mercatorY(center.getLatitude(), zoom) + point.getY() - viewHeight() / 2.0;
        return new SKCoordinate(longitudeOf(x, zoom), latitudeOf(y, zoom));
    }

    /** Region callbacks start once the surface has been reported, as the engine draws nothing before. */
    private void moveTo(SKCoordinate newCenter, float newZoom) {
        boolean report = listener != null && surfaceReported;
        if (report) {
            listener.onMapRegionChangeStarted(getCurrentMapRegion());
        }
        center = new SKCoordinate(newCenter.getLongitude(), newCenter.getLatitude());
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        postInvalidate();
        if (report) {
            listener.onMapRegionChanged(getCurrentMapRegion());
            listener.onMapRegionChangeEnded(getCurrentMapRegion());
        }
    }

    // ----- annotations and overlays -----

    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        // The animation argument is ignored; the pin appears on the next draw.
        annotations.put(annotation.getUniqueID(), annotation);
        postInvalidate();
    }

    public void deleteAnnotation(int uniqueId) {
        annotations.remove(uniqueId);
        postInvalidate();
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
        postInvalidate();
    }

    public List<SKAnnotation> getAllAnnotations() {
        synchronized (annotations) {
            return new ArrayList<SKAnnotation>(annotations.values());
        }
    }

    /** A polyline replaces the one with the same identifier. */
    public void addPolyline(SKPolyline polyline) {
        synchronized (polylines) {
            for (int i = polylines.size() - 1; i >= 0; i--) {
                if (polylines.get(i).getIdentifier() == polyline.getIdentifier()) {
                    polylines.remove(i);
                }
            }
            polylines.add(polyline);
        }
        postInvalidate();
    }

    public List<SKPolyline> getPolylines() {
        synchronized (polylines) {
            return new ArrayList<SKPolyline>(polylines);
        }
    }

    /** Removes the polylines (annotations are kept, as in the SDK). */
    public void clearAllOverlays() {
        polylines.clear();
        postInvalidate();
    }

    // ----- view -----

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                reportSurfaceCreated();
            }
        });
    }

    private void reportSurfaceCreated() {
        if (listener != null && !surfaceReported && isAttachedToWindow()) {
            surfaceReported = true;
            listener.onSurfaceCreated(holder);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(238, 236, 230));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (SKPolyline polyline : getPolylines()) {
            Path path = new Path();
            boolean first = true;
            for (SKCoordinate node : polyline.getNodes()) {
                SKScreenPoint p = pointForCoordinate(node);
                if (first) {
                    path.moveTo(p.getX(), p.getY());
                } else {
                    path.lineTo(p.getX(), p.getY());
                }
                first = false;
            }
            paint.setColor(toColor(polyline.getColor()));
            paint.setStrokeWidth(Math.max(1, polyline.getLineSize()));
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float radius = 6 * getResources().getDisplayMetrics().density;
        // Every annotation is drawn as the same red dot whatever its type or image, unlike the
        // SDK, which draws the annotation's own marker.
        paint.setColor(Color.rgb(200, 40, 40));
        for (SKAnnotation annotation : getAllAnnotations()) {
            if (annotation.getLocation() != null) {
                SKScreenPoint p = pointForCoordinate(annotation.getLocation());
                canvas.drawCircle(p.getX(), p.getY(), radius, paint);
            }
        }
        if (currentPosition != null) {
            SKScreenPoint p = pointForCoordinate(currentPosition);
            paint.setColor(headingIndicatorShown ? Color.rgb(30, 110, 220) : Color.rgb(90, 150, 230));
            canvas.drawCircle(p.getX(), p.getY(), radius, paint);
        }
    }

    /**
     * Only taps, double taps, long presses and one-finger scrolls are detected; with no pinch or
     * rotate gesture, this view never calls onActionZoom or onRotateMap and the zoom changes only
     * through method calls, whereas the SDK reports both gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onMapActionUp(new SKScreenPoint(event.getX(), event.getY()));
            }
            if (panning) {
                panning = false;
                if (listener != null) {
                    listener.onMapRegionChangeEnded(getCurrentMapRegion());
                }
            }
        }
        return handled || super.onTouchEvent(event);
    }

    private SKAnnotation annotationAt(float x, float y) {
        float reach = 24 * getResources().getDisplayMetrics().density;
        SKAnnotation nearest = null;
        double best = reach * reach;
        for (SKAnnotation annotation : getAllAnnotations()) {
            if (annotation.getLocation() != null) {
                SKScreenPoint p = pointForCoordinate(annotation.getLocation());
                double d = (p.getX() - x) * (p.getX() - x) + (p.getY() - y) * (p.getY() - y);
                if (d <= best) {
                    best = d;
                    nearest = annotation;
                }
            }
        }
        return nearest;
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (listener != null) {
                listener.onMapActionDown(new SKScreenPoint(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                SKAnnotation annotation = annotationAt(e.getX(), e.getY());
                if (annotation != null) {
                    listener.onAnnotationSelected(annotation);
                } else {
                    listener.onSingleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleTap(new SKScreenPoint(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.onLongPress(new SKScreenPoint(e.getX(), e.getY()));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (!mapSettings.isMapPanningEnabled()) {
                return false;
            }
            if (!panning) {
                panning = true;
                if (listener != null) {
                    listener.onMapRegionChangeStarted(getCurrentMapRegion());
                }
            }
            center = coordinateForPoint(new SKScreenPoint(viewWidth() / 2f + dx, viewHeight() / 2f + dy));
            postInvalidate();
            if (listener != null) {
                listener.onActionPan();
                listener.onMapRegionChanged(getCurrentMapRegion());
            }
            return true;
        }
    }

    // ----- Web Mercator -----

    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private static double worldSize(double z) {
        return 256 * Math.pow(2, z);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    static double mercatorX(double longitude, double z) {
        return (longitude + 180) / 360 * worldSize(z);
    }

    static double mercatorY(double latitude, double z) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(z);
    }

    static double longitudeOf(double x, double z) {
        return x / worldSize(z) * 360 - 180;
    }

    static double latitudeOf(double y, double z) {
        return 90 - 360 / Math.PI * Math.atan(Math.exp((y / worldSize(z) - 0.5) * 2 * Math.PI));
    }

    private static int toColor(float[] rgba) {
        if (rgba == null || rgba.length < 3) {
            return Color.BLUE;
        }
        float alpha = rgba.length > 3 ? rgba[3] : 1f;
        return Color.argb((int) (alpha * 255), (int) (rgba[0] * 255), (int) (rgba[1] * 255), (int) (rgba[2] * 255));
    }
}
