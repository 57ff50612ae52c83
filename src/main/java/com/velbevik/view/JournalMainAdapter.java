/*
 * Binds the rows of a journal query cursor to journal list rows. newView inflates a row and tags
 * it with a JournalMainViewHolder, and bindView fills in the title, the place, note and picture
 * counts, a date or date range and a photo. Column indices are fixed positions, set through
 * setColumnIndices whenever changeCursor or swapCursor receives a non-null cursor.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.quito.guide.R;

import java.util.Date;
import java.util.Locale;

/**
 * CursorAdapter specialized for showing list of journals
 * 
 *
 */
final class JournalMainAdapter extends ResourceCursorAdapter {
    final GuideTripJournalMainSelectionActivity activity;

	/**
	 * These start at 0; the cursor must supply id, title, note count, picture count, start, end,
	 * path and place count at positions 0 through 7.
	 */
	private int titleColumn;
	private int placeCountColumn;
	private int noteCountColumn;
	private int pictureCountColumn;
	private int startDateColumn;
	private int endDateColumn;
	private int pathColumn;
	private int idColumn;

	public JournalMainAdapter(GuideTripJournalMainSelectionActivity activity) {
		super(activity, R.layout.guide_trip_journal_main_activity_row, null, 0);
        // Passing null sets nothing, so every index stays 0 until a cursor arrives.
        this.setColumnIndices(null);
		this.activity = activity;

		this.activity.getUiComponent().resetPlaceholderColor(0);
	}

    /**
     * Columns are read at fixed positions of the journal query
     */
    private void setColumnIndices(Cursor cursor) {
        // A null cursor leaves the previous indices untouched.
        if (cursor != null) {
            this.idColumn = 0;
            this.titleColumn = 1;
            this.noteCountColumn = 2;
            this.pictureCountColumn = 3;
            this.startDateColumn = 4;
            this.endDateColumn = 5;
            this.pathColumn = 6;
            this.placeCountColumn = 7;
        }
    }

    @Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View journalRow = layoutInflater.inflate(R.layout.guide_trip_journal_main_activity_row, parent, false);
        journalRow.setTag(new JournalMainViewHolder(activity, journalRow));
		return journalRow;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		JournalMainViewHolder holder = (JournalMainViewHolder) view.getTag();

		holder.journalId = cursor.getInt(this.idColumn);

		holder.titleView.setText(cursor.getString(this.titleColumn));

		holder.placeCountView
				.setText(activity
						.getString(
								R.string.decimalValue__place_s_,
								cursor.getInt(placeCountColumn)));

		holder.noteCountView
				.setText(activity
						.getString(
								R.string.decimalValue__note_s_,
								cursor.getInt(noteCountColumn)));

		holder.pictureCountView
				.setText(activity
						.getString(
								R.string.decimalValue__picture_s_,
								cursor.getInt(pictureCountColumn)));

		// Format date
		Date startDate = new Date(cursor.getLong(startDateColumn));
		Date endDate = new Date(cursor.getLong(endDateColumn));

		// Both timestamps are shifted before the comparison, so the same-day test uses the shifted
		// times.
		startDate = new Date(AppUtils.shiftTimeZone(startDate.getTime(),true));
		endDate = new Date(AppUtils.shiftTimeZone(endDate.getTime(), true));

		// Compares day, month and year in the default time zone; for example, a start and end on
		// the same calendar day show one uppercased date, otherwise the text is "START | END".
		if ((startDate.getDate() == endDate.getDate())
				&& (startDate.getMonth() == endDate.getMonth())
				&& (startDate.getYear() == endDate.getYear())) {
			holder.dateView
					.setText(holder.activity.dateFormat
							.format(startDate).toUpperCase(Locale.getDefault()));
		} else {
			holder.dateView.setText(holder.activity.dateFormat.format(startDate)
					.toUpperCase(Locale.getDefault())
					+ " | "
					+ holder.activity.dateFormat.format(endDate)
							.toUpperCase(Locale.getDefault()));
		}

		// Loads the image at the row's path into the photo view through the activity's UI
		// component and journal DAO.
		activity.getUiComponent()
				.display(cursor.getString(this.pathColumn), holder.photoView, this.activity.getJournalDao(), this.activity.getApplicationContext(), false, false, false);
	}

    /**
     * Change the cursor associated to the adapter This method will recalculate
     * column indices
     * 
     * @param newCursor
     *            New collection cursor
     */
    @Override
    public final void changeCursor(Cursor newCursor) {
        // Indices are refreshed before the superclass takes the cursor, so any bind triggered by
        // the change reads the new columns.
        this.setColumnIndices(newCursor);
        super.changeCursor(newCursor);
    }

    /**
     * Swap the cursor associated to the adapter This method will recalculate
     * column indices
     * 
     * @param newCursor
     *            New collection cursor
     * @return Old collection cursor
     */
    @Override
    public final Cursor swapCursor(Cursor newCursor) {
        this.setColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

}
