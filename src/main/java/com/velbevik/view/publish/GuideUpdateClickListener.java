/*
 * Answers a tap on the update button using only the GuideUpdateSyncActivity it was built with: its
 * network prompt, upgrade dialog, pending download state and preferences. If the network check is
 * false, the tap ends with nothing stored and no update started.
 */
package com.velbevik.view.publish;

import android.view.View;

import com.velbevik.data.GuideUpdater;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

/**
 * Click handler for the guide update button; checks run in order (network, upgrade dialog, pending
 * downloads) and the first failing one stops the update.
 */
final class GuideUpdateClickListener implements View.OnClickListener {

  /**
   * The activity is held for the listener's whole life, and every check on a tap reads it.
   */
  final GuideUpdateSyncActivity activity;
  
  /**
   * Constructor
   * @param guideUpdateSyncActivity
   */
  GuideUpdateClickListener(final GuideUpdateSyncActivity guideUpdateSyncActivity) {
    this.activity = guideUpdateSyncActivity;
  }
  
  @Override
  public final void onClick(final View v) {
    // The upgrade dialog and download checks run only after this returns true.
    if (activity.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
      // When the upgrade dialog is shown, the update is skipped.
      if (!activity.showUpgradeDialog()) {
        // While any download is pending, only the error message is shown, and the stored pop-up
        // time stays unchanged.
        if (activity.hasPendingDownload()) {
          /* Cannot do guide update if has any pending download */
          activity.showErrorMessage(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__);
        } else {
          /* Remember when the pop-up was last displayed */
          AppPreferences.getInstance(activity.getApplicationContext())
                        .putLong("KY_LAST_POP_UP_DISPLAY_" + AppConfig.getInstance(activity.getApplicationContext()).getAppName(),
                                                                                           System.currentTimeMillis());
          // The pop-up time is stored before the update starts, keyed per app name, so it is
          // recorded even if the update later fails.
          GuideUpdater.updateGuideIfConnected(activity);
        }
      }
    }
  }
}
