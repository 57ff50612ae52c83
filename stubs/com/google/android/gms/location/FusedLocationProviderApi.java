// Stand-in for Google Play services (location): the fused provider. It has no sensors: getLastLocation returns
// the last location given to setMockLocation (or null), which is also passed to every registered listener.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi {

    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private Location lastLocation;

    FusedLocationProviderApi() {
    }

    /**
     * The client is never checked here; Play services throws IllegalStateException when it is not
     * connected.
     */
    public synchronized Location getLastLocation(GoogleApiClient client) {
        return lastLocation == null ? null : new Location(lastLocation);
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
    }

    public void setMockLocation(GoogleApiClient client, Location location) {
        List<LocationListener> targets;
        synchronized (this) {
            lastLocation = new Location(location);
            targets = new ArrayList<LocationListener>(listeners);
        }
        for (LocationListener listener : targets) {
            listener.onLocationChanged(new Location(location));
        }
    }
}
