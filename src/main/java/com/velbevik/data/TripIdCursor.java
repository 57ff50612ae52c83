/*
 * Returns the related-POI cursor for the trip id fixed at construction.
 */
package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

public final class TripIdCursor implements GuideQuery {
	private final int tripId;

	public TripIdCursor(int tripId) {
		this.tripId = tripId;
	}

	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		Cursor cursor = null;
		try {
			// The idmtrip argument is ignored in favour of the constructor's tripId; any exception
			// yields null.
			cursor = dao.getRelatedPoiCursor(tripId);
		} catch (Exception e) {
		}
		return cursor;

	}
}
