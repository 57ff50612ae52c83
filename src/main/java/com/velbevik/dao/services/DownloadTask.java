/*
 * Base class for runnable download steps of DownloadManadgerIntentService. Progress is reported by
 * broadcast and, when the service has a downloader, also through the expansion downloader's
 * callbacks. Every sender is skipped unless the service has a broadcast intent and its static
 * isDownloading flag is set. All senders reuse that one intent, overwriting its extras.
 * ProgressListener callbacks become status broadcasts labelled with the Extracting_data string.
 */
package com.velbevik.dao.services;

import android.os.Bundle;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.util.ProgressListener;
import com.quito.guide.R;

abstract class DownloadTask implements ProgressListener, Runnable {
	public boolean running;
	public boolean enabled;
	
	final DownloadManadgerIntentService service;
	
	private String title;
	
	public DownloadTask(DownloadManadgerIntentService service, String title) {
		this.service = service;
		enabled = true;
		this.title = title;
	}
	
	public final void sendResult(int[] values) {
		if (service.broadcastIntent == null || !DownloadManadgerIntentService.isDownloading) {
			return;
		}
		service.broadcastIntent.putExtra("mode", 124);
		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", values);
		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
		if (service.downloader != null) {
			// values[0] becomes the overall total and values[1] the progress so far, matching the
			// {total, count} arrays that onProgress builds; a time remaining of 1 and a speed of
			// -1 are passed as fixed values.
			service.downloader.onDownloadProgress(new DownloadProgressInfo(values[0],values[1],1l,-1f));
		}
		service.sendBroadcast(service.broadcastIntent);
	}
	
	/**
	 * Sends a status broadcast labelled with the task title.
	 */
	public final void sendUpdate(int[] values) {
		sendStatus(values, null);
	}
	
	private void sendStatus(int[] values, String label) {
		if (service.broadcastIntent != null && DownloadManadgerIntentService.isDownloading) {
			service.broadcastIntent.putExtra("mode", 123);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", values);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", label == null ? title : label);
			service.sendBroadcast(service.broadcastIntent);
		}
	}
	
	public final void sendDone(Bundle bundle) {
		if (service.broadcastIntent != null && DownloadManadgerIntentService.isDownloading) {
			service.broadcastIntent.putExtra("mode", 121);
			// A null Bundle under the same key replaces any int array left by an earlier
			// broadcast.
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", (Bundle) null);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
			if (service.downloader != null) {
				service.downloader.onDownloadStateChanged(19);
			}
			service.sendBroadcast(service.broadcastIntent);
		}
	}
	
	@Override
	public final void onMessage(int nbTotalCount) {
		sendStatus(new int[]{nbTotalCount,1},service.getString(R.string.Extracting_data));
	}
	
	@Override
	public final void onProgress(int nbCount, int nbTotalCount) {
		sendStatus(new int[]{nbTotalCount,nbCount},service.getString(R.string.Extracting_data));
	}
	
	@Override
	public final boolean isRunning() {
		// Reads the same service-wide flag that gates every sender above, not this task's running
		// field.
		return DownloadManadgerIntentService.isDownloading;
	}
}
