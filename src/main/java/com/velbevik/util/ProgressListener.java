package com.velbevik.util;

public interface ProgressListener {
	 void onItemSelected(int groupId);
	 /**
	  * Both bounds of the new range arrive in one call.
	  */
	 void onRangeChanged(int minX, int maxX);
	 boolean isEnabled();
}
