/*
 * Starts a guide update only when the activity's connection check passes, then either shows a
 * retry dialog if the device is offline or has the Navigator start the sync update task for the
 * activity.
 */
package com.velbevik.data;

import com.velbevik.Navigator;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

/**
 * The Class GuideUpdater.
 */
public final class GuideUpdater {

	/**
	 * Update guide if connected.
	 *
	 * @param activity the activity
	 */
	public static void updateGuideIfConnected(AbstractMtripActivity activity) {
		// When this check fails, the method returns without showing a dialog or starting a task.
		if (activity.isConnectedOrPrompt()) {
			// A second online test is made here, so an offline device gets the retry dialog rather
			// than a sync start.
			if (!StringUtils.isOnline(activity.getApplicationContext())) {						
				Navigator navigator = Navigator.getInstance();
				navigator.showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.try_again),
						MarkerFactory.getActivityTag(activity),
						activity.getString(R.string.A_connection_to_the_Internet_is_required_to_update_the_mTrip_guide__),
						7, null);
			} else {
				Navigator navigator = Navigator.getInstance();
				navigator.startSyncTaskUpdate(activity);
			}
		}
	}

}
