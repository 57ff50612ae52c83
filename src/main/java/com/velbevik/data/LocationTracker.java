/*
 * Obtains the device location for a LocationCallback through the Google Play services fused
 * provider. If the client connection fails, it falls back to the framework GPS and network
 * providers. startTracking builds and connects the client, and onConnected reports the cached fix,
 * subscribing for updates when there is none or keepUpdating is set. The fallback registers both
 * provider listeners plus a sixty-second timer whose LastKnownLocationTask reports the cached
 * fixes, and the first live fix cancels that timer. Without keepUpdating, updates stop after the
 * first delivered fix.
 */
package com.velbevik.data;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;

public final class LocationTracker implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener
{

    public LocationTracker()
    {
        keepUpdating = false;
        gpsEnabled = false;
        networkEnabled = false;
        locationRequest = new LocationRequest();
        requesting = false;
        // On a fix, unregisters both provider listeners unless keepUpdating is set, cancels the
        // fallback timer and forwards the fix. Any exception, such as from the callback, is
        // dropped.
        gpsListener = new android.location.LocationListener() {

            public final void onLocationChanged(Location location)
            {
                try
                {
                    if(!keepUpdating)
                    {
                        locationManager.removeUpdates(this);
                        locationManager.removeUpdates(networkListener);
                    }
                    refreshTimer.cancel();
                    callback.onLocation(location);
                    return;
                }
                catch(Exception exception) { }
            }

            public final void onProviderDisabled(String provider)
            {
            }

            public final void onProviderEnabled(String provider)
            {
            }

            public final void onStatusChanged(String provider, int status, Bundle bundle)
            {
            }

        };
        // Same as gpsListener with the two listeners' roles swapped.
        networkListener = new android.location.LocationListener() {

            public final void onLocationChanged(Location location)
            {
                try
                {
                    if(!keepUpdating)
                    {
                        locationManager.removeUpdates(this);
                        locationManager.removeUpdates(gpsListener);
                    }
                    refreshTimer.cancel();
                    callback.onLocation(location);
                    return;
                }
                catch(Exception exception) { }
            }

            public final void onProviderDisabled(String provider)
            {
            }

            public final void onProviderEnabled(String provider)
            {
            }

            public final void onStatusChanged(String provider, int status, Bundle bundle)
            {
            }

        };
    }

    /**
     * True only while fused updates are subscribed; onConnected sets it and stopFusedUpdates
     * clears it.
     */
    public final boolean isRequesting()
    {
        return requesting;
    }

    /**
     * One-shot request that stops after the first fix.
     */
    public final synchronized boolean start(Activity activity, LocationCallback locationcallback)
    {
        return startTracking(activity, locationcallback, false);
    }

    /**
     * flag true keeps updates running. The client is built once and reused; if it is already
     * connected, onConnected runs at once.
     */
    public final synchronized boolean startTracking(Activity activity, LocationCallback locationcallback, boolean flag)
    {
        keepUpdating = flag;
        callback = locationcallback;
        this.activity = activity;
        // The client is tied to the first non-null activity; later calls only replace the stored
        // activity and callback.
        if(apiClient == null && activity != null)
        {
            android.app.Activity currentActivity = this.activity;
            com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(currentActivity);
            com.google.android.gms.common.api.GoogleApiClient.Builder callbacksBuilder = builder.addConnectionCallbacks(this);
            com.google.android.gms.common.api.GoogleApiClient.Builder listenerBuilder = callbacksBuilder.addOnConnectionFailedListener(this);
            com.google.android.gms.common.api.Api api = LocationServices.API;
            com.google.android.gms.common.api.GoogleApiClient.Builder apiBuilder = listenerBuilder.addApi(api);
            GoogleApiClient googleapiclient = apiBuilder.build();
            apiClient = googleapiclient;
        }
        // While still connecting, nothing more happens here; the pending onConnected uses the
        // callback and flag just stored.
        if(apiClient != null)
            if(apiClient.isConnected())
                onConnected(null);
            else if(!apiClient.isConnecting())
                apiClient.connect();
        return true;
    }

