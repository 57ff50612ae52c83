/*
 * Forwards each broadcast to DownloaderService, which starts ApkExpansionService only when the
 * expansion files need downloading.
 */
package com.velbevik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.velbevik.dao.services.ApkExpansionService;

/**
 * Starts the expansion file download service if a download is required.
 * 
 */
public class ApkExpansionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A NameNotFoundException is swallowed, so no download starts and nothing is reported.
		try {
			DownloaderService.startDownloadServiceIfRequired(context, intent, ApkExpansionService.class);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
