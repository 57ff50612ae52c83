/*
 * Builds a share Intent in the background for one item and starts it on the UI thread. The params
 * carry, in order, the id, the city-category text, the description and the name. These fill an
 * HTML card whose link comes from resolving a redirect built from the id, the locale's language
 * and the guide slug. Message 93 is sent once the network check passes, and again, delayed, after
 * the work, whether or not an intent was built.
 */
package com.velbevik.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.lang.ref.WeakReference;

public final class ShareTask extends AsyncTask {
	private WeakReference<AbstractMtripActivity> activityRef;

	@Override
	protected final Object doInBackground(final Object[] params) {
		return buildShareIntent(params);
	}
	
	@Override
	protected final void onPostExecute(final Object resultObject) {
		final Intent intent = (Intent) resultObject;
		AbstractMtripActivity activity = activityRef.get();
		// Nothing is started or sent once the activity is gone or finishing.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A null intent, from missing params or any exception, skips the share but still sends the
		// delayed message.
		if (intent != null) {
			activity.startActivity(intent);
		}
		activity.sendDelayedMessage(93);
		super.onPostExecute(intent);
	}
	
	public ShareTask(final AbstractMtripActivity activity) {
		activityRef = new WeakReference<AbstractMtripActivity>(activity);
	}

	private Intent buildShareIntent(final Object... params) {
		Intent intent;
		try {
			AbstractMtripActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing() || params == null || params.length <= 0) {
				return null;
			}
			intent = new Intent("android.intent.action.SEND");
			intent.setType("text/html");
			activity.getTripDao();
			Object coId = params[0];
			// The link and the labels are swapped in with replaceAll, which treats $ and backslash
			// in the replacement specially; the three param texts go in with replace, which
			// substitutes literally. The redirect is resolved here, off the UI thread.
			intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(
                    ("<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"> <div class=\"td\" style=\"float:left;\" ><a href=\"URL_POI_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\"><b>POI_NAME_TAG</b></a></td><div class=\"td\" style=\"color:#999;font-size:12px;clear:both;\">CITY_CATEGORY_TAG</div> </div> <div class=\"tr\" style=\"clear:both;\"> <div class=\"td\" style=\"color:#333;font-size:14px;\">DESCRIPTION_TAG</div> </div> <div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"URL_POI_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">MORE_INFO_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG </p>")
                    .replaceAll("URL_POI_TAG", AppUtils.resolveRedirect("http://app.travel.example/redirect_to_poi/"+coId+"/"+AppPreferences.getLocale(activity.getApplicationContext()).getLanguage()+"/"+activity.getTripDao().getGuideSlug()))
						.replaceAll("URL_PICTURE_TAG", "http://www.travel.example")
						.replace("CITY_CATEGORY_TAG", params[1].toString())
						.replace("DESCRIPTION_TAG", params[2].toString())
						.replace("POI_NAME_TAG", params[3].toString())
						.replaceAll("MORE_INFO_TAG", activity.getString(R.string.more))
						.replaceAll("SEND_VIA_TAG", MtripUtils.buildDownloadText(activity.getTripDao()))));
			// params[0] must parse as an Integer, or the NumberFormatException is caught and no
			// intent is returned; only non-coupon items get a subject built from the guide title.
			if (!activity.getTripDao().isCoupon(Integer.valueOf(coId.toString()))) {
				final String str;
				Object[] objArray = new Object[1];
				activity.getApplicationContext();
				objArray[0] = activity.getTripDao().getGuideTitle(true);
				str = activity.getString(R.string.Check_out_where_I_went_during_my_trip, objArray);
				intent.putExtra("android.intent.extra.SUBJECT", str);
			}
		} catch (Exception e) {
			intent = null;
		}
		return intent;
	}
	
	@Override
	protected final void onPreExecute() {
		final AbstractMtripActivity activity = activityRef.get();
		// The busy message is sent only when the activity is alive and checkNetworkOrPrompt
		// returns true.
		if (activity == null || activity.isFinishing()
		    || ! activity.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
			return;
		}		
		
		activity.sendHandlerMessage(93);	
		super.onPreExecute();
	}
	
}
