/*
 * Binds a list dialog's ResourceCursorAdapter to a cursor loaded in the background. onCreateView
 * starts loader 0, whose loader calls the subclass's createCursor(). The callbacks swap the result
 * (or null on reset) into the adapter and refresh the list, and onDestroyView tears loader 0 down.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.loader.CursorLoaderBase;

public abstract class CursorFragment extends AbstractListDialog<ResourceCursorAdapter> implements LoaderManager.LoaderCallbacks<Cursor> {

	protected abstract Cursor createCursor();

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// Skips the swap once the activity is gone or before the adapter exists.
		if (isActivityGone() || adapter == null) {
			return;
		}
		adapter.swapCursor(cursor);

		refreshList();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Loader id 0 must match the id destroyed in onDestroyView.
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int arg0, final Bundle args) {
		return new CursorLoaderBase(getActivity()) {
			@Override
			public Cursor loadCursor() {
				Cursor c = null;
				try {
					// An exception from createCursor yields a null cursor, which onLoadFinished
					// then swaps in as an empty list.
					c = createCursor();
				} catch (final Exception exception) {

				}
				return c;
			}
		};

	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		if (isActivityGone() || adapter == null) {
			return;
		}
		adapter.swapCursor(null);

		refreshList();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getLoaderManager().destroyLoader(0);
	}

}
