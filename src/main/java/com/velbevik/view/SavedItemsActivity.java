/*
 * Reads the items waiting to be shared from the trip DAO off the main thread, through a support
 * Loader started in initServices. Each result is handed to a new SavedItemsAdapter on the list
 * view. Selection state lives in package-private fields. Back first leaves selection mode and
 * finishes the screen only when no selection is active. onDestroy drops the list view and selected
 * item, and the loader callbacks check the list view for null.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.quito.guide.R;

import java.util.ArrayList;

/**
 * Items waiting to be shared (pictures, reviews, check-ins, links). A row is shared with its
 * share button; a long press offers to delete it.
 */
public class SavedItemsActivity extends AbstractFacebookActivity implements LoaderManager.LoaderCallbacks<ArrayList<TripSummary>> {

    ListView listView;
    boolean selectionMode;
    /**
     * -1 means no row is selected, and handleBack resets it to this value.
     */
    long selectedItemId = -1;
    TripSummary selectedItem;

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.saved_items_activity);
        listView = (ListView) findViewById(R.id.listView);
        // Loader id 0 with no arguments. initLoader reuses an existing loader with this id instead
        // of creating a new one, so its callbacks reattach to this activity.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /** Shares the selected item with the action of its kind (see SavedItemsAdapter). */
    final void startPostAction(final int actionCode) {
        publishOnFacebook(actionCode);
    }

    @Override
    public final Loader<ArrayList<TripSummary>> onCreateLoader(final int id, final Bundle args) {
        return new AsyncTaskLoader<ArrayList<TripSummary>>(getApplicationContext()) {
            @Override
            protected void onStartLoading() {
                // forceLoad runs on every start, so the list is read again from the DAO each time
                // rather than taken from an earlier result.
                forceLoad();
            }

            @Override
            public ArrayList<TripSummary> loadInBackground() {
                // Runs on the loader's background thread, not the main thread.
                return getTripDao().getPostEntries();
            }
        };
    }

    @Override
    public final void onLoadFinished(final Loader<ArrayList<TripSummary>> loader, final ArrayList<TripSummary> items) {
        // listView is null after onDestroy, so a result that arrives then is dropped.
        if (listView != null) {
            listView.setAdapter(new SavedItemsAdapter(this, items));
        }
    }

    @Override
    public final void onLoaderReset(final Loader<ArrayList<TripSummary>> loader) {
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    @Override
    protected final void handleBack() {
        if (selectionMode) {
            selectionMode = false;
            selectedItemId = -1;
            // After the selection is cleared, notifyDataSetChanged makes the list redraw its rows.
            if (listView != null && listView.getAdapter() != null) {
                ((SavedItemsAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listView = null;
        selectedItem = null;
    }
}
