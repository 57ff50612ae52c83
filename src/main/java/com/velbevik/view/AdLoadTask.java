/*
 * Fetches the ad row from the trip DAO in the background. Back on the main thread it displays the
 * picture, wires the tap handler and schedules the automatic close. AdImageClickListener and
 * AdAutoCloseRunnable both reach the same GuideAdsActivity, one through this task's activity field
 * and the other through the reference passed to it.
 */
package com.velbevik.view;

import android.os.Handler;
import android.widget.ImageView;

import com.velbevik.data.StoragePaths;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.task.AsyncTaskBase;

/**
 * Loads the ad row: [0] the picture name, [1] an optional click target.
 */
final class AdLoadTask extends AsyncTaskBase<Void, Object, String[]> {
    final GuideAdsActivity activity;
    final ImageLoader imageLoader;
    final ImageView imageView;

    AdLoadTask(GuideAdsActivity guideadsactivity, ImageLoader imageloader, ImageView imageview) {
        super();
        activity = guideadsactivity;
        imageLoader = imageloader;
        imageView = imageview;
    }

    @Override
    protected final Object doInBackground() {
        return activity.getTripDao().getAdData();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The base class delivers the result as an Object. The cast expects the String array from
        // getAdData, or null.
        String[] adData = (String[]) result;

        // If the activity is already finishing, nothing is done: no image is loaded, no listener
        // is attached and no close is scheduled.
        if (!activity.isFinishing()) {

            // With no ad data the screen closes at once.
            if (null == adData) {
                activity.closeAd();

            } else {

                // Resets the ad counter stored under "KEY_PUB_COUNT" each time an ad is shown.
                activity.settings.putInt("KEY_PUB_COUNT", 0);

                // The remote URL is the CDN base, then the picture id looked up by adData[0], then
                // "/original/", then the URL-encoded name. The pictures directory of the current
                // data is passed as the local directory. The call uses adData[0] twice, once as
                // the key and once inside the URL.
                imageLoader.displayWithForce(adData[0], (new StringBuilder()).append("http://cdn.guide.example/img/").append(activity.tripDatabase.getPictureId(adData[0])).append("/original/").append(DataSyncer.urlEncode(adData[0])).toString(), imageView, activity.getApplicationContext(), false, StoragePaths.getInstance(activity.getApplicationContext()).getPicturesDirOfCurrent(activity.getApplicationContext()));

                // A listener is attached only when a target exists, so an ad without a target does
                // nothing when tapped.
                if (!StringUtils.isEmpty(adData[1])) {
                    imageView.setOnClickListener(new AdImageClickListener(this, adData));
                }

                // Auto-closes 4 seconds after the ad is shown; closeAd ignores the call if the
                // activity is already finishing.
                new Handler().postDelayed(new AdAutoCloseRunnable(activity), 4000L);
            }
        }
    }
}
