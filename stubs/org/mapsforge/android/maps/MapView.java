// Stand-in for mapsforge (android.maps.MapView): the offline map view. Map tiles are not rendered
// (no renderer here); it keeps the position, the overlays and the map file's header, draws the
// overlays over a plain background, pans on drag, zooms in on double tap and hands single taps to the overlays.
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends ViewGroup {

    static final byte DEFAULT_ZOOM = 14;
    static final byte MAX_ZOOM = 18;

    /** What the app reads of an opened map file: start position, file info, start zoom. */
    public static final class MapFileHeader {
        private final org.mapsforge.core.model.GeoPoint startPosition;
        private final MapFileInfo info;
        private final Byte startZoomLevel;

        MapFileHeader(org.mapsforge.core.model.GeoPoint startPosition, MapFileInfo info, Byte startZoomLevel) {
            this.startPosition = startPosition;
            this.info = info;
            this.startZoomLevel = startZoomLevel;
        }

        public org.mapsforge.core.model.GeoPoint getStartPosition() {
            return startPosition;
        }

        public MapFileInfo getMapFileInfo() {
            return info;
        }

        public Byte getStartZoomLevel() {
            return startZoomLevel;
        }
    }

    /** The map file's area. */
    public static final class MapFileInfo {
        public final org.mapsforge.core.model.BoundingBox boundingBox;

        MapFileInfo(org.mapsforge.core.model.BoundingBox boundingBox) {
            this.boundingBox = boundingBox;
        }
    }

    /** Redraws the overlays. */
    public final class OverlayController {
        public void redrawOverlays() {
            postInvalidate();
        }
    }

    private final MapViewPosition position = new MapViewPosition(this);
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final OverlayController overlayController = new OverlayController();
    private final List<org.mapsforge.android.maps.overlay.Overlay> overlays =
            Collections.synchronizedList(new ArrayList<org.mapsforge.android.maps.overlay.Overlay>());
    private final GestureDetector gestures;
    private org.mapsforge.core.model.BoundingBox limits;
    private MapFileHeader mapFile;
    private boolean zoomGestures;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomGestures) {
                    return false;
                }
                position.setZoomLevel((byte) (position.getZoomLevel() + 1));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                byte zoom = position.getZoomLevel();
                org.mapsforge.core.model.GeoPoint center = position.getCenter();
                double x = org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(center.getLongitude(), zoom) + dx;
                double y = org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(center.getLatitude(), zoom) + dy;
                position.setCenter(org.mapsforge.core.util.MercatorProjection.pixelYToLatitude(y, zoom), org.mapsforge.core.util.MercatorProjection.pixelXToLongitude(x, zoom));
                return true;
            }
        });
    }

    /** Turns on the zoom gestures. */
    public void enableZoomGestures() {
        zoomGestures = true;
    }

    public MapViewPosition getMapViewPosition() {
        return position;
    }

    public OverlayController getOverlayController() {
        return overlayController;
    }

    /** Drawn in list order, tapped from the last. */
    public List<org.mapsforge.android.maps.overlay.Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public MapController getController() {
        return controller;
    }

    /** Highest zoom level. */
    public byte getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Whether destroyMapView() has run. */
    public boolean isDestroyed() {
        return destroyed;
    }

    /** Sets the centre latitude. */
    public void setCenterLatitude(float latitude) {
        position.setCenter(latitude, position.getCenter().getLongitude());
    }

    /** Sets the centre longitude. */
    public void setCenterLongitude(float longitude) {
        position.setCenter(position.getCenter().getLatitude(), longitude);
    }

    /** Keeps the centre inside this box from now on. */
    public void setCenterLimits(double north, double south, double east, double west) {
        limits = new org.mapsforge.core.model.BoundingBox(south, west, north, east);
        org.mapsforge.core.model.GeoPoint center = position.getCenter();
        position.setCenter(center.getLatitude(), center.getLongitude());
    }

    org.mapsforge.core.model.BoundingBox limits() {
        return limits;
    }

    /** The opened map file's header, or null when none is open. */
    public MapFileHeader getMapFileHeader() {
        return mapFile;
    }

    /**
     * Reads the header of a map file (binary map format 3). When the centre is outside the map, moves
     * to its start position. False (and no map file) when it cannot be read.
     */
    public boolean setMapFile(File file) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            byte[] magic = new byte[20];
            in.readFully(magic);
            if (!"mapsforge binary OSM".equals(new String(magic, "US-ASCII"))) {
                // A bad file only yields false here; mapsforge's own setMapFile returns a
                // FileOpenResult that carries the error message.
                mapFile = null;
                return false;
            }
            // The header size and the file version are skipped without any check, while the
            // library's reader rejects file versions it does not support.
            in.readInt();
            in.readInt();
            in.readLong();
            in.readLong();
            double minLat = in.readInt() / 1e6, minLon = in.readInt() / 1e6, maxLat = in.readInt() / 1e6, maxLon = in.readInt() / 1e6;
            in.readShort();
            in.skipBytes(readVbeU(in));
            int flags = in.readUnsignedByte();
            org.mapsforge.core.model.GeoPoint start = new org.mapsforge.core.model.GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2);
            if ((flags & 0x40) != 0) {
                start = new org.mapsforge.core.model.GeoPoint(in.readInt() / 1e6, in.readInt() / 1e6);
            }
            Byte startZoom = (flags & 0x20) != 0 ? in.readByte() : DEFAULT_ZOOM;
            org.mapsforge.core.model.BoundingBox box = new org.mapsforge.core.model.BoundingBox(minLat, minLon, maxLat, maxLon);
            mapFile = new MapFileHeader(start, new MapFileInfo(box), startZoom);
            if (!box.contains(position.getCenter())) {
                position.setMapPosition(new org.mapsforge.core.model.MapPosition(start, startZoom));
            }
            return true;
        } catch (IOException e) {
            mapFile = null;
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int readVbeU(DataInputStream in) throws IOException {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            value |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Redraws the map. */
    public void redraw() {
        postInvalidate();
    }

    /** Drops the overlays. */
    public void destroyMapView() {
        destroyed = true;
        overlays.clear();
    }

    /** Hands a tap to the overlays, topmost first; true when one consumes it. */
    public boolean onTap(MotionEvent event) {
        List<org.mapsforge.android.maps.overlay.Overlay> snapshot;
        synchronized (overlays) {
            snapshot = new ArrayList<org.mapsforge.android.maps.overlay.Overlay>(overlays);
        }
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            if (snapshot.get(i).onTap(event, this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** The area shown around the centre at the zoom level. */
    org.mapsforge.core.model.BoundingBox boundingBox(org.mapsforge.core.model.GeoPoint center, byte zoom) {
        double x = org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(center.getLongitude(), zoom);
        double y = org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(center.getLatitude(), zoom);
        double halfW = getWidth() / 2.0;
        double halfH = getHeight() / 2.0;
        return new org.mapsforge.core.model.BoundingBox(org.mapsforge.core.util.MercatorProjection.pixelYToLatitude(y + halfH, zoom), org.mapsforge.core.util.MercatorProjection.pixelXToLongitude(x - halfW, zoom),
                org.mapsforge.core.util.MercatorProjection.pixelYToLatitude(y - halfH, zoom), org.mapsforge.core.util.MercatorProjection.pixelXToLongitude(x + halfW, zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(241, 238, 232));
        MapViewPosition p = getMapViewPosition();
        org.mapsforge.core.model.BoundingBox box = p.getBoundingBox();
        byte zoom = p.getZoomLevel();
        List<org.mapsforge.android.maps.overlay.Overlay> snapshot;
        synchronized (overlays) {
            snapshot = new ArrayList<org.mapsforge.android.maps.overlay.Overlay>(overlays);
        }
        for (org.mapsforge.android.maps.overlay.Overlay overlay : snapshot) {
            overlay.draw(box, zoom, canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
