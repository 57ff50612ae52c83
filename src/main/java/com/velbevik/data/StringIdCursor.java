/*
 * Parses the string form of arg as an integer and returns the related-tour cursor for that id.
 */
package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

public final class StringIdCursor implements GuideQuery {
	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		Cursor cursor = null;
		try {
			if (arg != null) {
				// A null arg skips the query; text that is not an integer makes Integer.valueOf
				// throw, and both cases return null.
				cursor = dao.getRelatedTourCursor(Integer.valueOf(arg.toString()));
			}
		} catch (Exception e) {
		}
		return cursor;
	}

}
