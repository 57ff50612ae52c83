/*
 * Runnable that AdLoadTask posts through a Handler. When the delay runs out, it closes the ad
 * screen of the GuideAdsActivity it holds.
 */
package com.velbevik.view;

/**
 * Delayed auto-close for the ad screen.
 */
final class AdAutoCloseRunnable implements Runnable {
   final GuideAdsActivity activity;

    AdAutoCloseRunnable(GuideAdsActivity guideadsactivity) {
        super();
        activity = guideadsactivity;
    }

    @Override
    public final void run() {
        activity.closeAd();
    }

}
