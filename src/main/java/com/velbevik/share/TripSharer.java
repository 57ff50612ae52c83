/*
 * Builds an HTML share card for an itinerary, a trip dashboard or a trip journal and hands it to
 * other apps through an ACTION_SEND intent. Each method shows loading indicator 93 and fills the
 * placeholder tags of one inline HTML template with a link, a title and the download text from
 * MtripUtils. On a new thread it then converts the card with Html.fromHtml, hides indicator 93 and
 * starts the intent with request code 90. Every exit path, on success or on exception, hides
 * indicator 93, so each show call is matched by one hide.
 */
package com.velbevik.share;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class TripSharer {

	public static void shareItinerary(final AbstractMtripActivity activity, final TripDao tripDao) {
		activity.showLoading(93);

		final String url = "http://" + MtripUtils.buildItineraryUrl(tripDao);
		final String sendText = MtripUtils.buildDownloadText(tripDao);

		// Only the URL and the send text are computed before this thread starts; template filling,
		// intent building and the start of the intent all run on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/html");
					// replaceAll reads its first argument as a regex and its replacement as a
					// pattern in which '$' and backslash are special. A URL or text holding those
					// characters is therefore not copied verbatim, and a malformed reference
					// throws into the catch below. TRIP_JOURNAL_LINK_TAG occurs three times, in
					// two hrefs and the visible link text, and all three are replaced.
					sendIntent.putExtra(Intent.EXTRA_TEXT, Html
							.fromHtml("<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>"
									.replaceAll("TRIP_JOURNAL_LINK_TAG", url).replaceAll("TRIP_NAME_TAG",
											activity.getString(R.string.My_itinerary)).replaceAll("SEND_VIA_TAG", sendText)));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity
							.getString(R.string.Check_out_my_itinerary__));
					activity.hideLoading(93);
					// Request code 90 is the same for all three share kinds, so a result handler
					// cannot tell them apart by code.
					activity.startActivityForResult(sendIntent, 90);
				} catch (final Exception e) {
					// A failure only hides the indicator; no message is shown.
					activity.hideLoading(93);
				}
			}
		}).start();
	}

	/**
	 * Builds the same card as shareItinerary, but the link is the user URL from buildUserUrl on
	 * the application context rather than a trip URL, and the title is My_trip_dashboard.
	 */
	public static void shareDashboard(final AbstractMtripActivity activity,
			final TripDao tripDao) {
		activity.showLoading(93);

		activity.getApplicationContext();
		tripDao.getGuideTitle(true);
		final String url =
				"http://" + MtripUtils.buildUserUrl(activity.getApplicationContext());
		final String sendText = MtripUtils.buildDownloadText(tripDao);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/html");
					sendIntent.putExtra(Intent.EXTRA_TEXT, Html
							.fromHtml("<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>"
									.replaceAll("TRIP_JOURNAL_LINK_TAG", url).replaceAll("TRIP_NAME_TAG",
											activity.getString(R.string.My_trip_dashboard)).replaceAll(
											"SEND_VIA_TAG", sendText)));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity
							.getString(R.string.Check_out_my_trip_dashboard__));
					activity.hideLoading(93);
					activity.startActivityForResult(sendIntent, 90);
				} catch (final Exception e) {

					activity.hideLoading(93);
				}
			}
		}).start();
	}

	/**
	 * Shares a journal card that adds a date line under the title. Unlike the other two methods,
	 * the whole HTML is built on the calling thread inside an outer try. A failure there, for
	 * example a null main journal, is caught by the outer catch and the thread never starts.
	 */
	public static void shareJournal(final AbstractMtripActivity activity,
			final JournalDao journalDao, final TripDao tripDao) {
		try {

			activity.showLoading(93);

			final Context context = activity.getApplicationContext();
			final String url = MtripUtils.buildJournalUrl(journalDao, context);
			final String subject = context.getString(R.string.My_Trip_Journal);
			// The date pattern comes from a string resource, so the printed format follows the
			// active translation.
			final SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.dd_MMMM_yyyy));
			final ArrayList<Date> dates = journalDao.getEntryDates();

			Date firstDate = null;
			Date lastDate = null;

			// The first and last list elements become the range ends, so the order of the list
			// decides which dates are shown.
			if (!dates.isEmpty()) {
				firstDate = dates.get(0);
				lastDate = dates.get(dates.size() - 1);
			}

			final String sendText = MtripUtils.buildDownloadText(tripDao);
			// The main journal's comment becomes the card title.
			final String widgetTitle = journalDao.getMainJournal(false, activity).comment;
			// An empty list gives "". A one-element list makes firstDate and lastDate the same
			// object and gives a single formatted date. Otherwise the result is "A | B", with both
			// ends formatted by sdf.
			final String date = (firstDate == null) ? "" :
					(firstDate == lastDate) ? sdf.format(firstDate) : sdf.format(firstDate) + " | "
							+ sdf.format(lastDate);
			final String html = "<p>&nbsp;</p> <div class=\"table bloc\" style=\"background: white; display: table; border-collapse: separate; background-color:white; padding: 10px; margin: 4px; border: solid 1px #CCC; -webkit-border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; -ms-border-radius: 6px 6px 6px 6px; -o-border-radius: 6px 6px 6px 6px; border-radius: 6px 6px 6px 6px; -webkit-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -moz-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -ms-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); -o-box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); box-shadow: 1px 1px 5px rgba(0, 0, 0, 0.2); font-family: Helvetica,Sans-serif;color:#333132; \" bgcolor=\"#FFFFFF\"> <div class=\"tr\"><div class=\"td\" style=\"float:left;\" ><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:15px; text-decoration:none;\">TRIP_NAME_TAG</a></div><div class=\"td\" style=\"color:#999;font-size:12px;clear:both;\">TRIP_DATE_TAG</div> </div> <div class=\"tr\" style=\"clear:both;\"><div class=\"tr\"> <div class=\"td\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\"><a href=\"TRIP_JOURNAL_LINK_TAG\" style=\"color:#0877BF; font-weight:bold;font-size:12px;\">TRIP_JOURNAL_LINK_TAG</a></div> </div> </div></div> <p style=\"color:#CCC;font-size:11px; font-family:Arial, Helvetica, sans-serif; clear:both;\">SEND_VIA_TAG  </p>"
					.replaceAll("TRIP_JOURNAL_LINK_TAG", "http://" + url).replaceAll(
							"TRIP_NAME_TAG", widgetTitle).replaceAll("TRIP_DATE_TAG", date)
					.replaceAll("SEND_VIA_TAG", sendText);

			// The thread only wraps the finished string and starts the intent.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/html");
						sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						activity.hideLoading(93);
						activity.startActivityForResult(sendIntent, 90);
					} catch (final Exception e) {

						activity.hideLoading(93);
					}
				}
			}).start();
		} catch (final Exception e) {
			// Reached when building the card fails before the thread starts, so this is the only
			// hide call on that path.
			activity.hideLoading(93);
		}
	}
}
