package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.util.StringUtils;

/**
 * Handles taps on the ad image. ss[1] is the ad target.
 */
final class AdImageClickListener implements android.view.View.OnClickListener {
    final AdLoadTask parent;
    final String ss[];

    AdImageClickListener(AdLoadTask adloadtask, String as[]) {
        super();
        parent = adloadtask;
        ss = as;
    }

    @Override
    public final void onClick(View view) {
        try {
            String s = ss[1];
            if (!StringUtils.isEmpty(s)) {
                if (s.startsWith("mtrip://")) {
                    parent.activity.settings.putBoolean(parent.activity.getHint(), false);
                    parent.activity.settings.putBoolean(parent.activity.getSubtitle(), false);
                    String s1 = s.substring(12, s.length());
                    int i = parent.activity.getTripDao().findPrimaryKeyByTrip(s1, "zattraction");
                    parent.activity.settings.putInt2(parent.activity.getCategory(), i);
                    parent.activity.settings.putString(parent.activity.getCurrentSubjectKey(),
                            parent.activity.getTripDao().getSubjectName(i));
                    parent.activity.settings.putInt2(parent.activity.getPositionKey(), 0);
                    Navigator.getInstance().startGuideActivity(parent.activity, com.velbevik.view.GuideHtmlPoiAdsActivity.class);
                } else {
                    Navigator.getInstance().startInternalWebView(parent.activity, true, "", s);
                }
            }
        } catch (Exception exception) {
        }
    }
}
