/*
 * Builds a one-row cursor whose _ID is the top related attraction id for the id given at
 * construction and whose ZTYPE is the fixed string tour.
 */
package com.velbevik.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;

import java.util.ArrayList;
import java.util.Date;

public final class TourTypeCursor implements GuideQuery {
	private int id;

	public TourTypeCursor(int id) {
		this.id = id;
	}

	@Override
	public final Cursor queryGuides(ArrayList<String> categoryIds, int limit, DateMode mode, Date from, Date to, TripDao dao, String lang, int idmtrip, Object arg, int radius) {
		MatrixCursor cursor = null;
		try {
			// If this lookup throws, no cursor is built and null is returned rather than a row
			// with a default id.
			int resultId = dao.getTopRelatedAttractionId(id);
			String resultType = "tour";

			cursor = new MatrixCursor(new String[] { BaseColumns._ID, "ZTYPE" }, 1);
			cursor.addRow(new Object[] { resultId, resultType });
		} catch (Exception e) {
			cursor = null;
		}
		return cursor;
	}
}
