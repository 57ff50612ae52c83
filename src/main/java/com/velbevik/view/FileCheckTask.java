/*
 * Checks a guide's local files on a background thread, then decides whether to start its download
 * and whether to go on opening it. onPreExecute shows the row's waiting view. doInBackground asks
 * DataInstaller for a FileChecking, turning any exception into null. onPostExecute restarts the
 * download when the check failed or found problems, or when the screen is unusable. Otherwise it
 * downloads only the incomplete files, then either calls checkFiles or consumes a one-shot
 * "HAS_DOWNLOADING_MSG" flag for this guide.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.data.DataInstaller;
import com.velbevik.model.FileChecking;
import com.velbevik.util.AppConfig;

final class FileCheckTask extends AsyncTask {
    final GuideViewHolder holder;

    FileCheckTask(final GuideViewHolder holder) {
        this.holder = holder;
    }

    @Override
    protected final Object doInBackground(Object... none) {
        return loadFileChecking();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        FileChecking fileChecking = (FileChecking) result;
        super.onPostExecute(fileChecking);
        // A null result, missing settings, an incomplete check with problems, or a finishing
        // activity all lead only to a download, with no checkFiles call.
        if (fileChecking == null
                || holder.activity.settings == null
                || (!fileChecking.isComplete() && fileChecking.hasProblems())
                || holder.activity.isFinishing()) {
            DataInstaller.startDownload(holder.activity, holder.poiCode, false, AppConfig.getStoredCounter(holder.activity.getApplicationContext()));
        } else {
            // Incomplete without problems: the download starts, yet the flow below still runs.
            if (!fileChecking.isComplete()) {
                DataInstaller.startDownload(holder.activity, holder.poiCode, false, AppConfig.getStoredCounter(holder.activity.getApplicationContext()));
            }
            // The flag is per guide and used once: when it is set, it is removed instead of
            // calling checkFiles, so the next run calls checkFiles.
            if (!holder.activity.settings.getSecureBoolean("HAS_DOWNLOADING_MSG" + holder.poiCode)) {
                holder.activity.checkFiles(holder.poiCode);
            } else {
                holder.activity.settings.removeSecure("HAS_DOWNLOADING_MSG" + holder.poiCode);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The waiting view may be absent from the layout, hence the null check.
        if (holder.waitingView != null) {
            holder.waitingView.setVisibility(View.VISIBLE);
        }
    }

    private FileChecking loadFileChecking() {
        try {
            return DataInstaller.prepareFileChecking(holder.activity.getApplicationContext(), holder.poiCode, false);
        } catch (Exception e) {
            return null;
        }
    }
}
