/*
 * Pages through the pictures of a cursor for a full-screen album activity, showing the current
 * row's picture, a position counter and a comment in views owned by that activity. Every move,
 * whether by position, rebinding or refresh, loads the picture first and then updates the counter
 * and comment. Every helper reads the activity field, so none of them may use it before the
 * constructor sets it.
 */
package com.velbevik.view.album;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.CursorPager;
import com.quito.guide.R;

final class PictureCursorPager extends CursorPager {
	final AbstractAlbumPictureFullScreenActivity activity;
	
	public PictureCursorPager(AbstractAlbumPictureFullScreenActivity activity, Cursor cursor, View nextControl, View previousControl, int direction, String column) {
		super(cursor, nextControl, previousControl, direction, column);
		this.activity = activity;
		// loads the picture the pager starts on
		loadImage(current);
		// The picture is loaded even with a null cursor, but the counter and comment need one.
		if (cursor != null) {
			updateCounter();
			updateVisibility();
		}
	}

	private void loadImage(String file) {
		// The name goes through MtripUtils.replaceThbWithLocal before display, which uses the
		// activity's bitmap cache.
		activity.getUiComponent().display(
				MtripUtils.replaceThbWithLocal(file),
				activity.pictureView,
				activity.getBitmapCache(),
				activity.getApplicationContext(),
				false,
				false,
				false
		);
	}
	
	final void updateCounter() {
		int count = cursor.getCount();
		int pos = getPosition() + 1;
		
		// Example: position 0 in a cursor of 5 rows shows "1/5"; an empty cursor or a position
		// past the end clears the text.
		if (count > 0 && pos <= count) {
			activity.numberOfPhotosTitle.setText(pos + "/" + count);
		} else {
			activity.numberOfPhotosTitle.setText("");
		}
	}
	
	final void updateVisibility() {
		// In fullscreen the comment view is hidden; otherwise the current key is handed to
		// setTextFor.
		if (activity.isFullscreen) {
			activity.commentView.setVisibility(View.GONE);
		} else {
			String comment = getCurrentKey();
			activity.setTextFor(comment, activity.commentView);
		}
	}
	
	@Override
	public final void bindCursor(Cursor cursor, int position) {
		// Only a position naming an existing row of the cursor is bound.
		if (cursor != null && cursor.getCount() != 0 && position >= 0 && position < cursor.getCount()) {
			// Called by the super constructor before activity is set: only the cursor and buttons are
			// bound there; the constructor then shows the picture, counter and comment.
			if (activity == null) {
				super.bindCursor(cursor, position);
				return;
			}
			cursor.moveToPosition(position);
			String filename = cursor.getString(cursor.getColumnIndex(columnName));
			loadImage(filename);

			super.bindCursor(cursor, position);
			updateCounter();
			updateVisibility();
		}
	}
	
	@Override
	public final void closeCursor() {
		// The loader is shut down before the cursor is closed.
		if (activity.uiComponent != null) {
			activity.uiComponent.shutDownLoader();
		}
		
		super.closeCursor();
	}
	
	@Override
	public final void setPosition(int position) {
		// A null or empty cursor leaves the position unchanged. The picture, counter and comment
		// are updated before super.setPosition runs.
		if (cursor !=null && cursor.getCount() != 0) {
			cursor.moveToPosition(position);
			String filename = cursor.getString(cursor.getColumnIndex(columnName));
			loadImage(filename);
			updateCounter();
			updateVisibility();
			super.setPosition(position);
		}
	}
	
	@Override
	public final void refreshView() {
		// Reloads from the current key; refreshViewAfterMove runs the same three steps.
		loadCurrent();
		updateCounter();
		updateVisibility();
	}

	private void loadCurrent() {
		String filename = getCurrentKey();
		loadImage(filename);
	}

	@Override
	public final void refreshViewAfterMove() {
		loadCurrent();
		updateCounter();
		updateVisibility();
	}
	
	@Override
	public final void setNextEnabled(View control, boolean enabled) {
		// Only a ViewGroup holds a label to recolour; any other view is just enabled or disabled.
		if (control instanceof ViewGroup) {
			TextView label = (TextView) control.findViewById(R.id.nextPictureIV);
			if (enabled) {
				label.setTextColor(enabledColor);
			} else {
				label.setTextColor(disabledColor);
			}
		}

		control.setEnabled(enabled);
	}
	
	@Override
	public final void setPreviousEnabled(View control, boolean enabled) {
		if (control instanceof ViewGroup) {
			TextView label = (TextView) control.findViewById(R.id.previousPictureIV);
			if (enabled) {
				label.setTextColor(enabledColor);
			} else {
				label.setTextColor(disabledColor);
			}
		}

		control.setEnabled(enabled);
	}
}
