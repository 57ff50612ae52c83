package com.velbevik.view.fragment;

import android.location.Location;

import com.velbevik.data.LocationTracker;

/**
 * Interface to provide gps coordinates
 */
public interface GpsLocationCallback {

	/**
	 * @return provider to use
	 * */
	public LocationTracker getLocationProvider();

	/**
	 * @return if has fix
	 * */
	public boolean hasLocationFix();

	/**
	 * @param location
	 *            location received
	 * */
	public void onLocationReceived(Location location);

	/**
	 * No location received
	 * */
	public void onLocationTimeout();
}
