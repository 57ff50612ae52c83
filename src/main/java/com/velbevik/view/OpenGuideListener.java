/*
 * Opens a downloaded guide when its button is tapped. It first clears this guide's
 * "HAS_DEFAULT_FAVORITE_" flag, which PoiListAdapter reads to show the open button. It then stores
 * the guide as the app name and sets the translated-category flag. Last, it hands off to the
 * activity's checkFiles.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.View;

import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;

final class OpenGuideListener implements View.OnClickListener {

    final GuideViewHolder holder;
    final GuideIAMtripActivity activity;

    OpenGuideListener(GuideViewHolder viewHolder, GuideIAMtripActivity guideActivity) {
        this.holder = viewHolder;
        this.activity = guideActivity;
    }

    @Override
    public void onClick(View v) {
        // The key is built the same way as in PoiListAdapter: poiCode.hashCode() between the
        // prefix and "--1". Clearing it hides the open button on the next bind. poiCode must be
        // non-null here.
        this.holder.activity.settings.removeSecure("HAS_DEFAULT_FAVORITE_" + this.holder.poiCode.hashCode() + "--1");

        Context applicationContext = this.holder.activity.getApplicationContext();
        // The app name is stored before checkFiles runs, so the flow that follows sees this guide.
        AppConfig.setAppName(this.holder.poiCode, applicationContext);
        boolean showsAccommodation = AppPreferences.showsAccommodation(this.holder.downloadKey, applicationContext);
        // Same rule as GuideViewHolder.onClick for the translated category setting.
        if (AppPreferences.isListPoiAroundMe(this.holder.downloadKey, applicationContext) || AppPreferences.hasCityAreaNameTranslated(this.holder.downloadKey, applicationContext) || showsAccommodation) {
            // Any one of the three settings being true makes the flag false; it is true only when
            // all three are false.
            AppConfig.setCategoryPoiTranslated(false, applicationContext);
        } else {
            AppConfig.setCategoryPoiTranslated(true, applicationContext);
        }
        this.holder.activity.checkFiles(this.holder.poiCode);
    }
}
