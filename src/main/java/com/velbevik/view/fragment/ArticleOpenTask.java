package com.velbevik.view.fragment;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.Stop;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Loads an article by id off the main thread and opens its notes in a web view with the current
 * graphics directory as base.
 */
final class ArticleOpenTask extends AsyncTask<Void, Void, Stop> {
	final int articleId;
	final GuideActivityFragment fragment;

	ArticleOpenTask(GuideActivityFragment fragment, int id) {
		super();
		this.fragment = fragment;
		articleId = id;
	}

	@Override
	protected final Stop doInBackground(Void params[]) {
		return loadArticle();
	}

	@Override
	protected final void onPostExecute(Stop stop) {
		super.onPostExecute(stop);
		// getActivity is used by every step below, so the check has to come first.
		if (fragment.isActivityGone())
			return;
		// The progress shown in onPreExecute is dismissed here before any result is checked.
		fragment.showErrorDialog();
		if (stop != null && !StringUtils.isEmpty(stop.notes)) {
			StoragePaths storagepaths = StoragePaths.getInstance(fragment.getActivity().getApplicationContext());
			String baseUrl = (new StringBuilder()).append("file://")
					.append(storagepaths.getGraphicsDirOfCurrent(fragment.getActivity().getApplicationContext()))
					.toString();
			Navigator.getInstance().startWebViewWithBackground((Context) fragment.getActivity(), stop.notes, stop.address, baseUrl, -1);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}

	/**
	 * Both DAO calls share one try block, so a failure in either one gives null, and onPostExecute
	 * then opens nothing.
	 */
	private Stop loadArticle() {
		Stop stop;
		try {
			stop = fragment.getPrimaryDao().getLocalizedDescription(
					fragment.getPrimaryDao().findPrimaryKey(articleId, "ZARTICLE"));
		} catch (Exception exception) {
			stop = null;
		}
		return stop;
	}
}
