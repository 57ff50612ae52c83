/*
 * Shows a booking page in a web view whose client loads ordinary links inside the view and hands
 * links ending in .pdf to GuideLauncher.openPdf. initServices cancels the notification the
 * activity was opened from and wires the share button to send the page URL. It also builds a
 * previous/next navigator over two layouts and posts handler message 95. Each finished page load
 * refreshes the navigator's buttons and posts message 95 again with a delay. The getters at the
 * end build keys from a fixed prefix, the runtime class name and the app name.
 */
package com.velbevik.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velbevik.data.GuideLauncher;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppUtils;
import com.quito.guide.R;

public class GuideBookingWebViewActivity extends WebViewActivity implements LocalizedLabels {

    GuideBookingWebViewNavigator pictureNavigator;

    /**
     * Kept in a field so createWebViewClient hands back this same instance; onDestroy clears it.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the end of the URL is checked, so an address like file.pdf?x=1 is loaded in the
            // web view rather than opened as a PDF.
            if (url != null && url.endsWith(".pdf")) {
                GuideLauncher.openPdf(GuideBookingWebViewActivity.this, url);
            } else {
                view.loadUrl(url);
            }

            // Returning true means the web view never navigates by itself; both branches above
            // handle the URL.
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Skipped once the activity is finishing, so a page that completes during teardown
            // triggers no navigator update and no delayed message.
            if (!GuideBookingWebViewActivity.this.isFinishing()) {

                if (pictureNavigator != null) {

                    pictureNavigator.updateButtons(null, -1);
                }

                sendDelayedMessage(95);

            }
        }

    };

    @Override
    protected final void initServices(Bundle savedInstanceState) {

        super.initServices(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {

            // -1 is the marker for a missing extra, so only a launch that carried a notification
            // id cancels anything.
            if (intent.getIntExtra("NOTIFICATION_ID", -1) != -1) {

                //Delete notification status bar.
                NotificationManager notificationManager =
                        (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1));
            }


        }

        View shareEmailBtn = findViewById(R.id.shareEmailBtn);

        shareEmailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The URL extra is read at click time; when it is absent the task receives a
                // single space instead of null.
                new ShareTextTask(GuideBookingWebViewActivity.this).execute(AppUtils.orDefault(
                        getIntent().getStringExtra("url_web_view_key"), " "
                ));
            }
        });

        RelativeLayout previousPictureLayout =
                (RelativeLayout) findViewById(R.id.previousPictureRL);

        RelativeLayout nextPictureLayout =
                (RelativeLayout) findViewById(R.id.nextPictureRL);

        pictureNavigator =
                new GuideBookingWebViewNavigator(this, previousPictureLayout, nextPictureLayout);

        // Sent only after pictureNavigator is assigned; onPageFinished posts the same code again,
        // delayed, after each page load.
        sendHandlerMessage(95);
    }

    @Override
    protected void onDestroy() {

        pictureNavigator = null;

        if (webViewClient != null) {
            webViewClient = null;
        }

        super.onDestroy();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.guide_booking_web_view_activity;
    }

    @Override
    protected final WebViewClient createWebViewClient() {
        return webViewClient;
    }

    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    public final String getCurrentSubjectKey() {
        // Example: with app name A the key is KY_CURRENT_SUBJECT_ plus the runtime class name, an
        // underscore and A, so a subclass gets its own key; the other four getters follow this
        // pattern with their own prefixes.
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSubtitle() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        String name = getClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + AppConfig.getAppName();
    }

}
