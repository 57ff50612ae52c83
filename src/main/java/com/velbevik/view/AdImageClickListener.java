package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.util.StringUtils;

/**
 * Handles taps on the ad image. adData[1] is the ad target.
 */
final class AdImageClickListener implements android.view.View.OnClickListener {
    final AdLoadTask parent;
    final String adData[];

    AdImageClickListener(AdLoadTask adloadtask, String adData[]) {
        super();
        parent = adloadtask;
        this.adData = adData;
    }

    @Override
    public final void onClick(View view) {
        try {
            String target = adData[1];
            if (!StringUtils.isEmpty(target)) {
                if (target.startsWith("mtrip://")) {
                    // Before the screen is launched, the hint and subtitle flags are cleared, the
                    // category is set to the looked-up id, the subject name is stored and the
                    // position is reset to 0.
                    parent.activity.settings.putBoolean(parent.activity.getHint(), false);
                    parent.activity.settings.putBoolean(parent.activity.getSubtitle(), false);
                    String idMtrip = target.substring(12, target.length());
                    int poiId = parent.activity.getTripDao().findPrimaryKeyByTrip(idMtrip, "zattraction");
                    parent.activity.settings.putInt(parent.activity.getCategory(), poiId);
                    parent.activity.settings.putString(parent.activity.getCurrentSubjectKey(),
                            parent.activity.getTripDao().getSubjectName(poiId));
                    parent.activity.settings.putInt(parent.activity.getPositionKey(), 0);
                    Navigator.getInstance().startGuideActivity(parent.activity, com.velbevik.view.GuideHtmlPoiAdsActivity.class);
                } else {
                    // The empty string and true are passed unchanged to startInternalWebView,
                    // together with the raw target.
                    Navigator.getInstance().startInternalWebView(parent.activity, true, "", target);
                }
            }
        } catch (Exception exception) {
        }
    }
}
