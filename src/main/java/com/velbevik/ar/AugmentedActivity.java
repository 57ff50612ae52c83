/*
 * Stacks a camera preview, a marker overlay, the inflated screen layout and a radius seek bar in
 * one FrameLayout, then feeds sensor and location callbacks into state that the overlay reads each
 * time it redraws. Accelerometer and magnetometer readings are combined into a rotation matrix,
 * remapped for the display rotation and turned into a smoothed azimuth and pitch. Location fixes
 * are passed to ArData. Every update invalidates the overlay, whose onDraw projects each marker in
 * range onto the screen and records where it drew it, so that a later tap can be matched to that
 * marker. Listeners are registered in onResume and removed in onPause.
 */
package com.velbevik.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.velbevik.ar.views.ArMarker;
import com.velbevik.ar.views.CameraSurfaceView;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the augmented-reality screen: the camera preview with the markers of {@link ArData}
 * drawn over it where they lie from the user (the direction comes from the accelerometer and the
 * magnetometer, the position from the location providers), the screen's own layout on top, and a
 * seek bar that sets the search radius. A tap on a marker shows its place, a tap elsewhere clears
 * the selection.
 */
public abstract class AugmentedActivity extends AbstractMtripActivity implements SensorEventListener, LocationListener {

    /**
     * Preference key for the radius. This class only reads it, in initServices, with
     * DEFAULT_DISTANCE as the fallback.
     */
    private static final String KEY_DISTANCE = "com.velbevik.pref.key.ar.distance";
    /**
     * Seek bar maximum in meters. The overlay also uses it as the radius when there is no seek
     * bar.
     */
    private static final int MAX_DISTANCE = 10000;
    private static final int DEFAULT_DISTANCE = 2000;
    /** horizontal and vertical field of view assumed for the camera, in degrees. */
    private static final float HORIZONTAL_FOV = 60f;
    /**
     * Used only to turn the pitch into a vertical offset of the markers.
     */
    private static final float VERTICAL_FOV = 45f;
    /** weight of a new reading in the smoothed orientation. */
    private static final float SMOOTHING = 0.15f;
    /**
     * Minimum time in milliseconds and minimum distance in meters between location updates, passed
     * to requestLocationUpdates for each provider.
     */
    private static final long LOCATION_MIN_TIME = 2000L;
    private static final float LOCATION_MIN_DISTANCE = 5f;

    /** radius of the places shown, in meters. */
    protected SeekBar distanceSeekBar;

    /** true while the magnetometer reads a field no compass can trust (missing or disturbed). */
    protected boolean calibrationRequired;

    /**
     * These are set to null in onDestroy, and the null checks in onResume and onPause rely on
     * that.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private LocationManager locationManager;
    /**
     * Latest raw readings of each sensor. The has flags keep getRotationMatrix from running until
     * both sensors have reported at least once.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    /**
     * Scratch arrays reused for every event, so nothing is allocated at the sensor rate.
     */
    private final float[] rotation = new float[9];
    private final float[] remapped = new float[9];
    private final float[] orientation = new float[3];
    /** smoothed azimuth (degrees east of north) and pitch (degrees) of the camera's view. */
    private float azimuth;
    private float pitch;
    /**
     * Stays false until the first complete reading. That reading is taken unsmoothed, and the
     * overlay draws nothing before it.
     */
    private boolean hasOrientation;

    /**
     * Set to null in onDestroy. Each invalidate call is guarded for that reason.
     */
    private MarkerOverlay overlay;

