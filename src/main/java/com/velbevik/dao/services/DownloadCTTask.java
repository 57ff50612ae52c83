/*
 * Base class for runnable download steps that report progress to the UI through broadcasts from
 * DownloadManadgerCTIntentService. Each sender fills the service's one shared broadcastIntent with
 * a mode code, an int array, a title and the hack string, then broadcasts it. Because the intent
 * is shared, each call overwrites the extras of the one before. onMessage and onProgress turn
 * ProgressListener callbacks into status broadcasts. isRunning reports the service's static
 * running flag rather than this task's own fields.
 */
package com.velbevik.dao.services;

import android.os.Bundle;

import com.velbevik.util.ProgressListener;
import com.quito.guide.R;

abstract class DownloadCTTask implements ProgressListener, Runnable {
	public boolean running;
	public boolean enabled;
	/** Outcome of run(): the step succeeded; done: it ended the work early (no progress step). */
	public boolean completed;
	public boolean done;
	
	final DownloadManadgerCTIntentService service;
	
	private final String title;
        private final String hack;
	
	public DownloadCTTask(DownloadManadgerCTIntentService service, String title, String hack) {
		this.service = service;
		enabled = true;
		this.title = title;
        this.hack=hack;
	}
	
	/**
	 * Mode 124 carries the result values with the task title; nothing is sent when the service has
	 * no broadcast intent.
	 */
	public final void sendResult(int[] values) {
		if(service.broadcastIntent == null){
			return;
		}
		service.broadcastIntent.putExtra("mode", 124);
		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", values);
		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
		service.broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", hack);
		service.sendBroadcast(service.broadcastIntent);
	}
	
	/**
	 * A null label falls back to the task title.
	 */
	public final void sendStatus(int[] values, String label) {
		if(service.broadcastIntent!=null){
			service.broadcastIntent.putExtra("mode", 123);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", values);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", label == null ? title : label);
			service.broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", hack);
			service.sendBroadcast(service.broadcastIntent);
		}
	}
	
	public final void sendDone() {
		if(service.broadcastIntent!=null){
			service.broadcastIntent.putExtra("mode", 121);
			// Writing a null Bundle under this key clears the int array left by an earlier status
			// or result broadcast.
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", (Bundle) null);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
			service.broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", hack);
			service.sendBroadcast(service.broadcastIntent);
		}
	}
	
	/**
	 * Sends {nbTotalCount, 1}; onProgress sends {total, count}, always with the total first.
	 */
	@Override
	public final void onMessage(int nbTotalCount) {
		sendStatus(new int[]{nbTotalCount ,1}, service.getString(R.string.Extracting_data));
	}
	
	@Override
	public final void onProgress(int nbCount, int nbTotalCount) {
		sendStatus(new int[]{nbTotalCount ,nbCount}, service.getString(R.string.Extracting_data));
	}
	
	@Override
	public final boolean isRunning() {
		return DownloadManadgerCTIntentService.running;
	}
}
