/*
 * Listener for the download progress view that asks Navigator to show the abort-download dialog on
 * the fragment's host activity.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.view.AbstractMtripActivity;

/**
 * A tap on the progress view asks the activity to confirm aborting the download.
 */
final class AbortDownloadClickListener implements View.OnClickListener {
	
	final DownloadProgressViewFragment fragment;

	AbortDownloadClickListener(DownloadProgressViewFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// getActivity is null while the fragment is detached, and the cast needs an
		// AbstractMtripActivity host.
		Navigator.showAbortDownloadDialog((AbstractMtripActivity) fragment.getActivity());
		
	}

}
