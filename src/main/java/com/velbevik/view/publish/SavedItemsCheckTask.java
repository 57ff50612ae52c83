/*
 * The check runs in doInBackground and the visibility change in onPostExecute, so the DAO query
 * stays off the main thread while the view is changed only on it.
 */
package com.velbevik.view.publish;

import android.os.AsyncTask;
import android.view.View;

/**
 * Checks for any guide items off the main thread and reveals the list button only if some exist.
 */
final class SavedItemsCheckTask extends AsyncTask<Void, Void, Boolean> {

  final GuideUpdateSyncActivity activity;
  final View listView;
  
  /**
   * Constructor
   * @param guideUpdateSyncActivity
   * @param view
   */
  SavedItemsCheckTask(final GuideUpdateSyncActivity guideUpdateSyncActivity, final View view) {
    this.activity = guideUpdateSyncActivity;
    this.listView = view;
  }
  
  @Override
  protected final Boolean doInBackground(final Void... params) {
    return checkHasItems();
  }

  @Override
  protected final void onPostExecute(final Boolean result) {
    super.onPostExecute(result);
    // Skips the view change when the activity is already finishing, because the result can arrive
    // after the user has left.
    if (!activity.isFinishing() && result.booleanValue()) {
      // The view is only ever made visible here, never hidden, so without items it keeps whatever
      // visibility it started with.
      listView.setVisibility(View.VISIBLE);
    }      
  }   
  /**
   * Check if current guide has any items or not
   * 
   * @return true if there is any item
   */
  private Boolean checkHasItems() {
    boolean hasItems = false;
    // Any exception from the query counts as having no items, so a failing check leaves the button
    // unchanged.
    try {
      hasItems = activity.getTripDao().hasFavorites();
    } catch(Exception e) {
      hasItems = false;
    }
    
    return Boolean.valueOf(hasItems);
  }
}
