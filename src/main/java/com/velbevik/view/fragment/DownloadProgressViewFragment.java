/*
 * Shows a progress view that is hidden on each resume and pause, and listens for download
 * broadcasts only while resumed. As a photo action listener it reacts only to category 2110:
 * selecting starts a download for the configured app name, and deleting opens the subway screen.
 * The constructor builds the filter and receiver once, and the lifecycle methods share them to
 * register and unregister.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.DataInstaller;
import com.velbevik.util.AppConfig;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

/**
 * Shows download progress from local broadcasts with the action "com.velbevik.dl". The receiver is
 * registered only between onResume and onPause.
 */
public class DownloadProgressViewFragment extends AbstractTripFragment implements
		PhotoActionListener {
	ProgressBar progressBar;
	TextView speedText;
	TextView infoText;
	private IntentFilter filter = null;
	BroadcastReceiver receiver = null;

	/**
	 * The same receiver instance built here is registered in onResume and later unregistered in
	 * onPause and onDestroy.
	 */
	public DownloadProgressViewFragment() {
		super();
		this.filter = new IntentFilter("com.velbevik.dl");
		this.receiver = new DownloadProgressReceiver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the container only supplies layout parameters. The returned
		// view is the layout root.
		View view = inflater.inflate(R.layout.progress_bar_in_view_layout,
				container, false);

		// Locate the progress views
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		infoText = (TextView) view.findViewById(R.id.infoDlTV);
		speedText = (TextView) view.findViewById(R.id.speedTV);
		// Clicking the view offers to abort the download
		view.setOnClickListener(new AbortDownloadClickListener(this));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		View view = getView();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		// Registration lasts until onPause, and only intents whose action matches the filter are
		// delivered.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(this.receiver, this.filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		View view = getView();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(this.receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.progressBar = null;
		this.speedText = null;
		this.infoText = null;

		// After onPause nothing is registered here any more, and LocalBroadcastManager simply
		// returns when asked to remove an unknown receiver.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(this.receiver);
		this.receiver = null;
		this.filter = null;
	}

	@Override
	public final void onPageChanged(int index) {

	}

	// ///////////////////Photo Action Listener/////////////////////////////

	@Override
	public final void onPhotoSelected(int category, String key) {
		// Other categories are ignored. The activity is cast to AbstractMtripActivity, and any
		// exception, including a failed cast, is caught and dropped.
		if (category == 2110) {
			try {
				DataInstaller.startDownload(
						(AbstractMtripActivity) this.getActivity(),
						AppConfig.getInstance(this.getActivity().getApplicationContext()).getAppName(),
						AppConfig.isCategoryPoiTranslated((AbstractMtripActivity) (this.getActivity())),
						AppConfig.getStoredCounter(this.getActivity().getApplicationContext()));
			} catch (Exception e) {}
		}
	}

	@Override
	public final void onPhotoDeleted(int category, String key) {
		if (category == 2110) {
			// The key joins the category and app name with two underscores; for example, app name
			// "Guide" gives "2110__Guide".
			Navigator.getInstance().startSubway(
					((AbstractMtripActivity) getActivity()),
					category + "__"
							+ AppConfig.getInstance(this.getActivity().getApplicationContext()).getAppName());
		}
	}
}
