// Stand-in for the APK expansion downloader library (impl.DownloaderService): a downloader with no
// expansion file to download. It never asks for a download; started anyway, it stops at once.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

public abstract class DownloaderService extends Service {

    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * Starts the download service if expansion files have to be fetched. None are offered here, so
     * this only checks that the package is known and answers {@link #NO_DOWNLOAD_REQUIRED}.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Always 0 here. The library may start the service and report that a licence check or a
        // download is required.
        return NO_DOWNLOAD_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
