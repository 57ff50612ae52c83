/*
 * An EditText that, after any of its three constructors, sets the typeface from
 * FontManager.getKsbTypeface rather than the getKsrTypeface used by EditTextMtrip.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velbevik.util.FontManager;

public class EditTextMtripKBold extends EditText {

    public EditTextMtripKBold(Context context) {
        super(context);

        applyBoldFont();
    }

    private void applyBoldFont() {
        // In the layout editor preview isInEditMode() is true and the default typeface is kept.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsbTypeface(this.getContext()));
        }
    }

    public EditTextMtripKBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBoldFont();
    }

    public EditTextMtripKBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyBoldFont();
    }

}
