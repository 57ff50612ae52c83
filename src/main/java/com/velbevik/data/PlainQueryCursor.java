/*
 * Returns TripDao's attraction query for language, limit, mode and categories, ignoring dates,
 * location and the other arguments; any exception yields null.
 */
package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

public final class PlainQueryCursor implements GuideQuery {
	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int maxDistance) {
		Cursor cursor = null;
		try {
			cursor = dao.queryAttractions(lang, limit, mode, categoryIds);
		} catch (Exception e) {
		}
		return cursor;
	}

}
