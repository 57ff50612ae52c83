/*
 * Returns the tour POI cursor for the language and limit, ignoring mode, categories, dates and the
 * other arguments; any exception yields null.
 */
package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

public final class SearchCursor implements GuideQuery {
	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		Cursor cursor = null;
		try {
			cursor = dao.queryTourPois(lang, limit);
		} catch (Exception e) {
		}
		return cursor;
	}

}
