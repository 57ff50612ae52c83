/*
 * Click listener for the ad screen's close control. It calls closeAd on its GuideAdsActivity,
 * which is the same call the timed auto-close makes.
 */
package com.velbevik.view;

import android.view.View;

/**
 * Close button of the ad screen.
 */
final class AdCloseClickListener implements View.OnClickListener {
    final GuideAdsActivity activity;

    AdCloseClickListener(GuideAdsActivity guideadsactivity) {
        super();
        activity = guideadsactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.closeAd();
    }
}
