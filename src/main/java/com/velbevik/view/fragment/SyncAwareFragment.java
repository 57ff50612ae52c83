/*
 * Creates an OrientationTracker in onCreate with this fragment as listener and the display's
 * current rotation. It starts the tracker on every resume, then stops and drops it on destroy, so
 * subclasses only implement the listener callbacks.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;

import com.velbevik.data.OrientationTracker;
import com.velbevik.data.OrientationListener;

/**
 * Base fragment that starts an OrientationTracker on resume and stops it
 * on destroy.
 */
abstract class SyncAwareFragment extends BaseFragment implements OrientationListener {

	private OrientationTracker syncManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncManager = new OrientationTracker(this, getActivity().getWindowManager().getDefaultDisplay().getRotation(), getActivity().getApplicationContext());
	}

	@Override
	public void onResume() {
		// The tracker exists from onCreate until onDestroy; the guard covers a resume with no
		// tracker.
		if (syncManager != null) {
			this.syncManager.start();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (syncManager != null) {
			syncManager.stop();
		}
		syncManager = null;
	}

	/**
	 * Always true here; subclasses may override it.
	 */
	public boolean isSyncEnabled() {
		return true;
	}
}
