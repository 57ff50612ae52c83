/*
 * Handles Parse push messages. onPushReceive reads the push JSON, offers its alert to other
 * receivers as an ordered broadcast on "com.velbevik.dl" and posts its own notification only if
 * the result code is still 0. Tapping that notification opens the splash screen with the same
 * extras. Any exception while building or sending falls back to Parse's default handling, and
 * onPushOpen also opens the splash screen.
 */
package com.velbevik.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.vending.expansion.downloader.Helpers;
import com.velbevik.util.StringUtils;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.parse.ParsePushBroadcastReceiver;
import com.quito.guide.R;

import org.json.JSONObject;

public class MtParseBroadcastReceiver extends ParsePushBroadcastReceiver {
    /**
     * One Intent is reused; each push overwrites its extras.
     */
    private Intent broadcastIntent = new Intent("com.velbevik.dl");

    @Override
    public void onPushOpen(Context context, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
        Intent openIntent = new Intent(context, GuideContainerSplashScreenActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openIntent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        try {
            // A missing or malformed payload throws here and is caught below, handing the push to
            // the default handling.
            String jsonStringData = intent.getStringExtra(KEY_PUSH_DATA);
            JSONObject jsonData = new JSONObject(jsonStringData);
            String url = jsonData.optString("url");
            // The alert defaults to a single space when absent.
            final String alert = jsonData.optString("alert", " ");
            String title = jsonData.optString("title", context.getString(R.string.app_icone_name));
            // True only when url is non-empty and StringUtils.isValidUrl accepts it.
            boolean withIntent = !(StringUtils.isEmpty(url) || !StringUtils.isValidUrl(url));

            // The mode tells receivers of the broadcast and the launched screen whether the push
            // carries a usable link.
            int mode = withIntent ? 123125 : 12312435;
            // The id is random in 0 to 19, so two pushes can share an id. The later notification
            // then replaces the earlier one, and FLAG_UPDATE_CURRENT gives the earlier
            // PendingIntent the new extras.
            final int notificationId = Helpers.sRandom.nextInt(20);
            final int mode1 = mode;
            // For id 7 this is "7###" followed by the url, or just "7###" when there is no url.
            final String action = notificationId + "###" + url;
            final String title1 = title;

            broadcastIntent.putExtra("mode", mode);
            broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", alert);
            broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
            broadcastIntent.putExtra("BRODCAST_INFO_INTENT", action);


            context.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        if (getResultCode() == 0) {

                            Intent launchIntent = new Intent(context, GuideContainerSplashScreenActivity.class);
                            launchIntent.putExtra("mode", mode1);
                            launchIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", alert);
                            launchIntent.putExtra("BRODCAST_INFO_INTENT", action);
                            launchIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
                            launchIntent.setAction(Intent.ACTION_MAIN);
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // NEW_TASK is needed because the activity is started from outside an
                            // activity.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.online_checking_notification_icon)
                                    .setColor(context.getResources().getColor(R.color.mainColor)).setContentTitle(title1)
                                    .setContentText(alert).setAutoCancel(true).setContentIntent(contentIntent)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotifyMgr.notify(notificationId, mBuilder.build());

                        }
                    }
            }, null, 0, null, null);

        } catch (Exception e) {
            super.onPushReceive(context, intent);
        }

    }

}
