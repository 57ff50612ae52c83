package com.velbevik.view;

/**
 * Delayed auto-close for the ad screen.
 */
final class GuideAdsActivity$3 implements Runnable {
   final GuideAdsActivity activity;

    GuideAdsActivity$3(GuideAdsActivity guideadsactivity) {
        super();
        activity = guideadsactivity;
    }

    @Override
    public final void run() {
        activity.closeAd();
    }

}
