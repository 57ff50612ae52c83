/*
 * Shows either an HTML string or a URL in a WebView created in code and added to the webviewLL
 * container, with every option taken from intent extras. In ad mode (show_best_app) the top bar is
 * hidden and a close button appears. After 4 seconds, or on close, the screen either finishes or
 * starts the guide, depending on KY_AUTO_CLOSE. Links to PDFs and mailto addresses leave the view,
 * and other links load inside it. Subclasses can change the layout, the client, the content
 * loading and the background colour through the protected hooks.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import java.io.File;

public class WebViewActivity extends AbstractFacebookActivity
{

    /**
     * Created in initServices and destroyed in onDestroy, where it is set to null.
     */
    protected WebView webView;
    private LinearLayout webviewContainer;


    @Override
    protected void initServices(Bundle savedInstance)
    {
        super.initServices(savedInstance);


        setContentView(getLayoutId());
        Intent intent = getIntent();
        String data = intent.getStringExtra("data_web_view_key");
        String url = intent.getStringExtra("url_web_view_key");


        boolean isBestTripAppAdActivity = false;
        isBestTripAppAdActivity = intent.getBooleanExtra("show_best_app", false);
        // 0xffffffee is both the default and the marker for "no colour given"; only a different
        // value is applied to the container and the web view.
        int viewBackgroundColour = intent.getIntExtra("KW_VIEW_BKG", 0xffffffee);
        final View closeBtnView = findViewById(R.id.closePub);
        if (isBestTripAppAdActivity) {
            // Entering ad mode resets the stored KEY_PUB_COUNT to 0.
            ListPositionStore.putInt("KEY_PUB_COUNT", 0);
            findViewById(R.id.topNavigationBarLL).setVisibility(View.GONE);

            if (closeBtnView != null) {
                closeBtnView.setVisibility(View.VISIBLE);
                closeBtnView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // With KY_AUTO_CLOSE the screen just finishes; without it the guide is
                        // started.
                        if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
                            finish();
                        } else {
                            Navigator.getInstance().startGuide((Context) WebViewActivity.this);
                        }
                    }
                });
            }
        } else {

            if (closeBtnView != null) {
                closeBtnView.setVisibility(View.GONE);
            }

        }

        String title = intent.getStringExtra("title_key");
        // When true, url is loaded directly and is also treated as a file path that handleBack
        // deletes.
        Boolean isFile = intent.getBooleanExtra("is_load_web_view_key", false);

        if (title != null) {
            ((TextView) findViewById(R.id.titleTV)).setText(title);
        }

        webView = new WebView(this);

        WebViewClient client = createWebViewClient();
        webView.setWebViewClient(client);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Loading starts before the web view is added to the layout; the container lookup and the
        // colour setup follow.
        loadContent(data, url, isFile);
        webviewContainer = (LinearLayout) findViewById(R.id.webviewLL);
        if (viewBackgroundColour != 0xffffffee) {
            webviewContainer.setBackgroundColor(viewBackgroundColour);
            webView.setBackgroundColor(viewBackgroundColour);
        } else {
            // onVisitUpdated returns -1 by default, which is opaque white as an ARGB colour int;
            // setBackgroundResource(0) then removes any background drawable.
            webView.setBackgroundColor(onVisitUpdated());
            webView.setBackgroundResource(0);
        }

        webviewContainer.addView(webView);

        if (isBestTripAppAdActivity) {
            // The handler is created on the UI thread, so the runnable runs there after 4000 ms.
            // The isFinishing check skips it if the screen is already closing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isFinishing()) {
                        if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false)) {
                            finish();
                        } else {
                            Navigator.getInstance().startGuide((Context) WebViewActivity.this);
                        }
                    }
                }
            }, 4000);

        }
    }


    @Override
    protected void onDestroy()
    {
        // The web view is destroyed before the container drops it, and the data extra is removed
        // from the intent.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (webviewContainer != null) {
            webviewContainer.removeAllViews();
            webviewContainer = null;
        }
        getIntent().removeExtra("data_web_view_key");
        super.onDestroy();
    }

    protected int getLayoutId()
    {
        return R.layout.web_view_activity;
    }

    protected WebViewClient createWebViewClient()
    {
        return new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true tells the WebView the app handled the link, as it does for PDF
                // and mailto links. An exception leaves the result false.
                boolean result = false;
                try {
                    if (url != null && url.endsWith(".pdf")) {
                        GuideLauncher.openPdf(WebViewActivity.this, url);
                        result = true;
                    } else if (url != null && url.contains("mailto")) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                        result = true;
                    } else {
                        view.loadUrl(url);//keeps the url inside the webview
                    }
                } catch (Exception ex) {

                }
                return result;
            }
        };
    }


    protected void loadContent(String data, String url, Boolean isFile)
    {

        if (!isFile && data != null) {
            data = MtripUtils.buildGuideHtml(getApplicationContext(), data, getTripDao().getCoverCopyrightOwner(), this, true);

        }

        //either a full html or a webpage
        if (isFile) {
            webView.loadUrl(url);
        } else {
            // url serves as the base, so relative links and resources in the HTML resolve against
            // it; with a null url the base defaults to about:blank.
            webView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
        }

    }


    /**
     * override to update the colour of the background of the webview
     */
    protected int onVisitUpdated()
    {
        return -1;

    }


    @Override
    protected void handleBack()
    {

        // Back first walks the web view's history while the view has focus and can go back; only
        // after that does the screen close.
        if (webView.isFocused() && webView.canGoBack()) {
            webView.goBack();

        } else {
            Intent intent = getIntent();
            if (intent != null) {
                String src = intent.getStringExtra("url_web_view_key");
                boolean isTempFile = intent.getBooleanExtra("is_load_web_view_key", false);
                // When the content came from a file, the file at the url path is deleted each time
                // the screen is left through back.
                if (isTempFile) {
                    new File(src).delete();
                }
            }
            finish();
        }
    }
}
