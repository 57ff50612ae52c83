/*
 * A POI HTML screen for ads. It keys its stored values on the GuideAdsActivity class name and the
 * app name. It loads a single id kept under its category key, and back goes to the guide screen.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.SingleIdCursor;
import com.velbevik.util.AppConfig;

public class GuideHtmlPoiAdsActivity extends AbstractGuideHtmlPoiActivity {

    @Override
    protected final Class<?> getSubjectClass() {
        return GuideAdsActivity.class;
    }

    @Override
    protected final void handleBack() {
        super.handleBack();
        Navigator.getInstance().startGuide(this);
    }

    @Override
    public final GuideQuery getDataProvider() {
        // Reads the id under the same key that getCategory() builds, so it is tied to the ads
        // screen and this app.
        return new SingleIdCursor(ListPositionStore.getInt(getCategory()));
    }

    @Override
    public final String getSubtitle() {
        String name = GuideAdsActivity.class.getName();
        // AppConfig.getInstance is called with the context before the static getAppName; its
        // return value is not used.
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        String name = GuideAdsActivity.class.getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + AppConfig.getAppName();
    }
}
