package com.velbevik.ar.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

import com.velbevik.model.PointOfInterest;

/**
 * A place shown in the augmented-reality view: where it is, and its distance and bearing from
 * the user once {@link #setUserLocation(Location)} has been given the user's position.
 */
public class ArMarker {

    /** The place the marker stands for, if any. */
    public PointOfInterest poi;

    protected final String name;
    protected final double latitude;
    protected final double longitude;
    protected final int id;

    /**
     * Reused on every call, so a redraw allocates nothing. Index 0 receives the distance and index
     * 1 the initial bearing.
     */
    private final float[] results = new float[2];
    /**
     * Stays -1 until the first setUserLocation with a location.
     */
    private double distance = -1;
    private float bearing;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArMarker(final String name, final double latitude, final double longitude, final int id) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
    }

    /**
     * Recomputes the distance and the bearing from the given user position.
     */
    public final void setUserLocation(final Location location) {
        // A null location keeps the last distance and bearing.
        if (location == null) {
            return;
        }
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        distance = results[0];
        // The bearing may be negative, from -180 to 180; the overlay normalizes the difference to
        // the view's azimuth.
        bearing = results[1];
    }

    /** Distance from the user in meters, -1 before the user's position is known. */
    public final double getDistance() {
        return distance;
    }

    /** Initial bearing from the user, in degrees east of true north. */
    public final float getBearing() {
        return bearing;
    }

    public final String getName() {
        return name;
    }

    public final int getId() {
        return id;
    }

    /**
     * Draws the marker centred on (x, y) and stores the area it covers in {@code bounds}.
     */
    public void draw(final Canvas canvas, final float x, final float y, final boolean selected, final RectF bounds) {
        final float radius = 18f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected ? Color.YELLOW : Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
        // The circle's square is the area a tap must hit.
        bounds.set(x - radius, y - radius, x + radius, y + radius);
    }
}
