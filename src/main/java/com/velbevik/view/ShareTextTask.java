/*
 * Shares a line of text through a single send intent. onPreExecute sends handler message 93 when a
 * network is available. doInBackground builds the intent from params[0] followed by the download
 * text, with a subject naming the trip title. onPostExecute starts it if one was built and sends
 * message 93 as a delayed message.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;

import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

/**
 * Background task for sharing simple text through social networks
 * 
 */
public final class ShareTextTask extends AsyncTask<Object, Object, Object> {
	private final AbstractMtripActivity activity;

	public ShareTextTask(final AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return buildShareIntent(params);
	}

	@Override
	protected final void onPostExecute(final Object intentObject) {
		final Intent intent = (Intent) intentObject;
		if (activity.isFinishing()) {
			return;
		}
		if (intent != null) { // start the intent
			activity.startActivity(intent);
		}
		activity.sendDelayedMessage(93);
		super.onPostExecute(intentObject);
	}

	@Override
	protected final void onPreExecute() {
		if (activity.isFinishing()) {
			return;
		}
		if (!activity.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
			return;
		}
		activity.sendHandlerMessage(93);
		super.onPreExecute();
	}

	private Intent buildShareIntent(final Object... params) {
		Intent intent = null;
		try {
			if (params == null || params != null && params.length <= 0) {
				return null;
			}
			// params[0] must be a String or null; any other type falls into the catch and yields
			// no intent.
			final String text = (String) params[0];
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			final String tripName = activity.getTripDao().getGuideTitle(true);

			// A null text becomes an empty string, so the body starts with two line breaks before
			// the download text.
			final String tripStakeholder = AppUtils.orDefault(text, "") + "<br/><br/> ";

			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(tripStakeholder + MtripUtils.buildDownloadText(activity.tripDatabase)));
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip, tripName));
			// Replaces the text/html type set above.
			intent.setType("plain/text");
		} catch (final Exception ex) {
			intent = null;
		}
		return intent;
	}
}
