/*
 * Opens the saved items screen through Navigator for the activity it was built with, and ignores
 * which view was tapped.
 */
package com.velbevik.view.publish;

import android.view.View;

import com.velbevik.Navigator;

/**
 * Click handler for the saved items list button.
 */
final class SavedItemsClickListener implements View.OnClickListener {

  final GuideUpdateSyncActivity activity;
  
  /**
   * Constructor
   * @param guideUpdateSyncActivity
   */
  SavedItemsClickListener(final GuideUpdateSyncActivity guideUpdateSyncActivity) {
    this.activity = guideUpdateSyncActivity;
  }
  
  @Override
  public final void onClick(final View v) {
    Navigator.getInstance().startSavedItems(activity);
  }
}
