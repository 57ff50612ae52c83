/*
 * Builds one day's visit cursor off the UI thread and, while the activity is still open, installs
 * it through a new switch adapter, or clears the adapter if the load failed.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.os.AsyncTask;

final class TripDayCursorLoadTask extends AsyncTask<Object,Object,Cursor> {
	
	final TripDayListFragment fragment;
	

	TripDayCursorLoadTask(final TripDayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Cursor doInBackground(final Object[] params) {
		return loadCursor();
	}

	@Override
	protected final void onPostExecute(final Cursor cursor) {
		super.onPostExecute(cursor);
		if(!fragment.activity.isFinishing()) {
			if(cursor == null)
				fragment.setListAdapter(null);
			else
				fragment.setListAdapter(new TripSwitchCursorAdapter(fragment, cursor));
		}
		
	}

	private Cursor loadCursor() {
		try {
			// Page index 0 maps to day number 1.
			return fragment.activity.buildVisitCursor(fragment.dayIndex + 1);
		}catch(final Exception e) { return null; }
	}
}
