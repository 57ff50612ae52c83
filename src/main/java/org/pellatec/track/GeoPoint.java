/*
 * Holds a coordinate in the inherited degree fields plus truncated integer microdegree copies,
 * built from EXIF GPS tags, an Android Location, another point or raw degrees. The constructors
 * and setters that write degrees also recompute the matching E6 value. Equality and hashing
 * between GeoPoints use those E6 integers, so points closer than a millionth of a degree can
 * compare equal. Distance and validity checks pass the degree values to GeoUtils.
 */
package org.pellatec.track;

import android.location.Location;
import android.media.ExifInterface;

import com.velbevik.model.PointOfInterest;
import com.velbevik.util.GeoUtils;


public class GeoPoint extends org.mapsforge.core.model.GeoPoint {

	private int latitudeE6, longitudeE6;
	
	public GeoPoint() {
		super(-500, -500);
	}
	
	public GeoPoint(ExifInterface exif) {
		super(-500, -500);
		String latDms = exif.getAttribute (ExifInterface.TAG_GPS_LATITUDE);
		String latRef = exif.getAttribute (ExifInterface.TAG_GPS_LATITUDE_REF);
		String lonDms = exif.getAttribute (ExifInterface.TAG_GPS_LONGITUDE);
		String lonRef = exif.getAttribute (ExifInterface.TAG_GPS_LONGITUDE_REF);
		// The point is filled only when all four GPS tags are present. Otherwise the degrees keep
		// the values passed to super, and both E6 fields stay 0.
		if (latDms != null && latRef != null && lonDms != null && lonRef != null)
	    {
	        // Any reference other than N (or E below) is treated as south (or west) and negated.
	        if (latRef.equals("N")) latitude = parseDms(latDms);
	        else latitude = 0 - parseDms(latDms);

	        if (lonRef.equals("E")) longitude = parseDms(lonDms);
	        else longitude = 0 - parseDms(lonDms);
	        latitudeE6 = (int) (latitude * 1E6); longitudeE6 = (int) (longitude * 1E6);
	    }
    }
	
	/**
	 * Each of the three parts is a numerator/denominator pair, and the result is degrees +
	 * minutes/60 + seconds/3600. The sample gives 59 + 28/60 + 19.5/3600 ≈ 59.472083.
	 */
	private static Double parseDms(String dms) {
		//59/1,28/1,19500000/1000000
		String[] dmsArr = dms.split(",", 3);
		
		String[] stringSplit = dmsArr[0].split("/", 2);
		Double d0 = Double.valueOf(stringSplit[0]);
		Double d1 = Double.valueOf(stringSplit[1]);
		
		Double degrees = d0/d1;
		stringSplit = dmsArr[1].split("/", 2);
		Double d2 = Double.valueOf(stringSplit[0]);
		Double d3 = Double.valueOf(stringSplit[1]);
		Double minutes = d2/d3;
		
		stringSplit = dmsArr[2].split("/", 2);
		Double d4 = Double.valueOf(stringSplit[0]);
		Double d5 = Double.valueOf(stringSplit[1]);
		Double seconds = d4/d5;
		return degrees + (minutes / 60) + (seconds / 3600);
	}

	public GeoPoint(final Location loc) {
		this(loc.getLatitude(), loc.getLongitude());
	}
	
	public GeoPoint(final GeoPoint gp) {
		this(gp.getLatitude(), gp.getLongitude());
	}

	public GeoPoint(final double latitude, final double longitude) {
		super(latitude, longitude);
		// The int cast truncates toward zero, so 59.4720833 becomes 59472083.
		latitudeE6 = (int) (latitude * 1E6);
		longitudeE6 = (int) (longitude * 1E6);

		this.longitude = longitude;
		this.latitude = latitude;
	}

	public final int getLongitudeE6() {
		return longitudeE6;
	}

	public final int getLatitudeE6() {
		return latitudeE6;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(double longitude) {
		// Setting degrees also refreshes the E6 copy, so equality and hashing follow the new
		// value.
		longitudeE6 = (int) (longitude * 1E6);
		this.longitude = longitude;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(double latitude) {
		latitudeE6 = (int) (latitude * 1E6);
		this.latitude = latitude;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof PointOfInterest) {
				PointOfInterest poi = (PointOfInterest) o;
				// A PointOfInterest is matched on exact double degrees, not on microdegrees.
				return poi.latitude == latitude && poi.longitude == longitude;
			} else if (o instanceof GeoPoint) {
				GeoPoint gp = (GeoPoint) o;
				return gp.latitudeE6 == latitudeE6 && gp.longitudeE6 == longitudeE6;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the same E6 values as GeoPoint equality, so equal points get equal hashes.
		return 31 * latitudeE6 + longitudeE6;
	}
	
	@Override
	public String toString() {
		return latitude+","+longitude;
	}

	public final double distanceTo(double latitudeTarget,
			double longitudeTarget) {
		return GeoUtils.distanceMeters(this.latitude, this.longitude,
				latitudeTarget, longitudeTarget);
	}
	
	public final boolean isValid() {
		return GeoUtils.isValidCoordinate(this.latitude, this.longitude);
	}

}
