/*
 * A latitude/longitude point in degrees that can be handed to code expecting an SKCoordinate,
 * because the overridden getters and setters go through its own two public fields. It converts to
 * android.location.Location and can be built from any SKCoordinate. For sorted collections it
 * orders points by longitude, then latitude. It compares and hashes by the exact bit patterns of
 * both doubles. Nothing here checks ranges, so callers that need valid degrees must run
 * CoordinatesUtil themselves.
 */
package org.mapsforge.core.model;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;

import java.io.Serializable;

/**
 * Keeps the degrees in latitude and longitude; the SKCoordinate getters and setters read and write these
 * fields, so they are the point's only coordinate storage.
 */
public class GeoPoint extends SKCoordinate implements Serializable,Comparable{

	// latitude in degrees
	public double latitude;
	// longitude in degrees
	public double longitude;
	public boolean aq;
	public boolean ar;

	// orders by longitude first, then by latitude
	public int compareTo(Object o) {
		// Non-GeoPoint arguments throw ClassCastException; NaN fails every comparison and falls through
		// to the next field or 0.
		GeoPoint other = (GeoPoint)o;
		if(this.longitude > other.longitude){
			return 1;
		} else if(this.longitude < other.longitude) {
			return -1;
		}else if (this.latitude > other.latitude) {
			return 1;
		}else if (this.latitude < other.latitude) {
			return -1;
		}

		return 0;
	}


	/**
	 * Copies the two values through the argument's getters at construction, so later changes to
	 * the argument are not seen; a null argument throws NullPointerException.
	 */
	public GeoPoint(SKCoordinate skCoordinate) {
		this(skCoordinate.getLatitude(), skCoordinate.getLongitude());
	}

	/**
	 * Values are stored as given, so NaN or out-of-range degrees are accepted.
	 */
	public GeoPoint(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public static Location toLocation(SKCoordinate coord) {
		return toLocation(coord.getLatitude(), coord.getLongitude());
	}

	public static Location toLocation(double lat, double lng) {
		// The provider name is always "gps" whatever the source; only latitude and longitude are
		// set on the new Location.
		Location loc = new Location("gps");
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		return loc;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof GeoPoint)) {
			return false;
		}
		GeoPoint other = (GeoPoint) obj;
		// Bit patterns are compared so equals agrees with hashCode; NaN equals NaN, 0.0 differs
		// from -0.0.
		if (Double.doubleToLongBits(latitude) != Double
				.doubleToLongBits(other.latitude)) {
			return false;
		} else if (Double.doubleToLongBits(longitude) != Double
				.doubleToLongBits(other.longitude)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Each double's 64 bits are folded to an int by XOR of the high and low halves, then
		// combined as 31 * result + part, latitude first.
		final int prime = 31;
		int result = 1;
		long temp;

		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		return result;
	}

	@Override
	public String toString() {
		return "latitude=" + latitude + ", longitude=" + longitude;
	}

	/**
	 * Goes through the getters, so subclass overrides decide the values.
	 */
	public final Location toLocation() {
		return toLocation(this.getLatitude(), this.getLongitude());
	}
}
