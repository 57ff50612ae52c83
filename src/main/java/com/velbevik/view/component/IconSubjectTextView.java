/*
 * Icon text view that swaps in the subject typeface from FontManager; the IconTextView
 * constructors call applyTypeface, so this override takes effect during construction, and edit
 * mode skips the font lookup.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class IconSubjectTextView extends IconTextView {

    @Override
    protected final void applyTypeface() {
        if (!isInEditMode())
            setTypeface(FontManager.getMtripSubjectsTypeface(getContext().getApplicationContext()));
    }

    public IconSubjectTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconSubjectTextView(Context context) {
        super(context);
    }

    public IconSubjectTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
