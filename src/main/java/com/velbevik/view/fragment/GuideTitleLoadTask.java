/*
 * Fills a title TextView from the DAO's getGuideTitle(true). The lookup and upper-casing run on a
 * worker thread and setText on the main thread. Nothing changes when the activity is gone, the
 * view is null or the title is empty.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.widget.TextView;

import com.velbevik.dao.TripDao;
import com.velbevik.util.StringUtils;

import java.util.Locale;

/**
 * Fetches the guide title in the background and shows it upper-cased in the default locale.
 */
final class GuideTitleLoadTask extends AsyncTask<Void, Void, String> {
	final TextView localText;
	final GuideActivityFragment fragment;

	GuideTitleLoadTask(GuideActivityFragment fragment, TextView textview) {
		super();
		this.fragment = fragment;
		localText = textview;
	}

	@Override
	protected final String doInBackground(Void params[]) {
		return loadLocalText();
	}

	@Override
	protected final void onPostExecute(String title) {
		super.onPostExecute(title);
		if (fragment.isActivityGone())
			return;
		if (localText != null && !StringUtils.isEmpty(title))
			localText.setText(title);
	}

	private String loadLocalText() {
		String title ;
		try {
			TripDao dao = fragment.getPrimaryDao();
			// If getActivity returns null this call throws, so a detached fragment yields a null
			// title.
			fragment.getActivity().getApplicationContext();
			// A null title throws here and is turned into null, leaving the text view unchanged.
			title = dao.getGuideTitle(true).toUpperCase(Locale.getDefault());
		} catch (Exception exception) {
			title = null;
		}
		return title;
	}
}
