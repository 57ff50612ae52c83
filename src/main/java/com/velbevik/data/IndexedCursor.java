/*
 * Returns the per-day visit cursor for the trip given in the eighth argument, named idmtrip,
 * ignoring every other argument; any exception yields null.
 */
package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

public final class IndexedCursor implements GuideQuery {

	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		Cursor cursor = null;
		try {
			cursor = dao.queryVisitsByDay(idmtrip);
		} catch (Exception e) {
		}
		return cursor;
	}
}
