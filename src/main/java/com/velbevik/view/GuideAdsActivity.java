/*
 * Shows a full-screen ad. AdLoadTask fills the ad image through the activity's ImageLoader, with
 * the placeholder hidden first. The close label uses the FontManager typeface, and its listener
 * calls closeAd. closeAd either finishes this screen or opens the guide, depending on the launch
 * intent. The key getters follow the prefix, class name and app name pattern used by the other
 * guide screens.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.FontManager;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

public class GuideAdsActivity extends AbstractMtripActivity implements LocalizedLabels {

    @Override
    protected final void handleBack() {
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_ads_activity);

        final ImageLoader uiComponent = getUiComponent();
        final ImageView pictureAttractionDescription = (ImageView) findViewById(R.id.pictureAttractionDescription);

        // Hidden before the load task starts, so no placeholder shows while the ad image loads.
        uiComponent.setPlaceholderVisibility(View.GONE);

        new AdLoadTask(this, uiComponent, pictureAttractionDescription).execute();

        TextView close = (TextView) findViewById(R.id.closePub);

        close.setTypeface(FontManager.getMtripTypeface(getApplicationContext()));

        close.setOnClickListener(new AdCloseClickListener(this));
    }

    public final void closeAd() {
        // Stops a second close, such as a repeated tap, from acting on a screen that is already
        // finishing.
        if (isFinishing()) {
            return;
        }

        // The extra defaults to false, so without it the guide screen is started rather than just
        // finishing.
        if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
            finish();
        } else {
            Navigator.getInstance().startGuide(this);
        }
    }

    @Override
    public final String getCurrentSubjectKey() {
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
