/*
 * Pages through the rows of a cursor, taking as the current item the string in one named column of
 * the row at the current position. The constructor binds the previous and next views before the
 * cursor, because binding the cursor already enables or disables them. Moving forward or back
 * repositions the cursor, updates the position and current value, refreshes the view and resets
 * both buttons from the new position.
 */
package com.velbevik.view.component;

import android.database.Cursor;
import android.view.View;

import java.util.Locale;

/**
 * Pager over the rows of a cursor; the current item is the value of one column of the current row.
 */
public abstract class CursorPager extends PagerBase<String> {

	protected Cursor cursor;
	public String columnName;
	
	public CursorPager(final Cursor cursor2, final View previous, final View next, final int curPosition,
			final String columnNumber_or_titleColumnName) {
		super();
		// Upper-cased with the default locale before it is used as the column lookup name.
		columnName=columnNumber_or_titleColumnName.toUpperCase(Locale.getDefault());
		bindViews(previous, next);
		bindCursor(cursor2, curPosition);
	}


	public void bindCursor(final Cursor cursor, final int curPosition) {
		// An empty cursor is ignored: the old cursor, position and buttons stay as they were.
		if (cursor.getCount()!=0){
			this.cursor=cursor;
			final int count=this.cursor.getCount();
			// An out-of-range start, such as 7 on a cursor of 5 rows, falls back to row 0.
			if ((curPosition) >= 0 && curPosition < count) {
				position = curPosition;
			} else {
				position = 0;
			}

			moveToRow(position);

			// check if next and previous buttons needs to be disabled
			setNextEnabled(nextView, (position + 1 >= 0 && position + 1 < count));
			// With 5 rows at position 4, next is disabled (5 is not below 5) and previous is
			// enabled.
			setPreviousEnabled(previousView,(position - 1 >= 0 && position - 1 < count));

		}
		
	}

	private void moveToRow(final int i){
		cursor.moveToPosition(i);
		current=cursor.getString(cursor.getColumnIndex(columnName));
	}

	public final int getCount() {
		if (cursor!=null){
			return cursor.getCount();
		}
		else{
			return 0;
		}
	}
	
	public void closeCursor() {
		if (cursor != null){
			cursor.close();
		}
		// Drops the current value along with the cursor; position is left unchanged.
		current = null;
	}


	public final int getPosition() {
		return position;
	}

	
	@Override
     public final void moveNext() {
		if (cursor != null) {
			boolean enableNext = false;
			boolean enablePrevious = false;
			final int i = position + 1;
			final int count = cursor.getCount();
			// At the last row the move is skipped entirely, leaving position, current value and
			// buttons as they are.
			if (i >= 0 && i < count) {
				moveToRow(i);
				position = i;
				refreshViewAfterMove();
				if (position + 1 >= 0 && position + 1 < count) {
					enableNext = true;
				}
				// Having just moved forward, a previous row always exists.
				enablePrevious = true;
				setNextEnabled(nextView, enableNext);
				setPreviousEnabled(previousView, enablePrevious);
			}
		}
	}

	@Override
     public final void movePrevious() {
		if (cursor != null) {
			boolean enablePrevious = false;
			boolean enableNext = false;
			final int i = position - 1;
			final int count = cursor.getCount();
			if (i >= 0 && i < count) {
				moveToRow(i);
				position = i;
				// A backward move refreshes with refreshView, while moveNext uses
				// refreshViewAfterMove.
				refreshView();
				if (position - 1 >= 0 && position - 1 < count) {
					enablePrevious = true;
				}
				enableNext = true;
				setPreviousEnabled(previousView, enablePrevious);
				setNextEnabled(nextView, enableNext);
			}
		}
	}

	public void setPosition(final int position){
		if (cursor != null && cursor.getCount()>0){
			// Rebinding the same cursor clamps the position and resets both buttons.
			bindCursor(cursor, position);
		}
	}



}
