/*
 * Opens the pending items detail for the GuideUpdateSyncActivity it was built with. The tapped
 * view is not read, so one instance could serve any button.
 */
package com.velbevik.view.publish;

import android.view.View;

import com.velbevik.Navigator;

/**
 * Click handler for the detail button, which opens the pending items detail.
 */
final class ItemsDetailClickListener implements View.OnClickListener {

  final GuideUpdateSyncActivity activity;
  
  /**
   * Constructor
   * @param guideUpdateSyncActivity
   */
  ItemsDetailClickListener(final GuideUpdateSyncActivity guideUpdateSyncActivity) {
    this.activity = guideUpdateSyncActivity;
  }
  
  @Override
  public final void onClick(final View v) {
    Navigator.getInstance().startItemsDetail(activity);
  }
}
