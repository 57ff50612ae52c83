/*
 * Presents a wrapped cursor with some rows hidden: hideRow records underlying row numbers in an
 * ascending list, getCount subtracts their number, and each move maps the visible position to an
 * underlying row and moves the wrapped cursor there. Each typed value getter reads the wrapped
 * cursor's current row, so it relies on onMove having placed it.
 */
package com.velbevik.view.adapter;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HiddenRowCursor extends AbstractCursor {

	private Cursor cursor;
	/**
	 * Ascending underlying row numbers; hideRow keeps the order by inserting at the binarySearch
	 * insertion point.
	 */
	private List<Integer> hiddenPositions = new ArrayList<Integer>();

	public HiddenRowCursor(final Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public final int getCount() {
		return cursor.getCount() - hiddenPositions.size();
	}

	@Override
	public final String[] getColumnNames() {
		return cursor.getColumnNames();
	}

	@Override
	public final String getString(final int column) {
		return cursor.getString(column);
	}

	@Override
	public final short getShort(final int column) {
		return cursor.getShort(column);
	}

	@Override
	public final int getInt(final int column) {
		return cursor.getInt(column);
	}

	@Override
	public final long getLong(final int column) {
		return cursor.getLong(column);
	}

	@Override
	public final float getFloat(final int column) {
		return cursor.getFloat(column);
	}

	@Override
	public final double getDouble(final int column) {
		return cursor.getDouble(column);
	}

	@Override
	public final boolean isNull(final int column) {
		return cursor.isNull(column);
	}

	@Override
	public final boolean onMove(final int oldPosition, final int newPosition) {
		final int underlyingPosition = toUnderlyingPosition(newPosition);
		cursor.moveToPosition(underlyingPosition);
		return true;
	}

	private int toUnderlyingPosition(final int targetCursorPosition) {
		int underlyingPosition;
		final int tmpPosition = Collections.binarySearch(hiddenPositions, Integer.valueOf(targetCursorPosition));
		// Start from the count of hidden rows at or below the target, then step past any hidden
		// rows the shifted position runs into. Example: hidden [2, 3] and target 2 find index 0,
		// so the count is 1 and gives 3; 3 is hidden, so a count of 2 gives 4, and no hidden rows
		// are left, so visible 2 maps to underlying 4.
		int previousHiddenPosition = tmpPosition < 0 ? -tmpPosition - 1 : tmpPosition + 1;
		do {
			underlyingPosition = targetCursorPosition + previousHiddenPosition;
			final int nextHiddenPosition =
					hiddenPositions.size() == previousHiddenPosition ? -1 : hiddenPositions
							.get(previousHiddenPosition);
			previousHiddenPosition++;
			if(nextHiddenPosition < 0 || underlyingPosition < nextHiddenPosition) {
				break;
			}
		} while(true);
		return underlyingPosition;
	}

	public final void hideRow(final int cursorPosition) {
		final int underlyingPosition = toUnderlyingPosition(cursorPosition);
		final int tmpPosition = Collections.binarySearch(hiddenPositions, Integer.valueOf(underlyingPosition));
		// Only valid while the row is not in the list yet, since the insertion point is decoded
		// from a negative search result.
		final int previousHiddenPosition = -tmpPosition - 1;
		hiddenPositions.add(previousHiddenPosition, Integer.valueOf(underlyingPosition));
	}
}
