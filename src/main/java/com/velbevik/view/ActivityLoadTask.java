/*
 * Loads list items for an activity in the background: onPreExecute calls refreshItems on the UI
 * thread, doInBackground calls the activity's getListItems on a worker thread, and onPostExecute
 * hands the array to setListItems back on the UI thread.
 */
package com.velbevik.view;

import android.os.AsyncTask;

public final class ActivityLoadTask extends
		AsyncTask<Integer, Integer, Object[]> {
	final AbstractGoogleMtripActivity activity;
	public ActivityLoadTask(AbstractGoogleMtripActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	protected final void onPreExecute() {// Pre-execution
		super.onPreExecute();
		this.activity.refreshItems();
	}
	@Override
	protected final Object[] doInBackground(
			Integer... unused) {// run in new thread
		return this.loadData();
	}
	@Override
	protected final void onPostExecute(Object[] listItems) {// post-execution
		if (!activity.isFinishing() && listItems != null) {
			activity.setListItems(listItems);
			super.onPostExecute(listItems);
		}
	}
	private Object[] loadData() {
		if (activity.isFinishing()) {
			return null;
		}
		// Any exception from getListItems becomes null, and onPostExecute then skips the update,
		// as it also does when the activity is finishing.
		try {
			return activity.getListItems();
		} catch (Exception e) {
			return null;
		}
	}
}
