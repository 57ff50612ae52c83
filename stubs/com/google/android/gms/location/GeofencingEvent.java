// Stand-in for Google Play services (location): reads a geofence transition out of the intent that delivers it.
// Extras: EXTRA_ERROR_CODE (int), EXTRA_TRANSITION (int), EXTRA_GEOFENCE_IDS (ArrayList<String> of request ids).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    public static final String EXTRA_ERROR_CODE = "gms_error_code";
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<Geofence>();

    private GeofencingEvent(int errorCode, int transition, List<String> ids) {
        this.errorCode = errorCode;
        this.transition = transition;
        if (ids != null) {
            for (final String id : ids) {
                triggeringGeofences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return id;
                    }
                });
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // This reads the geofence extra as plain string ids, while Play services puts serialized
        // geofence objects under that key.
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
                intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
