/*
 * Background task for one guide id. resolveDownloadStatus asks the DAO whether the guide has an
 * active attraction and maps the answer to a status code. onPostExecute acts on that code on the
 * main thread, as long as the activity is still open.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.data.StoragePaths;

/**
 * Checks off the main thread whether a guide can be opened directly.
 */
final class OpenSubjectTask extends AsyncTask {
    final GuideActivity activity;
   final int guideId;

    OpenSubjectTask(GuideActivity guideactivity, int id) {
        super();
        activity = guideactivity;
        guideId = id;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return resolveDownloadStatus();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The status is never null, since resolveDownloadStatus returns a value on every path.
        Integer status = (Integer) result;
        super.onPostExecute(status);
        if(!activity.isFinishing()) {
            // 200 opens the guide and 201 opens its URL over the local files background. -1,
            // returned on a lookup error, does nothing.
            if(status.intValue() == 200)
                GuideLauncher.openGuide(guideId, activity);
            else
            if(status.intValue() == 201)
                Navigator.getInstance().startWebViewWithBackground(
                        activity, activity.getTripDao().getArticleHtml(guideId), "", (new StringBuilder()).append("file://").append(StoragePaths.getInstance(activity.getApplicationContext()).getActiveDataDir(activity.getApplicationContext())).append("/files").toString(), 0xff000000);
        }
    }

    /**
     * Any exception from the lookup is turned into -1 instead of being thrown.
     */
    private Integer resolveDownloadStatus() {
        Integer status;
        try {
            status = activity.getTripDao().hasActiveAttraction(guideId) ? 200 : 201;
        } catch (Exception exception) {
            status = -1;
        }
        return status;
    }
}
