/*
 * Starts the share sync through Navigator for the owning activity, behind the same network check
 * that the guide update button uses.
 */
package com.velbevik.view.publish;

import android.view.View;

import com.velbevik.Navigator;
import com.quito.guide.R;

/**
 * Click handler for the share button; it starts the sync task only when a network connection is
 * present.
 */
final class ShareSyncClickListener implements View.OnClickListener {

  final GuideUpdateSyncActivity activity;
  
  /**
   * Constructor
   * @param guideUpdateSyncActivity
   */
  ShareSyncClickListener(final GuideUpdateSyncActivity guideUpdateSyncActivity) {
    this.activity = guideUpdateSyncActivity;
  }
  
  @Override
  public final void onClick(final View v) {
    // Without a connection the tap ends here, and no sync is started.
    if (activity.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
      // Completion comes back through onActivityResult with request code 46.
      Navigator.getInstance().startSyncTaskUpdateIfOnline(activity);
    }
  }
}
