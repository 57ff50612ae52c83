package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

/**
 * Cursor Adapter that shows each street row of the cursor as a row in a
 * list view
 * 
 */
public final class StreetSearchCursorAdapter extends ResourceCursorAdapter {

	/**
	 * index of the column that contains the primary key
	 */
	private int idColumnIndex;
	/**
	 * index of the column that contains the street name
	 */
	private int nameColumnIndex;

	/**
	 * Initializes the CursorAdapter.
	 * 
	 * @param context
	 *            The context
	 */
	public StreetSearchCursorAdapter(Context context) {
		// Starts without a cursor; column indices are set when one is changed or swapped in.
		super(context, R.layout.more_search_street_list_activity_row, null, 0);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.more_search_street_list_activity_row, parent, false);
		view.setTag(new StreetRowViewHolder(view));
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		StreetRowViewHolder holder = (StreetRowViewHolder) view.getTag();
		// Reads through indices cached for the current cursor, so a cursor lacking "_id" or
		// "ZA_ZNAME" gives index -1 and fails here.
		holder.poiId = cursor.getInt(idColumnIndex);
		holder.nameView.setText(cursor.getString(nameColumnIndex));
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// Indices must be updated before the super call, which may bind rows at once.
		updateColumnIndices(cursor);
		super.changeCursor(cursor);
	}

	/**
	 * initializes the index of the columns that are used to map data
	 * 
	 * @param cursor
	 */
	private void updateColumnIndices(Cursor cursor) {
		// A null cursor keeps the old indices, which are unused because nothing is bound.
		if (cursor != null) {
			idColumnIndex = cursor.getColumnIndex("_id");
			nameColumnIndex = cursor.getColumnIndex("ZA_ZNAME");
		}
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		updateColumnIndices(cursor);
		return super.swapCursor(cursor);
	}
}
