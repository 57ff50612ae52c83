package com.velbevik.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

/*
 * This class performs no queries, just returning a cursor with the id of the object received as argument.
 */
public final class SingleIdCursor implements GuideQuery {
	/**
	 * Returned as the only row, with no database lookup.
	 */
	private int id;

	public SingleIdCursor(int id) {
		this.id = id;
	}

	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		MatrixCursor cursor = null;
		try {
			// Capacity of one matches the single row added next.
			cursor = new MatrixCursor(new String[] { BaseColumns._ID }, 1);
			cursor.addRow(new Object[] { id });
		} catch (Exception e) {
			cursor = null;
		}
		return cursor;
	}

}
