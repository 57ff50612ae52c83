/*
 * Returns the user POI cursor for the id in arg, which must be an Integer: a null arg fails on
 * unboxing, another type fails the cast, and either yields null.
 */
package com.velbevik.data;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

public final class ObjectIdCursor implements GuideQuery {
	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		Cursor cursor = null;
		try {
			cursor = dao.getUserPoiCursor((Integer) arg);
		} catch (Exception e) {
		}
		return cursor;
	}

}
