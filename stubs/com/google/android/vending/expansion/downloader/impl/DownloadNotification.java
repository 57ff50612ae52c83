// Stand-in for the APK expansion downloader library (impl.DownloadNotification, app-modified):
// shows the state and progress of a download as a status-bar notification.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public class DownloadNotification implements IDownloaderClient {

    private static final int NOTIFICATION_ID = DownloadNotification.class.getName().hashCode();
    private static final String CHANNEL_ID = "downloads";

    private static DownloadNotification last;

    private final Context context;
    private final NotificationManager notificationManager;
    private final CharSequence label;
    private PendingIntent contentIntent;
    private int state = -1;
    private String stateText = "";

    /**
     * The library's constructor takes the application label as a second argument; this stub reads
     * the label from the package manager itself.
     */
    public DownloadNotification(Context ctx) {
        context = ctx.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        synchronized (DownloadNotification.class) {
            last = this;
        }
    }

    /** Sets the intent the notification opens. */
    public void setClientIntent(PendingIntent clientIntent) {
        contentIntent = clientIntent;
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        stateText = textOf(newState);
        boolean ongoing = newState == 2 || newState == 3 || newState == 4;
        int icon = newState == 5 ? android.R.drawable.stat_sys_download_done
                : ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_warning;
        Notification.Builder builder = builder().setSmallIcon(icon).setContentTitle(label)
                .setContentText(stateText).setTicker(label + ": " + stateText).setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        notify(builder);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Notification.Builder builder = builder().setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(label).setContentText(stateText).setOngoing(true);
        if (progress.mOverallTotal > 0) {
            builder.setProgress(100, (int) (progress.mOverallProgress * 100 / progress.mOverallTotal), false);
        } else {
            builder.setProgress(0, 0, true);
        }
        notify(builder);
    }

    /** Removes this download's notification. */
    public void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /** Removes the notification of the latest download and forgets it. */
    public static void cancelLatestNotification() {
        DownloadNotification current;
        synchronized (DownloadNotification.class) {
            current = last;
            last = null;
        }
        if (current != null) {
            current.cancelNotification();
        }
    }

    private Notification.Builder builder() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder;
    }

    private void notify(Notification.Builder builder) {
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Fixed English texts stand in for the state strings that the library looks up as localized
     * string resources.
     */
    private static String textOf(int state) {
        switch (state) {
        case 1:
            return "Waiting for download to start";
        case 2:
            return "Looking for resources to download";
        case 3:
            return "Connecting to the download server";
        case 4:
            return "Downloading resources";
        case 5:
            return "Download finished";
        case 6:
            return "Download paused because no network is available";
        case 7:
            return "Download paused";
        case 14:
            return "Download paused because the external storage is unavailable";
        case 15:
            return "Download failed because the app is not licensed";
        case 16:
            return "Download failed because the resources could not be found";
        case 17:
            return "Download failed because the storage is full";
        case 18:
            return "Download cancelled";
        case 19:
            return "Download failed";
        default:
            return "Download paused";
        }
    }
}
