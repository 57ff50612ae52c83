/*
 * An EditText whose three constructors each finish by setting the typeface from
 * FontManager.getKsrTypeface, so text typed into it shows in that font.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velbevik.util.FontManager;

public class EditTextMtrip extends EditText {

    public EditTextMtrip(Context context) {
        super(context);

        applyRegularFont();
    }

    private void applyRegularFont() {
        // The layout editor preview skips the font lookup and keeps the default typeface.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsrTypeface(this.getContext()));
        }
    }

    public EditTextMtrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyRegularFont();
    }

    public EditTextMtrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyRegularFont();
    }

}
