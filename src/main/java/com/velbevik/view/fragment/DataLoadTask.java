/*
 * Loads data for a BaseMapFragment in the background. onPreExecute calls reload on the UI thread
 * and buildItems runs off it. bindData then gets the result only if it is non-null and the
 * activity is still alive.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

/**
 * A task made for loading data for this fragment at background
 */
public final class DataLoadTask extends AsyncTask<Integer, Integer, Object[]> {
	final BaseMapFragment fragment;

	@Override
	public final Object[] doInBackground(Integer... arg0) {
		return loadData();
	}

	@Override
	public final void onPostExecute(Object[] result) {
		if (!fragment.isActivityGone()) {
			if (result != null) {
				fragment.bindData(result);
				super.onPostExecute(result);
			}
		}
	}

	public DataLoadTask(BaseMapFragment fragment) {
		this.fragment=fragment;
	}

	private Object[] loadData() {
		if (fragment.isActivityGone()) {
			return null;
		}
		Object[] data = null;
		// Any exception from buildItems leaves data null, so onPostExecute binds nothing.
		try {
			data = fragment.buildItems();
		} catch (Exception e) {
		}
		return data;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		fragment.reload();
	}

}
