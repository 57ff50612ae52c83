/*
 * Intercepts every link the about page tries to open and decides where it goes. Each call bumps
 * the activity's load counter. PDF URLs, mail links and store links are handed to outside
 * handlers, and anything else, or any handoff that throws, is loaded back into the same WebView.
 * When a page finishes while the activity is still open, the picture navigator's buttons are
 * refreshed and delayed message 95 is queued on the activity.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.data.GuideLauncher;

import java.util.Locale;

/**
 * Routes links clicked in the about page: PDFs, mail and store links go to outside handlers,
 * everything else stays in the WebView.
 */
final class AboutWebViewClient extends WebViewClient {
    /**
     * Owning activity. It supplies the load counter, launches the outside intents and gives access
     * to the picture navigator.
     */
    final GuideAboutWebViewActivity activity;

    AboutWebViewClient(GuideAboutWebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final android.webkit.WebView view, final java.lang.String url) {
        // Counted before routing, so handed-off links and in-view loads are both included.
        activity.urlLoadCount++;
        try {
            // The PDF check is case-sensitive, while the mailto and market checks lower-case the
            // URL first.
            if (url != null && url.endsWith(".pdf")) {
                GuideLauncher.openPdf(activity, url);
            } else if (url != null && url.toLowerCase(Locale.getDefault()).startsWith("mailto:")) {
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } else if (url != null && url.toLowerCase(Locale.getDefault()).startsWith("market://")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
        } catch (Exception e) {
            // If a handoff throws, for example because no app accepts the intent, the link opens
            // inside the WebView instead.
            view.loadUrl(url);
        }
        // Always true, so the WebView never loads a URL on its own. Every in-view load goes
        // through the explicit loadUrl calls above.
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Skips UI updates when a page finishes loading after the activity has started closing.
        if (!activity.isFinishing()) {
            if (null != activity.pictureNavigator) {
                activity.pictureNavigator.updateButtons(null, -1);
            }

            activity.sendDelayedMessage(95);
        }
    }
}
