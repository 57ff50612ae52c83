/*
 * A clickable text span that passes each tap on to the click listener it was given and draws its
 * text underlined in a fixed colour.
 */
package com.velbevik.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class LinkSpan extends ClickableSpan {
    private View.OnClickListener listener;
    private int linkColor;

    public LinkSpan(final View.OnClickListener listener, final int linkColor) {
        this.listener = listener;
        this.linkColor = linkColor;
    }

    @Override
    public final void onClick(final View tv) {
        listener.onClick(tv);
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        // Runs on each redraw and replaces the paint's default link colour with the colour given
        // at construction.
        ds.setColor(linkColor);
        ds.setUnderlineText(true); // set to false to remove underline
    }
}
