package com.velbevik.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

import java.io.File;
import java.util.LinkedList;

public class GuideHotelActivity extends AbstractMtripActivity {
    private TextView titleView;
    protected WebView webView;
    private LinearLayout webContainer;
    /**
     * Ids of shown articles, starting with -1 for the first one; linked ids are appended as they
     * are opened.
     */
    LinkedList<Integer> history = new LinkedList<Integer>();
    View toolbarView;
    View navigationBar;

    /**
     * With history [-1, 5, 9], back removes 9 and reloads article 5. With [-1, 5] it removes 5,
     * finds -1 and falls through. With an empty list it finishes at once.
     */
    @Override
    protected final void handleBack() {
        if (history.isEmpty()) {
            finish();
        } else {
            history.removeLast();
            int articleId = -1;
            if (history.isEmpty()) {
                articleId = -1;
            } else {
                articleId = history.getLast();
            }
            if (articleId > 0) {
                if (articleId == -1) {
                    toolbarView.setVisibility(View.VISIBLE);
                    navigationBar.setVisibility(View.GONE);
                } else {
                    navigationBar.setVisibility(View.VISIBLE);
                    toolbarView.setVisibility(View.GONE);
                }
                String res[] = getTripDao().getArticle(
                        articleId);
                showContent(res);
                return;
            }
        }
        // No earlier article in the history: go back in the web view or leave
        if (webView.isFocused() && webView.canGoBack()) {
            webView.goBack();
        } else {
            // When "is_load_web_view_key" is set, the file at the "url_web_view_key" path is
            // deleted before leaving.
            Intent intent2 = getIntent();
            if (intent2 != null) {
                String pUrl = intent2
                        .getStringExtra("url_web_view_key");
                if (intent2.getBooleanExtra(
                        "is_load_web_view_key", false)) {
                    new File(pUrl).delete();
                }
            }
            finish();
        }
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.guide_hotel_activity);
        navigationBar = findViewById(R.id.topNavigationBarLL);

        titleView = (TextView) findViewById(R.id.titleTV);
        Intent extras = getIntent();
        int articleId = -1;
        // Seeds the history with the -1 entry that stands for the first article.
        history.addLast(articleId);
        navigationBar.setVisibility(View.GONE);

        // -18 is the default when no colour is passed; only another value is used as the
        // background colour.
        final int kwViewGkg = extras.getIntExtra("KW_VIEW_BKG", -18);
        String title = extras.getStringExtra("title_key");
        if (title != null) {
            TextView titleView = (TextView) findViewById(R.id.titleTV);
            titleView.setText(title);
        }
        // Created in code and added to the webviewLL container only after the first article has
        // been loaded into it.
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url != null && url.endsWith(".pdf")) {
                        GuideLauncher.openPdf(GuideHotelActivity.this, url);
                        return true;
                    } else if (url.startsWith("articles://")) {
                        Integer articleId = Integer.valueOf(url.substring(
                                "articles://".length(), url.length()))
                                .intValue();
                        if (articleId > 0) {
                            toolbarView.setVisibility(View.GONE);
                            navigationBar.setVisibility(View.VISIBLE);
                            history.addLast(articleId);
                            String res[] = getTripDao().getArticle(
                                    articleId);
                            showContent(res);
                            return true;
                        }
                    } else {
                        if (url != null && url.contains("mailto")) {
                            Intent i = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(i);
                        } else {
                            Navigator.getInstance().startInternalWebView(
                                    GuideHotelActivity.this, false, "", url);
                        }
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        // -1 loads the first article, which matches the seed entry in history.
        String res[] = getTripDao().getArticle(articleId);
        showContent(res);
        webContainer = (LinearLayout) findViewById(R.id.webviewLL);
        if (kwViewGkg != -18) {
            webContainer.setBackgroundColor(kwViewGkg);
            webView.setBackgroundColor(kwViewGkg);
        } else {
            webView.setBackgroundColor(Color.WHITE);
            webView.setBackgroundResource(0);
        }
        webContainer.addView(webView);

        ToolBarFragment fragment = (ToolBarFragment) super
                .getSupportFragmentManager().findFragmentById(
                        R.id.toolbarFragment);
        fragment.selectTab(R.id.shareRL);

        // Found after the WebView client is set up; the client and handleBack use it only later,
        // on link taps and back presses.
        toolbarView = findViewById(R.id.toolbarFragment);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (webContainer != null) {
            webContainer.removeAllViews();
            webContainer = null;
        }
        // Removes this extra from the launching intent as the screen closes.
        getIntent().removeExtra("data_web_view_key");
        toolbarView = null;
        if (history != null) {
            history.clear();
            history = null;
        }
        titleView = null;

        super.onDestroy();
    }

    protected final void showContent(String[] res) {
        if (res != null) {
            res[1] = MtripUtils.cloneHtml(getApplicationContext(), res[1],
                    getTripDao().getCoverCopyrightOwner(), this, true);
            // An article that was not found (null res) leaves the title and page as they are.
            titleView.setText(res[0]);
            webView.loadDataWithBaseURL(null, res[1], "text/html", "utf-8", null);
        }
    }

}
