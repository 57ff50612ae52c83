/*
 * Adds device-orientation tracking to the Facebook-aware activity base. When onVisitUpdated
 * returns true, initServices builds an OrientationTracker from the current display rotation. The
 * tracker is started on each resume, stopped and dropped on destroy, and handed every location the
 * activity receives. getAngleTo and getDistanceTo delegate straight to the tracker's bearing
 * methods.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.data.OrientationTracker;
import com.velbevik.data.OrientationListener;

public abstract class AbstractCompassActivity extends AbstractFacebookActivity implements OrientationListener {

    private OrientationTracker compassSensor;

    @Override
    protected void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        if (onVisitUpdated()) {
            // The rotation is read once here and passed to the tracker; nothing in this class
            // passes it a later rotation.
            compassSensor = new OrientationTracker(this, getWindowManager().getDefaultDisplay().getRotation(), getApplicationContext());
        }
    }

    @Override
    public boolean hasOfflineMode() {
        return true;
    }

    public boolean onVisitUpdated() {
        return true;
    }

    @Override
    protected void onResume() {
        if (compassSensor != null) {
            compassSensor.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compassSensor != null) {
            compassSensor.stop();
        }
        // Nulled so that location updates arriving after destroy are ignored.
        compassSensor = null;
    }

    @Override
    public boolean isFacebookEnabled() {
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (compassSensor != null) {
            compassSensor.setLocation(location);
        }
    }

    public final float getAngleTo(final double latitude, final double longitude, final float pheight) {
        return compassSensor.getRelativeBearingFrom(latitude, longitude, pheight);
    }

    public final float getDistanceTo(final double latitude, final double longitude) {
        return compassSensor.getRelativeBearing(latitude, longitude);
    }
}
