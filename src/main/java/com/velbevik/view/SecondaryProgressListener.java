/*
 * Opens Navigator's abort-download dialog when a guide row's secondary progress is tapped. The
 * dialog is attached to the activity reached through the row holder.
 */
package com.velbevik.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velbevik.Navigator;

final class SecondaryProgressListener implements View.OnClickListener {

    final GuideViewHolder holder;
    final GuideIAMtripActivity activity;

    SecondaryProgressListener(GuideViewHolder viewHolder, GuideIAMtripActivity gala) {
        this.holder = viewHolder;
        this.activity = gala;
    }

    @Override
    public void onClick(View v) {
        // The cast needs the holder's activity to be a FragmentActivity.
        Navigator.showAbortDownloadDialog((FragmentActivity) this.holder.activity);
    }
}
