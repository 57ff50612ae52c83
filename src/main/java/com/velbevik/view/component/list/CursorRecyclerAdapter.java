package com.velbevik.view.component.list;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter backed by a Cursor. The cursor must contain an "_id" column.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** id column. */
    private int idColumn;

    /** data is valid. */
    boolean dataValid;

    /** cursor. */
    private Cursor cursor;

    /** cursor notifier. */
    private DataSetObserver changeObserver;

    /**
     * A null cursor is allowed. The adapter then reports no data and an id column of -1.
     */
    public CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // The constructor uses getColumnIndex, which returns -1 when the column is missing.
        // swapCursor uses getColumnIndexOrThrow instead.
        this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new CursorObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.changeObserver);
        }
    }

    public final Cursor getCursor() {
        return cursor;
    }

    /** Item count. */
    @Override
    public int getItemCount() {
        // Reports 0 items while the data is invalidated or while there is no cursor.
        return (dataValid && (cursor != null)) ? cursor.getCount() : 0;
    }

    /** Item id, read from the "_id" column. */
    @Override
    public long getItemId(int position) {
        // Returns 0 when the data is invalid, when there is no cursor, or when the cursor cannot
        // move to the position.
        return dataValid && (cursor != null) && cursor.moveToPosition(position)
            ? cursor.getLong(idColumn)
            : 0;
    }

    /** Binds the holder once the cursor is moved to the position. */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Skips binding when the cursor cannot reach the position.
        if (moveCursorTo(position)) {
            bindView(holder, cursor, position);
        }
    }

    public abstract void bindView(VH holder, Cursor cursor,
                                  int position);


    /**
     * Moves the shared cursor. Callers must read from it before anything else moves it again.
     */
    protected final boolean moveCursorTo(int position) {
        return dataValid && cursor.moveToPosition(position);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. The returned old Cursor
     * is <em>not</em> closed. If the given new Cursor is the same instance as
     * the previously set Cursor, null is returned.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance as the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same instance leaves the observer registration and the data as they
        // were.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        // The observer is detached from the old cursor so that its notifications no longer reach
        // this adapter.
        if ((oldCursor != null) && (changeObserver != null)) {
            oldCursor.unregisterDataSetObserver(changeObserver);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (changeObserver != null) {
                cursor.registerDataSetObserver(changeObserver);
            }
            // Throws if the new cursor has no "_id" column. This happens after the cursor and
            // observer are already switched.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Returns the shared cursor itself, positioned at the item. The result of the move is not
     * checked.
     */
    public final Object getItem(int position) {
        if (dataValid && (cursor != null)) {
            cursor.moveToPosition(position);
            return cursor;
        } else {
            return null;
        }
    }

}
