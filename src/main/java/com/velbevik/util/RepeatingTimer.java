/*
 * Runs the wrapped Runnable at once on the caller's thread, then again every second on the main
 * looper until cancelTask clears the shared flag and removes the pending post.
 */
package com.velbevik.util;

import android.os.Handler;
import android.os.Looper;

public final class RepeatingTimer {
	
	public RepeatingTimer(final Runnable runnable) {
		 task = new Runnable() {
			 @Override
			 public void run() {
				runnable.run();
				synchronized (RepeatingTimer.this) {
					if (running) {
						handler.postDelayed(this, 1000);
					}
				}
			 }
		 }; 
	 }
	 
	Handler handler = new Handler(Looper.getMainLooper());
	private Runnable task;
	private boolean running;

	public synchronized void runTask() {
		running = true;
		task.run();
	}

	public synchronized void cancelTask() {
		running = false;
		handler.removeCallbacks(task);
	}
}
