/*
 * Queries attractions near a fixed center; the int mode given to the constructor decides whether
 * the stored radius is applied.
 */
package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

import org.pellatec.track.GeoPoint;

public final class RadiusCursor implements GuideQuery {
	private GeoPoint center;
	/**
	 * These fields share names with method parameters; queryGuides reads them through this, so the
	 * DateMode and radius arguments are ignored.
	 */
	private int mode;
	private int radius;

	public RadiusCursor(GeoPoint center, int radius, int mode) {
		this.center = center;
		this.radius = radius;
		this.mode = mode;
	}

	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int radius, Object relatedTrip, int maxDistance) {
		Cursor cursor = null;
		try {
			// A null center, or a mode other than 0 or 1, returns null.
			if (center != null) {
				// mode 0 queries without a radius, mode 1 uses the configured radius
				switch (this.mode) {
				case 0:
					cursor = dao.queryAttractionsNearLocation(limit, center, -1);
					break;
				case 1:
					cursor = dao.queryAttractionsNearLocation(limit, center, this.radius);
				}
			}
		} catch (Exception e) {
		}
		return cursor;
	}

}
