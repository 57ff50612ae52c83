package com.velbevik.view.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's cursor loaders: runs {@link #loadCursor()} off the main thread, keeps the last
 * cursor it delivered and closes a cursor once it is replaced, cancelled or the loader is reset
 * (the life cycle of the support library's CursorLoader, with the query left to the subclass).
 * The supertype is raw so that subclasses may declare loadInBackground() as returning Object or
 * Cursor, and so that it is handed out as a Loader&lt;Cursor&gt;.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class CursorLoaderBase extends AsyncTaskLoader {

    private Cursor cursor;

    public CursorLoaderBase(final Context context) {
        super(context);
    }

    /**
     * Runs the query on the loader's background thread; null means no data.
     */
    public abstract Cursor loadCursor();

    @Override
    public Object loadInBackground() {
        final Cursor result = loadCursor();
        if (result != null) {
            // fills the window here, off the main thread
            result.getCount();
        }
        return result;
    }

    @Override
    public void deliverResult(final Object data) {
        final Cursor newCursor = (Cursor) data;
        // After a reset no one will take the cursor, so it is closed here.
        if (isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }
        // The new cursor is kept even while stopped; onStartLoading hands it out later.
        final Cursor oldCursor = cursor;
        cursor = newCursor;
        if (isStarted()) {
            super.deliverResult(newCursor);
        }
        // The old cursor is closed only after the new one is delivered, so the receiver never
        // holds a closed cursor. The same cursor delivered again is not closed.
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // A kept cursor is handed out at once. A new query runs only after a content change or
        // when none is kept.
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(final Object data) {
        // A cancelled load's cursor is never delivered, so nothing else will close it.
        final Cursor canceled = (Cursor) data;
        if (canceled != null && !canceled.isClosed()) {
            canceled.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Dropped as well, so the next start runs a fresh query.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
