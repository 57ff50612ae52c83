package com.velbevik.view;

import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * List fragment whose rows come from the DAO's cursor, shown through a navigation adapter.
 */
public class NavigationListFragment extends CursorFragment {

	@Override
	protected final BaseAdapter createAdapter() {
		// The application context is passed so the adapter does not keep the activity alive.
		return new NavigationCursorAdapter(this, getActivity().getApplicationContext());
	}

	@Override
	protected final int getListId() {
		return 1042;
	}

	@Override
	protected final Cursor createCursor() {
		return getDao().queryCursor();
   	}


}
