package com.velbevik.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the download broadcasts that the trip screen coalesced (the intent travels in
 * {@code msg.obj}) to that screen, holding it weakly so a pending message cannot keep it alive.
 */
final class DownloadMessageHandler extends Handler {

    /**
     * Weak, so a message still in the queue cannot keep a destroyed screen in memory.
     */
    private final WeakReference<GuideVoyageActivity> activityRef;

    DownloadMessageHandler(final GuideVoyageActivity activity) {
        // The no-argument Handler binds to the looper of the constructing thread, so it must be
        // built on a thread that has one.
        super();
        activityRef = new WeakReference<GuideVoyageActivity>(activity);
    }

    @Override
    public final void handleMessage(final Message msg) {
        final GuideVoyageActivity activity = activityRef.get();
        // Messages that arrive after the activity is collected or finishing are dropped.
        if (activity == null || activity.isFinishing() || !(msg.obj instanceof Intent)) {
            // A message whose obj is not an Intent is ignored as well.
            return;
        }
        activity.handleBroadcast((Intent) msg.obj);
    }
}
