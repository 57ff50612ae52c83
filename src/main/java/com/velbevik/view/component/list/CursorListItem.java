package com.velbevik.view.component.list;

import android.database.Cursor;

/** A list row that shows the cursor's current row. */
public interface CursorListItem {
    /**
     * The caller positions the cursor on the row to show.
     */
    void bindView(Cursor cursor);
}
