package com.velbevik.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Resolves an ancillary option to a URL off the main thread and dispatches on its form.
 */
final class AncillaryUrlTask extends AsyncTask<Void, Void, String> {
	/**
	 * Passed to openGuide as its second argument when a tag URL is opened; the URL lookup does not
	 * use it.
	 */
	final int contextId;
	/**
	 * The only key loadUrl passes to getAffiliateUrl.
	 */
	final int optionId;
	final GuideActivityFragment fragment;

	AncillaryUrlTask(GuideActivityFragment fragment, int subjectId, int itemId) {
		super();
		this.fragment = fragment;
		contextId = subjectId;
		optionId = itemId;
	}

	@Override
	protected final String doInBackground(Void params[]) {
		return loadUrl();
	}

	@Override
	protected final void onPostExecute(String url) {
		super.onPostExecute(url);
		// The return comes before showErrorDialog, so nothing on the fragment is touched once its
		// activity has gone.
		if (fragment.isActivityGone())
			return;
		fragment.showErrorDialog();
		// The checks run in order, so a URL ending in ".pdf" opens as a PDF whatever its scheme.
		if (url.endsWith(".pdf")) {
			GuideLauncher.openPdf((AbstractMtripActivity) fragment.getActivity(), url);
			return;
		}
		// The scheme opens the installed app, or its store page when absent; failures are ignored.
		if (url.startsWith("luxeguides://")) {
			try {
				// The installed-package check uses the application context, while launchApp and
				// the market intent use the activity and the fragment.
				if (StringUtils.isPackageInstalled("com.luxe.guides", fragment.getActivity().getApplicationContext()))
					StringUtils.launchApp("com.luxe.guides", fragment.getActivity(), false);
				else
					fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder())
							.append("market://details?id=").append("com.luxe.guides").toString())));
			} catch (Exception exception) {
			}
		} else if (url.startsWith("mtrip://subjects?type="))
			SubjectPickerFragment.createForData(url.substring("mtrip://subjects?type=".length())).show(
					fragment.getActivity().getSupportFragmentManager(), SubjectPickerFragment.class.toString());
		else if (url.startsWith("mtrip://tag/"))
			fragment.openGuide(Integer.valueOf(url.substring("mtrip://tag/".length())).intValue(), contextId);
		else if (url.startsWith("mtrip://article/"))
			fragment.openArticle(Integer.valueOf(url.substring("mtrip://article/".length())).intValue());
		else if (!StringUtils.isEmpty(url))
			Navigator.getInstance().startBookingWebView(-1, fragment.getActivity(), "", url);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}

	/**
	 * Called on the worker thread from doInBackground. An empty result fails every suffix and
	 * prefix test in onPostExecute and reaches only the final isEmpty check.
	 */
	private String loadUrl() {
		String url;
		try {
			url = fragment.getPrimaryDao().getAffiliateUrl(optionId);
		} catch (Exception exception) {
			// Errors become "" so onPostExecute can call string methods; a null from the DAO is
			// not covered.
			url = "";
		}
		return url;
	}
}
