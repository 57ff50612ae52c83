/*
 * Static argument checks for degree coordinates: each method returns normally for a value in range
 * and otherwise throws IllegalArgumentException naming the rejected value.
 */
package org.mapsforge.core.model;

// Range checks for coordinates in degrees.
public final class CoordinatesUtil {

	/**
	 * Bounds are inclusive; NaN also throws IllegalArgumentException.
	 */
	public static void validateLatitude(double latitude) {
		if (Double.isNaN(latitude) || latitude < -90 || latitude > 90) {
			throw new IllegalArgumentException("invalid latitude: " + latitude);
		}
	}

	/**
	 * Same rule as validateLatitude over [-180, 180]; both ends pass, and the value is neither
	 * wrapped nor normalised.
	 */
	public static void validateLongitude(double longitude) {
		if (Double.isNaN(longitude) || longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException("invalid longitude: " + longitude);
		}
	}
}
