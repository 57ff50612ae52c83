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
	final int contextId;
	final int optionId;
	final GuideActivityFragment fragment;

	AncillaryUrlTask(GuideActivityFragment fragment, int i, int j) {
		super();
		this.fragment = fragment;
		contextId = i;
		optionId = j;
	}

	@Override
	protected final String doInBackground(Void avoid[]) {
		return loadUrl();
	}

	@Override
	protected final void onPostExecute(String s) {
		super.onPostExecute(s);
		if (fragment.isActivityGone())
			return;
		fragment.showErrorDialog();
		// The checks run in order, so a URL ending in ".pdf" opens as a PDF whatever its scheme.
		if (s.endsWith(".pdf")) {
			GuideLauncher.openPdf((AbstractMtripActivity) fragment.getActivity(), s);
			return;
		}
		// The scheme opens the installed app, or its store page when absent; failures are ignored.
		if (s.startsWith("luxeguides://")) {
			try {
				if (StringUtils.isPackageInstalled("com.luxe.guides", fragment.getActivity().getApplicationContext()))
					StringUtils.launchApp("com.luxe.guides", fragment.getActivity(), false);
				else
					fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder())
							.append("market://details?id=").append("com.luxe.guides").toString())));
			} catch (Exception exception) {
			}
		} else if (s.startsWith("mtrip://subjects?type="))
			SubjectPickerFragment.createForData(s.substring("mtrip://subjects?type=".length())).show(
					fragment.getActivity().getSupportFragmentManager(), SubjectPickerFragment.class.toString());
		else if (s.startsWith("mtrip://tag/"))
			fragment.openGuide(Integer.valueOf(s.substring("mtrip://tag/".length())).intValue(), contextId);
		else if (s.startsWith("mtrip://article/"))
			fragment.openArticle(Integer.valueOf(s.substring("mtrip://article/".length())).intValue());
		else if (!StringUtils.isEmpty(s))
			Navigator.getInstance().startBookingWebView(-1, fragment.getActivity(), "", s);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}

	private String loadUrl() {
		String s;
		try {
			s = fragment.getPrimaryDao().getAffiliateUrl(optionId);
		} catch (Exception exception) {
			// Errors become "" so onPostExecute can call string methods; a null from the DAO is
			// not covered.
			s = "";
		}
		return s;
	}
}
