/*
 * Receives messages whose obj is an Intent describing a download event, and passes each one to the
 * guide list screen. The screen is held only weakly, so a queued message does not keep a closed
 * screen in memory. Messages are dropped once the screen has been collected or is finishing. The
 * Intent's "mode" extra selects one reaction: an error confirm dialog, download tracking, a retry
 * dialog or a download error. After that, the screen is asked to refresh its item views from the
 * same Intent.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbevik.Navigator;
import com.quito.guide.R;

import java.lang.ref.WeakReference;

/**
 * Forwards download messages to the guide list screen while it is still alive.
 *
 */
final class ActivityHandler extends Handler {

    /**
     * get() returns null once the activity has been garbage collected, so every use must
     * null-check it first.
     */
    private final WeakReference<GuideIAMtripActivity> activityRef;

    public ActivityHandler(GuideIAMtripActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        GuideIAMtripActivity activity = activityRef.get();
        // Skips messages that arrive after the activity was collected or began finishing, so no
        // dialog is shown on a dead screen.
        if (activity != null && !activity.isFinishing()) {
            try {
                // If obj is not an Intent, the cast throws and the outer catch drops the whole
                // message, including the view refresh.
                final Intent intent = (Intent) msg.obj;
                if (!activity.isFinishing()) {
                    try {

                        // Mode codes match those handled by GuideViewHolder.onDownloadEvent: 121
                        // error, 127 result tracking, 130 retry, 131 download error.
                        final int mode = intent.getIntExtra("mode", -1);
                        // A missing "mode" extra yields -1 and falls through to default, so only
                        // the view refresh runs.
                        switch (mode) {
                            case 121:
                                // The message text embeds the string extra read from the Intent;
                                // 2110 is passed through to Navigator as this dialog's code.
                                Navigator.getInstance().showConfirmDialog(activity,
                                        activity.getString(R.string.try_again),
                                        activity.getString(R.string.Contact_us),
                                        activity.getString(R.string.There_was_an_error_while_downloading_the_STRING___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING,
                                                intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"),
                                                "support@guide.example"),
                                        2110);
                                break;
                            case 127:
                                // For mode 127 the "BRODCAST_INFO_INTENT" key holds a Bundle;
                                // without it tracking is skipped, and absent flags default to
                                // false.
                                Bundle extras = intent.getBundleExtra("BRODCAST_INFO_INTENT");
                                if (extras != null) {
                                    activity.trackDownload(extras.getBoolean("GINGERBREAD", false),
                                            extras.getBoolean("ICS", false), intent.getStringExtra("file_name_key"));
                                }
                                break;
                            case 130:
                                // Here the same "BRODCAST_INFO_INTENT" key is read as a String,
                                // not as the Bundle that mode 127 expects.
                                activity.showRetryDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
                                break;
                            case 131:
                                activity.showDownloadError();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                    // Sits outside the inner try, so an exception in any mode branch still lets
                    // the item views refresh.
                    activity.updateItemViews(intent);
                }
            } catch (Exception e) {
            }
        }
    }
}
