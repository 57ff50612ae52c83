/*
 * A ToggleButton that sets the typeface from FontManager.getKsbTypeface at the end of each of its
 * three constructors.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.velbevik.util.FontManager;

public class ToggleButtonKelsonBold extends ToggleButton {

    public ToggleButtonKelsonBold(Context context) {
        super(context);

        applyBoldFont();
    }

    private void applyBoldFont() {
        // Skipped in the layout editor preview, where isInEditMode() is true, so the preview keeps
        // the default typeface.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsbTypeface(this.getContext()));
        }
    }

    public ToggleButtonKelsonBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBoldFont();
    }

    public ToggleButtonKelsonBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyBoldFont();
    }

}
