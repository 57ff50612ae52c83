package com.velbevik.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the URL of a link appended to a text (see StringUtils.fillLinks) in the browser.
 */
final class LinkClickListener implements View.OnClickListener {

    private final String url;
    private final Activity activity;
    private final String label;

    LinkClickListener(final String url, final Activity activity, final String label) {
        this.url = url;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onClick(final View view) {
        // A missing or empty URL, or an activity that is already finishing, makes the click do
        // nothing instead of starting a browser from a closing screen.
        if (url == null || url.length() == 0 || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MtripUtils.ensureHttpPrefix(url))));
        } catch (final ActivityNotFoundException e) {
            // no browser: the link stays inactive
        }
    }
}