    /**
     * Returns false when there is no location service or no enabled provider. Zero minimum time
     * and distance make every provider fix arrive.
     */
    private synchronized boolean startLegacyUpdates()
    {
        if(locationManager == null && activity != null)
            locationManager = (LocationManager)activity.getApplicationContext().getSystemService("location");
        if(locationManager == null)
            return false;
        // A check that throws leaves its flag at its previous value.
        try
        {
            gpsEnabled = locationManager.isProviderEnabled("gps");
        }
        catch(Exception exception) { }
        try
        {
            networkEnabled = locationManager.isProviderEnabled("network");
        }
        catch(Exception exception) { }
        if(!gpsEnabled && !networkEnabled)
            return false;
        if(gpsEnabled)
        {
            locationManager.requestLocationUpdates("gps", 0L, 0.0F, gpsListener);
        }
        if(networkEnabled)
        {
            locationManager.requestLocationUpdates("network", 0L, 0.0F, networkListener);
        }
        // A cancelled Timer cannot schedule again, so a new one is made, leaving at most one
        // fallback task pending.
        if(refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new Timer();
        LastKnownLocationTask lastknownlocationtask = new LastKnownLocationTask(this);
        long delay = 60000L;
        refreshTimer.schedule(lastknownlocationtask, delay);
        return true;
    }

    public final void stop()
    {
        stopUpdates();
    }

    /**
     * Stops fused and legacy updates but keeps the client and fields, so start can be called
     * again. An exception part-way skips the remaining steps.
     */
    public final void stopUpdates()
    {
        try
        {
            stopFusedUpdates();
            if(refreshTimer != null)
            {
                refreshTimer.purge();
                refreshTimer.cancel();
            }
            if(locationManager != null && gpsListener != null)
            {
                locationManager.removeUpdates(gpsListener);
            }
            if(locationManager != null && networkListener != null)
            {
                locationManager.removeUpdates(networkListener);
            }
            return;
        }
        catch(Exception exception) { }
    }

    public final void release()
    {
        // Must run before the fields are nulled because it needs the manager and listeners.
        // Afterwards the null callback makes the fallback task and onLocationChanged skip
        // delivery.
        stopUpdates();
        locationManager = null;
        refreshTimer = null;
        callback = null;
        gpsListener = null;
        networkListener = null;
        if(apiClient != null && (apiClient.isConnected() || apiClient.isConnecting()))
            apiClient.disconnect();
        apiClient = null;
        activity = null;
    }

    /**
     * Also called directly by startTracking with a null bundle.
     */
    @Override
    public final void onConnected(Bundle bundle)
    {
        GoogleApiClient googleapiclient = apiClient;
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleapiclient);
        if(location != null)
            callback.onLocation(location);
        // Example: with keepUpdating false and a cached fix, the fix is delivered and no
        // subscription is made. With no cached fix, updates at 20000 ms, fastest 10000 ms and
        // high-accuracy priority 100 start, and the first one arrives through onLocationChanged.
        if(!requesting && (keepUpdating || location == null))
        {
            locationRequest.setInterval(20000L);
            locationRequest.setFastestInterval(10000L);
            locationRequest.setPriority(100);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            requesting = true;
        }
    }

    @Override
    public final void onConnectionSuspended(int i)
    {
    }

    /**
     * The framework providers are started in every case. When the failure has a resolution, the
     * user is also asked to resolve it, and the result goes to the activity under request code 11.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionresult)
    {
        startLegacyUpdates();
        if(connectionresult.hasResolution())
        {
            try
            {
                connectionresult.startResolutionForResult(activity, 11);
            }
            catch(android.content.IntentSender.SendIntentException sendintentexception)
            {
                sendintentexception.printStackTrace();
            }
        }
        else
        {
            startLegacyUpdates();
        }
    }

    /**
     * Unsubscribes after the first fix unless keepUpdating is set.
     */
    @Override
    public final void onLocationChanged(Location location)
    {
        if(callback != null)
            callback.onLocation(location);
        if(!keepUpdating){
            stopFusedUpdates();
        }
    }

    /**
     * Clears requesting even when the client is disconnected, so a later onConnected can subscribe
     * again.
     */
    private void stopFusedUpdates() {
        requesting = false;
        if(apiClient != null && apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    private Activity activity;
    private GoogleApiClient apiClient;
    LocationCallback callback;
    android.location.LocationListener gpsListener;
    /**
     * Set only by startLegacyUpdates.
     */
    boolean gpsEnabled;
    /**
     * Set on each start call and read by all three listeners and the fallback task.
     */
    boolean keepUpdating;
    LocationManager locationManager;
    LocationRequest locationRequest;
    android.location.LocationListener networkListener;
    boolean networkEnabled;
    private boolean requesting;
    /**
     * Cancelled by the first live provider fix or by stopUpdates.
     */
    Timer refreshTimer;
}
