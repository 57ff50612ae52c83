package com.velbevik.view;

import android.view.View;

/**
 * Close button of the ad screen.
 */
final class GuideAdsActivity$2 implements View.OnClickListener {
    /**
     * The ad screen this button belongs to; the listener holds it strongly.
     */
    final GuideAdsActivity activity;

    GuideAdsActivity$2(GuideAdsActivity guideadsactivity) {
        super();
        activity = guideadsactivity;
    }

    @Override
    public final void onClick(View view) {
        // Every click asks the ad screen to close; no state is checked here.
        activity.closeAd();
    }
}
