/*
 * Hands every received message, whatever its what or contents, to the download activity's
 * onDownloadDone.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DownloadServiceHandler extends Handler {
    
    /**
     * Weak, so a queued message does not keep a destroyed activity in memory.
     */
    private final WeakReference<GuideServiceDlBkgActivity> activityRef;

    public DownloadServiceHandler(GuideServiceDlBkgActivity downloadServiceActivity)
    {
        activityRef = new WeakReference<>(downloadServiceActivity);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        GuideServiceDlBkgActivity activity = this.activityRef.get();
        // Drop the message once the activity is collected or finishing.
        if(activity == null || activity.isFinishing())
            return;
        
        try {
            activity.onDownloadDone();
        } catch (Exception e) {
        }
    }

}
