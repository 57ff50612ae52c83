/*
 * Loads the cursor of the fragment's current day off the main thread and then, on the main thread,
 * wraps it in a HiddenRowCursor inside a new TripJournalAdapter set as the fragment's list
 * adapter.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;

import com.velbevik.view.AbstractMtripActivity;

final class TripJournalCursorTask extends AsyncTask {

    final JournalListFragment fragment;

    public TripJournalCursorTask(final JournalListFragment fragment) {
        this.fragment = fragment;
    }

    protected final void onPostExecute(Object o) {
        Cursor cursor = (Cursor) o;
        super.onPostExecute(cursor);
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
            this.fragment.setListAdapter(new TripJournalAdapter(this.fragment, new com.velbevik.view.adapter.HiddenRowCursor(cursor)));
        }
    }

    private Cursor loadCursor() {
        Cursor cursor = null;
        try {
            cursor = ((AbstractMtripActivity) this.fragment.getActivity()).getJournalDao().getEntriesForDay(this.fragment.journalId);
        } catch (Exception ex) {}
        return cursor;
    }

    protected final Object doInBackground(Object[] objects) {
        return this.loadCursor();
    }
}
