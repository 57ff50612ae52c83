/*
 * Base class for runnable steps of AutoSyncManadgerIntentService. Each task holds its own queue of
 * follow-up tasks. enqueue appends under the queue's lock, raises the service's queuedCount and
 * wakes one waiter; hasQueued and next let a consumer drain the queue in FIFO order. Progress and
 * completion go out as broadcasts on the service's shared intent, but only while the service's
 * static running flag is set.
 */
package com.velbevik.dao.services;

import android.os.Bundle;

import com.velbevik.util.ProgressListener;
import com.quito.guide.R;

import java.util.LinkedList;

public abstract class SyncTask implements ProgressListener, Runnable {
	public boolean ready;
	public boolean active;
	private final String title;
	final AutoSyncManadgerIntentService service;
	private LinkedList<SyncTask> queue;
	
	public SyncTask(AutoSyncManadgerIntentService service,String title) {
		this.service = service;
		ready = true;
		queue = new LinkedList<SyncTask>();
		this.title = title;
	}
	
	/**
	 * Ignored once the service reports stopped. The queue is recreated if it was nulled, and
	 * notify wakes one thread waiting on this queue's monitor.
	 */
	public final void enqueue(SyncTask task) {
		if (!AutoSyncManadgerIntentService.isStopped()) {
			if (queue == null) {
				queue = new LinkedList<SyncTask>();
			}
			synchronized (queue) {
				queue.addLast(task);
				service.queuedCount++;
				queue.notify();
			}
		}
	}
	
	public final boolean hasQueued() {
		return queue != null && !queue.isEmpty();
	}
	
	/**
	 * Returns the oldest queued task, or null when the queue is empty or null.
	 */
	public final SyncTask next() {
		return hasQueued() ? queue.removeFirst() : null;
	}
	
	/**
	 * By default a task is never cancelled; subclasses can override this because the method is not
	 * final.
	 */
	public boolean isCancelled() {
		return false;
	}
	
	public final void sendResult(int[] values) {
		if(service.broadcastIntent!=null && AutoSyncManadgerIntentService.running){
			service.broadcastIntent.putExtra("mode", 124);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", values);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
			service.sendBroadcast(service.broadcastIntent);
		}
	}	
		
	private void sendStatus(int[] values, String label) {
		if(service.broadcastIntent!=null && AutoSyncManadgerIntentService.running){
			service.broadcastIntent.putExtra("mode", 123);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", values);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", label == null ? title : label);
			service.sendBroadcast(service.broadcastIntent);
		}
	}
	
	public final void sendDone() {
		if(service.broadcastIntent!=null && AutoSyncManadgerIntentService.running){
			service.broadcastIntent.putExtra("mode", 121);
			// A null Bundle under the info key replaces any int array from a previous send.
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", (Bundle) null);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
			service.sendBroadcast(service.broadcastIntent);
		}
	}
	
	@Override
	public final void onMessage(int nbTotalCount) {
		sendStatus(new int[]{nbTotalCount ,1}, service.getString(R.string.Extracting_data));
	}
	
	/**
	 * The array is {total, count}; onMessage sends a count of 1.
	 */
	@Override
	public final void onProgress(int nbCount, int nbTotalCount) {
		sendStatus(new int[]{nbTotalCount ,nbCount}, service.getString(R.string.Extracting_data));
	}
	
	@Override
	public final boolean isRunning() {
		return AutoSyncManadgerIntentService.running;
	}
	
}
