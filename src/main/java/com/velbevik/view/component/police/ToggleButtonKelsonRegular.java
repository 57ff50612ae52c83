/*
 * A ToggleButton that sets the typeface from FontManager.getKsrTypeface after either of its two
 * constructors. Both take an AttributeSet, so it cannot be built from a Context alone.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.velbevik.util.FontManager;

public class ToggleButtonKelsonRegular extends ToggleButton {

    private void applyRegularFont() {
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsrTypeface(this.getContext()));
        }
    }

    public ToggleButtonKelsonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyRegularFont();
    }

    public ToggleButtonKelsonRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyRegularFont();
    }

}
