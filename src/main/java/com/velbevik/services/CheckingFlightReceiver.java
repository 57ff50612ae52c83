/*
 * Schedules online check-in notifications for flights and posts them when their alarms fire.
 * scheduleFlightCheckIn sets an alarm that later delivers the title, body, id, url and start time
 * to this receiver. onReceive first offers the data to other receivers as an ordered broadcast on
 * "com.velbevik.dl" and posts a notification only if the result code is still 0. It then sets a
 * second alarm that returns here with the cancel action to remove that notification.
 */
package com.velbevik.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.view.GuideBookingWebViewActivity;
import com.velbevik.view.GuideVoyageActivity;
import com.quito.guide.R;

public class CheckingFlightReceiver extends BroadcastReceiver {
	/**
	 * One Intent is reused; each receive overwrites its extras before it is sent.
	 */
	private Intent broadcastIntent = new Intent("com.velbevik.dl");

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Cancels the notification named in the extra, or id -1 if the extra is missing.
		if ((context.getPackageName() + ".action.CANCEL_NOTIFICATION").equalsIgnoreCase(action)) {
			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1));
			return;
		} else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
			FlightCheckingIntentService.startChecking(context);
			return;
		}

		final String title = intent.getStringExtra("TITLE_KEY");
		final String body = intent.getStringExtra("body_key");
		final long startDate = intent.getLongExtra("START_DATE_TZR", -1);
		final int id = intent.getIntExtra("TRANSPORT_ID_KET", 0);
		final String url = intent.getStringExtra("ONLINE_CHECKING_URL");

		final Intent launchIntent = new Intent(context, GuideVoyageActivity.class);
		launchIntent.putExtra("TRANSPORT_ID_KET", id);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// BRODCAST_INFO_INTENT packs the id and the url as "id###url"; for id 42 it reads "42###"
		// followed by the url.
		broadcastIntent.putExtra("mode", 1125);
		broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", body);
		broadcastIntent.putExtra("BRODCAST_INFO_INTENT", id + "###" + url);

		// The anonymous receiver runs last, with an initial result code of 0. Any receiver on
		// "com.velbevik.dl" that changes the code stops the notification from being posted.
		context.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				if (getResultCode() == 0) {

					// The flight id is the request code, so each flight has its own PendingIntent
					// and its current extras are kept.
					PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.online_checking_notification_icon)
							.setColor(context.getResources().getColor(R.color.mainColor)).setContentTitle(title)
							.setContentText(body).setAutoCancel(true).setContentIntent(contentIntent)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
							.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

					Intent webViewIntent = new Intent(context.getApplicationContext(), GuideBookingWebViewActivity.class);
					webViewIntent.putExtra("NOTIFICATION_ID", id);
					webViewIntent.putExtra("url_web_view_key", url);
					webViewIntent.putExtra("title_key", title);
					webViewIntent.putExtra("is_load_web_view_key", true);

					// This uses the same request code as contentIntent, but the target activity
					// differs, so the two PendingIntents stay separate.
					PendingIntent pIntent = PendingIntent
							.getActivity(context, id, webViewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					mBuilder.addAction(R.drawable.flight_notification, context.getString(R.string.Online_check_in),
							pIntent);

					NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.notify(id, mBuilder.build());

					// The result of millisUntil gets 3600 added and is multiplied by 1000 to form
					// the alarm time; for example, 7200 gives 10,800,000.
					long seconds = FlightCheckingIntentService.millisUntil(startDate) + 3600;
					cancelNotification(context, id, seconds * 1000);

				}
			}
		}, null, 0, null, null);
	}

	/**
	 * onlineCheckinIn is an elapsed-realtime trigger time in milliseconds. Because the
	 * PendingIntent uses id as its request code with FLAG_UPDATE_CURRENT, scheduling the same id
	 * again replaces the earlier alarm and its extras.
	 */
	public static void scheduleFlightCheckIn(Context context, String airlineCode, String flightNumber,
			String destination, int id, long onlineCheckinIn, String onlineCheckingUrl, long startTransportInSeconds) {
		Intent intent = new Intent(context, CheckingFlightReceiver.class);
		intent.putExtra("TITLE_KEY", context.getString(R.string.app_icone_name));
		intent.putExtra(
				"body_key",
				String.format("%s %s \u2708\uFE0F %s:\n%s", airlineCode, flightNumber, destination,
						context.getString(R.string.Online_check_in_is_now_available)));
		intent.putExtra("TRANSPORT_ID_KET", id);
		intent.putExtra("ONLINE_CHECKING_URL", onlineCheckingUrl);
		intent.putExtra("START_DATE_TZR", startTransportInSeconds);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, onlineCheckinIn, pendingIntent);
	}

	/**
	 * time is an elapsed-realtime trigger in milliseconds. The cancel action makes this intent
	 * differ from the check-in intent, so it does not replace that alarm even though both use the
	 * same id.
	 */
	public static void cancelNotification(Context context, int notificationID, long time) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CheckingFlightReceiver.class);
		intent.setAction(context.getPackageName() + ".action.CANCEL_NOTIFICATION");
		intent.putExtra("NOTIFICATION_ID", notificationID);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pendingIntent);
	}
}
