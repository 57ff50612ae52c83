package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

/**
 * Adapter specialized for journal note photos
 * 
 *
 */
final class JournalNotePhotoAdapter extends ResourceCursorAdapter {
    final GuideTripJournalEditNoteActivityNEW activity;

    private int imageFileColumn;

	public JournalNotePhotoAdapter(GuideTripJournalEditNoteActivityNEW activity, Context context) {
		super(context, R.layout.guide_trip_journal_edit_note_photo_items, null, 0);
		this.activity = activity;
	}

    /**
     * Bind the cursor to view
     * 
     * @param view
     *            The photo view
     * @param context
     * @param cursor
     *            The cursor currently bind
     */
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// The tag was set in newView, so every view reaching here already carries its
		// PhotoViewHolder.
		PhotoViewHolder holder = (PhotoViewHolder) view.getTag();

		activity.getApplicationContext();
		holder.position = cursor.getPosition();

		// A column index of -1 from getColumnIndex makes this read fail; the index is set only
		// when a cursor is changed or swapped.
		String imageFileName = cursor.getString(this.imageFileColumn);

		activity.getUiComponent().display(imageFileName,
				holder.photoView, activity.getJournalDao(), activity.getApplicationContext(), false, false, false);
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
        // A null cursor keeps the previous index, so the field always describes the last non-null
        // cursor.
        this.imageFileColumn = newCursor != null ? newCursor.getColumnIndex("ZJOURNALENTRY_ZIMAGEFILENAME")
                : this.imageFileColumn;
        // The index is refreshed before the superclass switches cursors, so a bind triggered by
        // the switch sees the right column.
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
        this.imageFileColumn = newCursor != null ? newCursor.getColumnIndex("ZJOURNALENTRY_ZIMAGEFILENAME")
                : this.imageFileColumn;
        return super.swapCursor(newCursor);
    }

	/**
	 * Inits the View and his ViewHolder
	 * 
	 * @param context
	 *            This is the context
	 * @param cursor
	 *            This is the cursor currently bind the photo
	 * @param parent
	 *            This is the parent view
	 * @return The photo View for the list
	 */
	@Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// create a new photo item
		LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false lets the adapter add the row to the parent itself.
		View photoItem = layoutInflater.inflate(R.layout.guide_trip_journal_edit_note_photo_items, parent, false);
		PhotoViewHolder photoViewHolder = new PhotoViewHolder(photoItem);
		photoItem.setTag(photoViewHolder);

		// configure listener
		photoViewHolder.photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
			}
		});

		return photoItem;
	}

}
