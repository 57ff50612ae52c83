/*
 * Shows a web page screen with previous and next picture controls. The parent gets this class's
 * single WebViewClient from createWebViewClient and its layout from getLayoutId. initServices
 * builds a navigator over the two picture containers and then posts handler message 95. The five
 * key getters each build a preference key from a fixed prefix, the runtime class name and the
 * configured app name, so each screen class in each app reads and writes its own values.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quito.guide.R;

public class GuideAboutWebViewActivity extends WebViewActivity implements LocalizedLabels {

    /**
     * Created when the field is initialised, so createWebViewClient returns this same instance on
     * every call until onDestroy sets it to null.
     */
    WebViewClient webViewClient = new AboutWebViewClient(this);
    int urlLoadCount = 0;

    GuideAboutWebViewNavigator pictureNavigator;

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        // Both containers are looked up in the inflated layout, so the parent's setup must have
        // set the content view before this point.
        RelativeLayout picturePreviousRl = (RelativeLayout) findViewById(R.id.previousPictureRL);
        RelativeLayout pictureNextRl = (RelativeLayout) findViewById(R.id.nextPictureRL);

        pictureNavigator = new GuideAboutWebViewNavigator(this, picturePreviousRl, pictureNextRl);

        // Posted only after pictureNavigator exists, so code run for message 95 can use it.
        sendHandlerMessage(95);
    }

    @Override
    protected void onDestroy() {
        // Both references are dropped before the parent's teardown runs.
        pictureNavigator = null;
        if (null != webViewClient) {
            webViewClient = null;
        }
        super.onDestroy();
    }

    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        return webViewClient;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.guide_about_web_view_activity;
    }

    @Override
    public final String getCurrentSubjectKey() {
        // For an app named "Quito", this yields
        // "KY_CURRENT_SUBJECT_com.velbevik.view.GuideAboutWebViewActivity_Quito".
        return "KY_CURRENT_SUBJECT_" + getClass().getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getSubtitle() {
        return "KY_MAP_MODE_" + getClass().getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getCategory() {
        return "id_poi_key_of_br_" + getClass().getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getPositionKey() {
        return "CURRENT_POSITION_POI_" + getClass().getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName();
    }

    @Override
    public final String getHint() {
        return "KY_HAS_VIEW_PAGER_" + getClass().getName() + "_" + com.velbevik.util.AppConfig.getInstance(getApplicationContext()).getAppName();
    }
}
