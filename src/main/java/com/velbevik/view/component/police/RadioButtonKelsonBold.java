/*
 * A RadioButton that sets the typeface from FontManager.getKsbTypeface at the end of each
 * constructor. applyBoldFont is public and final, so subclasses can call it again but cannot
 * replace it.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.velbevik.util.FontManager;

public class RadioButtonKelsonBold extends RadioButton {

    public RadioButtonKelsonBold(Context context) {
        super(context);

        applyBoldFont();
    }

    public final void applyBoldFont() {
        // No font lookup in the layout editor preview.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsbTypeface(this.getContext()));
        }
    }

    public RadioButtonKelsonBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBoldFont();
    }

    public RadioButtonKelsonBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyBoldFont();
    }
}
