/*
 * Loads the categories of the fragment's subject on the loader's background thread and copies them
 * into an in-memory cursor. An "All" row is prefixed when there is more than one category. The
 * source cursor is closed in the finally block, so only the copy reaches the adapter.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

final class CategoryCursorLoader extends CursorLoaderBase {
	private final CategoryFilterFragment fragment;
	
	CategoryCursorLoader(final CategoryFilterFragment fragment, final Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Object loadInBackground() {
		return (Object) loadCursor();
	}
	
	@Override
	public final Cursor loadCursor() {
		Cursor cursor = null;
		try {
			// Column names match those the query returns and the adapter reads.
			MatrixCursor result = new MatrixCursor(new String[]{"_id", "ZCATEGORY_ZIDMTRIP",
					"ZCATEGORY_ZNAME"});
			cursor = fragment.getPrimaryDao().queryCategories(fragment.subjectId, false);
			// E.g. three categories give four rows, with the "All" row (id 0, trip id -1) first; a
			// single category gets no "All" row.
			if(cursor != null && cursor.getCount() > 1){
				result.addRow(new Object[]{0, -1, fragment.getString(R.string.All)});
			}
			while (cursor != null && cursor.moveToNext()) {
				result.addRow(new Object[]{cursor.getInt(cursor.getColumnIndex("_id")), 
						cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP")), 
						cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"))});
			}
			return result;
		} catch (Exception e) {
			// Any failure, including one in the query, yields null instead of a cursor.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
