package com.velbevik.util;

public interface ProgressListener {
	 void onMessage(int nbTotalCount);
	 /**
	  * Both the current count and the total arrive in one call.
	  */
	 void onProgress(int nbCount, int nbTotalCount);
	 boolean isRunning();
}