    @Override
    protected void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        // Later children are drawn above earlier ones, so the layers from bottom to top are
        // camera, markers, inflated layout and seek bar.
        final FrameLayout root = new FrameLayout(this);
        final ViewGroup.LayoutParams full = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(new CameraSurfaceView(this), full);
        overlay = new MarkerOverlay(this);
        root.addView(overlay, full);
        // Inflating with the root and false takes layout params from the FrameLayout without
        // attaching the view. addView then attaches it.
        root.addView(getLayoutInflater().inflate(R.layout.augmented_reality_activity, root, false));
        distanceSeekBar = new SeekBar(this);
        distanceSeekBar.setMax(MAX_DISTANCE);
        // The stored value is clamped to [0, MAX_DISTANCE]. For example, a stored 15000 shows as
        // 10000 and -5 shows as 0.
        distanceSeekBar.setProgress(Math.max(0, Math.min(MAX_DISTANCE, settings.getInt(KEY_DISTANCE, DEFAULT_DISTANCE))));
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Only releasing the bar calls onDistanceChanged, so a drag does not redraw at
                // every step. The overlay reads the progress when it draws.
                onDistanceChanged();
            }
        });
        root.addView(distanceSeekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        // Without a magnetometer this stays true, because no field event ever arrives to recompute
        // it.
        calibrationRequired = magnetometer == null;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The last known location seeds ArData, so markers can be placed before the first fix
        // arrives.
        final Location recent = GeoUtils.findRecentLocation(getApplicationContext());
        if (recent != null) {
            ArData.onLocation(recent);
        }
    }

    /**
     * Shows the place of a marker the user tapped.
     */
    protected abstract void showPoi(ArMarker overlay);

    /**
     * The user tapped outside any marker: the selection is cleared.
     */
    protected abstract void onDataCleared();

    /**
     * The user moved the radius seek bar.
     */
    protected void onDistanceChanged() {
        // The default only redraws. A subclass that overrides this must invalidate the overlay
        // itself or call super, or the new radius shows only on the next sensor event.
        if (overlay != null) {
            overlay.invalidate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            if (accelerometer != null) {
                // Both sensors report to this same listener, and onSensorChanged tells them apart
                // by type.
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
            if (magnetometer != null) {
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        if (locationManager != null) {
            // GPS and network updates both go to this listener, so a fix from either provider goes
            // through onLocationChanged.
            for (final String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, this);
                    }
                } catch (final SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: the other one may still work
                }
            }
        }
    }

    @Override
    protected void onPause() {
        if (sensorManager != null) {
            // unregisterListener(this) detaches this listener from every sensor in one call.
            sensorManager.unregisterListener(this);
        }
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (final SecurityException e) {
                // nothing was registered
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ArData holds static marker and location data. It is cleared here so that it does not
        // outlive this screen.
        ArData.clear();
        overlay = null;
        sensorManager = null;
        locationManager = null;
    }

    // Sensors ------------------------------------------------------------------------------------

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Events from any other sensor type return before any computation.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
            // the earth's field is 25 to 65 microtesla; outside that the compass is disturbed
            final double field = Math.sqrt(geomagnetic[0] * geomagnetic[0] + geomagnetic[1] * geomagnetic[1]
                    + geomagnetic[2] * geomagnetic[2]);
            // The limits of 20 and 70 leave a margin around the earth's range. For example, a
            // magnitude of 48 clears the flag and 90 sets it.
            calibrationRequired = field < 20 || field > 70;
        } else {
            return;
        }
        // getRotationMatrix returns false when the readings cannot give an orientation, for
        // example in free fall. The previous azimuth and pitch are then kept.
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        // the camera looks out of the back of the device: remap so that its axis is the view axis
        final int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
        final int axisX;
        final int axisY;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Z;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisX = SensorManager.AXIS_MINUS_X;
                axisY = SensorManager.AXIS_MINUS_Z;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Z;
                axisY = SensorManager.AXIS_X;
                break;
            default:
                axisX = SensorManager.AXIS_X;
                axisY = SensorManager.AXIS_Z;
                break;
        }
        SensorManager.remapCoordinateSystem(rotation, axisX, axisY, remapped);
        SensorManager.getOrientation(remapped, orientation);
        // getOrientation gives azimuth and pitch in radians. Both are turned into degrees to match
        // the bearings and the field-of-view constants.
        final float newAzimuth = (float) Math.toDegrees(orientation[0]);
        final float newPitch = (float) Math.toDegrees(orientation[1]);
        if (!hasOrientation) {
            azimuth = newAzimuth;
            pitch = newPitch;
            hasOrientation = true;
        } else {
            // Smoothing works on the wrapped difference, so the step crosses north the short way.
            // For example, azimuth 170 and new -170 give normalize(-340) = 20, so the result is
            // normalize(170 + 0.15 * 20) = 173.
            azimuth = normalize(azimuth + SMOOTHING * normalize(newAzimuth - azimuth));
            // Pitch is smoothed linearly without wrapping.
            pitch = pitch + SMOOTHING * (newPitch - pitch);
        }
        if (overlay != null) {
            overlay.invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    // Location -----------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(final Location location) {
        // The base activity also receives the fix before ArData does.
        super.onLocationChanged(location);
        ArData.onLocation(location);
        if (overlay != null) {
            overlay.invalidate();
        }
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onProviderDisabled(final String provider) {
    }

    /** An angle brought into [-180, 180). */
    static float normalize(final float degrees) {
        // Java's % keeps the sign of the dividend, so d lies in (-360, 360) before the adjustment.
        // For example, 540 gives 180, which becomes -180, and -190 becomes 170.
        float d = degrees % 360f;
        if (d >= 180f) {
            d -= 360f;
        } else if (d < -180f) {
            d += 360f;
        }
        return d;
    }

    /**
     * Draws the markers that lie within the camera's view and the radius, farthest first, and
     * turns taps into showPoi / onDataCleared.
     */
    private static final class MarkerOverlay extends View {

        /**
         * Parallel lists: index i of drawn is the marker whose screen rectangle is at index i of
         * drawnBounds. Both are rebuilt on every draw, and taps are tested against the latest
         * draw.
         */
        private final AugmentedActivity activity;
        private final List<ArMarker> drawn = new ArrayList<ArMarker>();
        private final List<RectF> drawnBounds = new ArrayList<RectF>();

        MarkerOverlay(final AugmentedActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            // The lists are cleared before the early return, so with no location or orientation a
            // tap matches nothing and clears the selection.
            drawn.clear();
            drawnBounds.clear();
            final Location user = ArData.getCurrentLocation();
            if (user == null || !activity.hasOrientation) {
                return;
            }
            final int radius = activity.distanceSeekBar != null ? activity.distanceSeekBar.getProgress() : MAX_DISTANCE;
            // The copy lets setUserLocation and the sort run without reordering ArData's own list.
            final List<ArMarker> markers = new ArrayList<ArMarker>(ArData.getMarkers());
            for (final ArMarker marker : markers) {
                marker.setUserLocation(user);
            }
            // The sort is descending by distance, so the nearest marker is drawn last and ends up
            // on top.
            Collections.sort(markers, new Comparator<ArMarker>() {
                @Override
                public int compare(final ArMarker a, final ArMarker b) {
                    return Double.compare(b.getDistance(), a.getDistance());
                }
            });
            final int width = getWidth();
            final int height = getHeight();
            final int selectedId = ArData.getSelectedId();
            for (final ArMarker marker : markers) {
                final double distance = marker.getDistance();
                // A negative distance is skipped, as is any distance beyond the seek bar radius.
                if (distance < 0 || distance > radius) {
                    continue;
                }
                // The marker's bearing is taken relative to the view direction. For example,
                // bearing 100 with azimuth 80 gives 20, which is inside the ±30 field, so x = w/2
                // + 20/30 * w/2, about 0.83 of the width.
                final float relative = normalize(marker.getBearing() - activity.azimuth);
                if (Math.abs(relative) > HORIZONTAL_FOV / 2) {
                    continue;
                }
                final float x = width / 2f + relative / (HORIZONTAL_FOV / 2) * (width / 2f);
                // nearer places lower on the screen, all of them moving with the device's pitch
                final float nearness = radius > 0 ? (float) (1 - distance / radius) : 0;
                final float y = height / 2f + activity.pitch / (VERTICAL_FOV / 2) * (height / 2f)
                        + nearness * height / 4f - height / 8f;
                final RectF bounds = new RectF();
                // The marker fills bounds while it draws. It is drawn as selected when its id
                // matches ArData's selected id.
                marker.draw(canvas, x, y, marker.getId() == selectedId, bounds);
                drawn.add(marker);
                drawnBounds.add(bounds);
            }
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            // Claiming ACTION_DOWN is what makes this view receive the matching ACTION_UP. Other
            // actions go to View's default handling.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(event);
            }
            // the nearest marker is drawn last, so it wins where markers overlap
            for (int i = drawn.size() - 1; i >= 0; i--) {
                if (drawnBounds.get(i).contains(event.getX(), event.getY())) {
                    activity.showPoi(drawn.get(i));
                    invalidate();
                    return true;
                }
            }
            // A tap that hits no drawn marker clears the selection, including when nothing was
            // drawn at all.
            activity.onDataCleared();
            invalidate();
            return true;
        }
    }
}
