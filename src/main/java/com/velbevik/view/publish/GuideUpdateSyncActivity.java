/*
 * Screen that lets the user update their guide and share locally saved suggestions, showing the
 * last update time and how many suggestions are waiting. initServices builds the views and
 * attaches click listeners that start the update and share flows. Their outcomes come back through
 * onActivityResult, which on success refreshes the last-update text and share counter and on
 * failure reports the error. refreshShareState reads the suggestion count from tripDatabase, then
 * colours the counter and enables or disables the share and detail buttons to match.
 */
package com.velbevik.view.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ActionCallback;
import com.quito.guide.R;

/**
 * Show update and sync options to user
 * 
 */
public class GuideUpdateSyncActivity extends AbstractMtripActivity implements ActionCallback {

  /**
   * Set to null in onDestroy, which is why onActivityResult checks it before writing to it.
   */
  private TextView lastUpdateView;
  private TextView shareCountView;

  private View shareButton;
  private View detailButton;

  @Override
  protected final void initServices(Bundle savedInstanceState) {
    super.initServices(savedInstanceState);
    setContentView(R.layout.guide_update_sync_activity);

    // The returned DAO is not kept here; refreshShareState reads the tripDatabase field instead.
    getTripDao();

    findViewById(R.id.updateTB).setOnClickListener(new GuideUpdateClickListener(this));
    lastUpdateView = (TextView) this.findViewById(R.id.lastUpdateTV);

    shareCountView = (TextView) this.findViewById(R.id.itemToBeShareTV);
    shareButton = this.findViewById(R.id.shareBtn);
    shareButton.setOnClickListener(new ShareSyncClickListener(this));
    detailButton = this.findViewById(R.id.detailBtn);
    detailButton.setOnClickListener(new ItemsDetailClickListener(this));

    // Must run after the counter and both buttons are looked up, since refreshShareState does
    // nothing while any of them is null.
    refreshShareState();
    lastUpdateView.setText(MtripUtils.getLastUpdateText(getTripDao()));
    final View listView = findViewById(R.id.listSharedBtn);
    // Hidden until the background check in SavedItemsCheckTask finds at least one item; it
    // stays hidden if that check fails.
    listView.setVisibility(View.GONE);
    listView.setOnClickListener(new SavedItemsClickListener(this));
    new SavedItemsCheckTask(this, listView).execute();
        
    /* Turn off promotion button */
    findViewById(R.id.promoCodeTV).setVisibility(View.GONE);
  }

  @Override
  protected void onDestroy() {
    lastUpdateView = null;
    super.onDestroy();
  }

  @Override
  protected final void handleBack() {
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (resultCode) {
      case RESULT_OK:
        switch (requestCode) {
          // Request code 46 is the share flow and 35 the guide update; both refresh the same two
          // displays and then differ only in the toast shown.
          case 46: // share
          case 35: // guide update
            if (lastUpdateView != null) {
              lastUpdateView.setText(MtripUtils.getLastUpdateText(getTripDao()));
            }
            refreshShareState();
            if (requestCode == 46) {
              MtripUtils.showShortToast(GuideUpdateSyncActivity.this, R.string.All_your_items_has_been_shared);
            } else {
              MtripUtils.showShortToast(GuideUpdateSyncActivity.this, R.string.Your_guide_is_up_to_date__);
            }
            // Passes success on, so the screen that opened this one also receives RESULT_OK.
            setResult(RESULT_OK);
            break;
        }
        break;
      case -9: // request failed
        switch (requestCode) {
          case 46:
          case 35:
            if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
              MtripUtils.showShortToast(this, R.string.No_network_is_detected);
              // This return skips super.onActivityResult, unlike every other path through this
              // method.
              return;
            }
            showErrorMessage(R.string.An_error_has_occured__please_try_later);
            break;
        }
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Refresh the status of share button
   */
  private void refreshShareState() {
    if ((shareCountView == null) || (detailButton == null) || shareButton == null) {
      return;
    }

    // Example: 3 pending suggestions show "3" on a red circle with both buttons enabled, while 0
    // shows "0" on green with both disabled.
    int count = tripDatabase.countSuggestions();
    shareCountView.setText(String.valueOf(count));
    if (count > 0) {
      shareCountView.setBackgroundResource(R.drawable._bkg_button_circle_red);
      detailButton.setEnabled(true);
      shareButton.setEnabled(true);
    } else {
      shareCountView.setBackgroundResource(R.drawable._bkg_button_circle_green);
      detailButton.setEnabled(false);
      shareButton.setEnabled(false);
    }
  }

  @Override
  public final void onActionPerformed() {
    /* Restart from the splash screen */
    Navigator.getInstance().startSplashScreen(this);
  }
}
