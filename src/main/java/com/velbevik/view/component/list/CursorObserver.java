package com.velbevik.view.component.list;

import android.database.DataSetObserver;

/**
 * Bridges cursor notifications into the adapter. It toggles dataValid and calls notifyDataSetChanged() on each event.
 */
final class CursorObserver extends DataSetObserver {
    /** owner. */
    final CursorRecyclerAdapter owner;

    CursorObserver(CursorRecyclerAdapter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // dataValid is set before notifyDataSetChanged() runs, so the refresh sees the new state.
        owner.dataValid = true;
        owner.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        // After invalidation the adapter reports zero items until onChanged or swapCursor makes
        // the data valid again.
        owner.dataValid = false;
        owner.notifyDataSetChanged();
    }
}
