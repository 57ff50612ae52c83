package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.view.AbstractMtripActivity;

/**
 * A tap on the progress view asks the activity to confirm aborting the download.
 */
final class DownloadProgressViewFragment$2 implements View.OnClickListener {
	
	final DownloadProgressViewFragment fragment;

	DownloadProgressViewFragment$2(DownloadProgressViewFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Navigator.showAbortDownloadDialog((AbstractMtripActivity) fragment.getActivity());
		
	}

}
