/*
 * Registers a broadcast receiver for the app's "com.velbevik.dl" action while the screen is
 * resumed and unregisters it on pause. showBroadcastDialog turns a broadcast intent into either an
 * OK-only message or an Open/Later persistent dialog, tagged by mode and notification id. The
 * answers come back through onPhotoSelected and onPhotoDeleted as a dialog id and an "id###url"
 * parameter. Both callbacks cancel the matching system notification; a selection then opens the
 * URL in a browser or booking view.
 */
package com.velbevik.view;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.MessageDialog;
import com.velbevik.view.fragment.PersistentDialog;
import com.quito.guide.R;

public abstract class AbstractMtripParseActivity
  extends AbstractMainMtripActivity
{
  /**
   * Only broadcasts with this action reach the receiver.
   */
  private IntentFilter deepLinkFilter = new IntentFilter("com.velbevik.dl");
  private BroadcastReceiver parseReceiver = new BroadcastDialogReceiver(this);
  
  @Override
  protected void initServices(Bundle savedInstanceState)
  {
    super.initServices(savedInstanceState);
  }
  
  @Override
  public void onPhotoDeleted(int dialogId, String param)
  {
    super.onPhotoDeleted(dialogId, param);
    if ((dialogId == R.string.Online_check_in_is_now_available) || (dialogId == 123125) || (dialogId == 12312435))
    {
      // param must begin with an integer before "###". Example: "17###x" cancels notification 17,
      // while -1 means there is none to cancel.
      int notificationId = Integer.valueOf(param.split("###")[0]).intValue();
      if (notificationId != -1) {
        ((NotificationManager)getSystemService("notification")).cancel(notificationId);
      }
    }
    if (dialogId == R.string.Do_you_want_to_proceed_now__) {
      // Records when this proceed prompt was dismissed.
      AppPreferences.getInstance(getApplicationContext()).putLong("LAST_TIM_POPUP", System.currentTimeMillis());
    }
    if (dialogId == 2110)
    {
      Navigator.getInstance();
      // A negative answer to dialog 2110 opens the subway screen with "2110__" plus the app name.
      Navigator.startSubway(this, dialogId + "__" + AppConfig.getInstance(getApplicationContext()).getAppName());
    }
  }
  
  @Override
  public void onPhotoSelected(int dialogId, String param)
  {
    super.onPhotoSelected(dialogId, param);
    if ((dialogId == R.string.Online_check_in_is_now_available) || (dialogId == 123125) || (dialogId == 12312435))
    {
      String[] parts = param.split("###");
      // param must hold both the notification id and the URL, separated by "###".
      int notificationId = Integer.valueOf(parts[0]).intValue();
      String url = parts[1];
      if (notificationId != -1) {
        ((NotificationManager)getSystemService("notification")).cancel(notificationId);
      }
      // Mode 12312435 only cancels the notification. Mode 123125 opens the URL in a browser, or
      // shows a toast when none exists. The check-in id opens the booking web view.
      if (dialogId != 12312435)
      {
        if (dialogId == 123125)
        {
          try
          {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(viewIntent);
          }
          catch (Exception e)
          {
            MtripUtils.showShortToast(this, R.string.noBrowerFound);
          }
        }
        else
        {
          Navigator.getInstance().startBookingWebView(-1, this, "", url);
        }
      }
    }
  }
  
  protected final void showBroadcastDialog(Intent intent, int mode)
  {
    // Example: mode 123125 with notification id 5 gives tag "dialog123125_5", so each broadcast
    // gets its own dialog.
    String tag = "dialog" + mode + "_" + intent.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1);
    if (mode == 12312435)
    {
      String message = intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE");
      // Message-only broadcasts show their title with a single OK button.
      MessageDialog.showMessageDialogWithTag(getSupportFragmentManager(), "", getString(R.string.OK), message, 1, "", tag);
      return;
    }
    Navigator.getInstance();
    FragmentManager fragmentManager = getSupportFragmentManager();
    String openLabel = getString(R.string.Open);
    String laterLabel = getString(R.string.Later);
    String title = intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE");
    String intentData = intent.getStringExtra("BRODCAST_INFO_INTENT");
    try
    {
      // Any failure while showing the dialog, such as after the activity has saved its state, is
      // ignored and no dialog appears.
      // A check-in broadcast (mode 1125) answers as the check-in dialog, which opens the booking
      // page; the other modes answer under their own id.
      PersistentDialog.showPersistentDialog(fragmentManager, openLabel, laterLabel, title,
          mode == 1125 ? R.string.Online_check_in_is_now_available : mode, intentData, tag);
      return;
    }
    catch (Exception e) {}
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    this.parseReceiver = null;
    this.deepLinkFilter = null;
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // Paired with the registration in onResume, so the receiver runs only while the screen is in
    // front.
    unregisterReceiver(this.parseReceiver);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Only the app's own broadcasts (push, flight check-in, stored messages) may reach the receiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(this.parseReceiver, this.deepLinkFilter, RECEIVER_NOT_EXPORTED);
    } else {
      // Before Android 13 the permission string restricts senders to holders of this app-specific
      // permission.
      registerReceiver(this.parseReceiver, this.deepLinkFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
  }
}
