/*
 * Describes a latitude/longitude box that can be narrowed by a polygon, along with status flags
 * and grid and source indices. Point tests check the box first and use the polygon only when both
 * coordinate arrays are set. The centre and display name are computed lazily and cached, so later
 * changes to the bounds or resource key do not refresh them unless the setters are called.
 */
package com.velbevik.osm.geo;

import android.content.Context;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;

public final class MapRegion {

	public String resourceKey;
	public double latMin;
	public double latMax;
	public double lonMin;
	public double lonMax;
	public float polygonX[];
	public float polygonY[];
	public int regionId;
	public int subregionId;

	public boolean isLoaded;
	public boolean isDownloaded;
	public boolean isUpdated;
	public boolean isSelected;
	public boolean isVisible;
	public int gridX;
	public int gridY;
	public int sourceIndex;

	private org.pellatec.track.GeoPoint center;

	private String displayNameCache;

	public MapRegion() {
		isVisible = true;
		isUpdated = isDownloaded = isLoaded = false;
	}

	public MapRegion(double latMin, double latMax, double lonMin, double lonMax) {
		isVisible = true;
		this.latMin = latMin;
		this.latMax = latMax;
		this.lonMin = lonMin;
		this.lonMax = lonMax;
		isUpdated = isDownloaded = isLoaded = false;
	}


	/**
	 * The centre is computed once as the box midpoint (latitude 10 to 20 gives 15), and only when
	 * both ranges are non-empty. Otherwise the value stored by setCenter is returned, which may be
	 * null.
	 */
	public final org.pellatec.track.GeoPoint getCenter() {
		if (center == null && latMin < latMax && lonMin < lonMax) {
			center = new org.pellatec.track.GeoPoint(latMin + (latMax - latMin) / 2.0f, lonMin + (lonMax - lonMin) / 2.0f);
		}
		return center;
	}
	public final void setCenter(org.pellatec.track.GeoPoint center){
		this.center = center;
	}

	public final boolean containsPoint(org.pellatec.track.GeoPoint p) {
		return p != null && containsCoordinate(p.latitude, p.longitude);
	}

	public final boolean containsCoordinate(double latitude, double longitude) {
		boolean result = false;
		if (GeoUtils.isValidCoordinate(latitude, longitude)) {
			// Minimum edges are exclusive and maximum edges inclusive, so a point exactly on
			// latMin or lonMin is outside.
			result = (latitude > latMin && latitude <= latMax && longitude > lonMin && longitude <= lonMax);
			if (result && polygonX != null && polygonY != null) {
				// Latitude goes in as the X value and longitude as the Y value, so polygonX holds
				// latitudes and polygonY holds longitudes.
				result = GeoUtils.isPointInPolygon(polygonX, polygonY, (float) latitude, (float) longitude);
			}
		}
		return result;
	}

	public final boolean hasPolygon() {
		return polygonX != null && polygonY != null;
	}

	@Override
	public final boolean equals(Object o) {
		// Identity rests on regionId alone; bounds, polygon and flags are ignored.
		return o instanceof MapRegion && regionId == ((MapRegion) o).regionId;
	}

	@Override
	public final String toString() {
		return latMin + " latmax " + latMax + " lonmin " + lonMin + " lonmax " + lonMax;
	}

	public final String getDisplayName(Context ctx) {
		// If the resolved string is null, the cache stays empty and resolution is tried again on
		// the next call.
		if (displayNameCache == null) {
			displayNameCache = MtripUtils.resolveStringResource(resourceKey, ctx);
		}
		return displayNameCache;
	}

	public final void setDisplayName(String name) {
		displayNameCache = name;
	}

}
