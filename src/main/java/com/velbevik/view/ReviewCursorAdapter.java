package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.velbevik.util.AppUtils;
import com.quito.guide.R;

import java.util.Date;

/**
 * Specialized cursor adapter for reviews
 * 
 *
 */
final class ReviewCursorAdapter extends ResourceCursorAdapter {
	private int nameColumn;
	private int textColumn;
	private int dateColumn;
    final GuideUsersReviewActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param cursor
	 */
	ReviewCursorAdapter(GuideUsersReviewActivity activity, Cursor cursor) {
		// The cursor passed here gets its column indices right away, so rows can bind before any
		// changeCursor.
		super(activity.getApplicationContext(), R.layout.guide_users_review_row, cursor);
		this.activity = activity;
		this.setColumnIndices(cursor);
	}

	/**
	 * Append new column indices in cache
	 * 
	 * @param cursor
	 */
	private void setColumnIndices(Cursor cursor) {
		// A null cursor leaves the cached indices unchanged.
		if (cursor != null) {
			this.nameColumn = cursor.getColumnIndex("ZREVIEW_ZNAME");
			this.textColumn = cursor.getColumnIndex("ZREVIEW_ZTEXT");
			this.dateColumn = cursor.getColumnIndex("ZCREATEDAT");
		}
	}

	/**
	 * Inflate a new View for the row and it's holder
	 * 
	 * @see ResourceCursorAdapter#newView(android.content.Context,
	 *      android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = layoutInflater.inflate(R.layout.guide_users_review_row, parent, false);
		row.setTag(new ReviewViewHolder(row));
		return row;
	}

	/**
	 * Set infos on the current row's view
	 * 
	 * @see ResourceCursorAdapter#bindView(android.view.View,
	 *      android.content.Context, android.database.Cursor)
	 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		ReviewViewHolder holder = (ReviewViewHolder) view.getTag();

		holder.commentView.setText(cursor.getString(this.textColumn));
		holder.userNameView.setText(cursor.getString(this.nameColumn));

		// decode date value
		try {
			// A failure while decoding or formatting clears the date text; a null date leaves the
			// previous text of a recycled row in place.
			Date reviewDate = AppUtils.toDate(
					cursor.getLong(this.dateColumn), true);
			if (reviewDate != null) {
				holder.postedDateView.setText((this.activity.dateFormat.format(reviewDate)));
			}
		} catch (Exception e) {
			holder.postedDateView.setText("");
		}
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
        this.setColumnIndices(newCursor);
        super.changeCursor(newCursor);
    }

}
