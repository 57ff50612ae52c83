package com.velbevik.view;

import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;

/**
 * List fragment whose rows come from the DAO's cursor, shown through a navigation adapter.
 */
public class NavigationListFragment extends CursorFragment {

	@Override
	protected final ResourceCursorAdapter createAdapter() {
		// The application context is passed so the adapter does not keep the activity alive.
		return new NavigationCursorAdapter(this, getActivity().getApplicationContext());
	}

	@Override
	protected final int getListId() {
		return 1042;
	}

	@Override
	protected final Cursor createCursor() {
		// The voyages of the main store: "_id", then the name the adapter shows.
		return getSecondaryDao().getVoyagesCursor();
   	}


}
