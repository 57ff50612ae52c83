/*
 * A TextView that sets the typeface from FontManager.getOpenSansLightTypeface after each of its
 * three constructors, by way of one private helper.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;

public class TextViewOpenSansLight extends TextView {

    public TextViewOpenSansLight(Context context) {
        super(context);

        applyLightFont();
    }

    private void applyLightFont() {
        // isInEditMode() is true in the layout editor preview, so the lookup is skipped there.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getOpenSansLightTypeface(this.getContext()));
        }
    }

    public TextViewOpenSansLight(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyLightFont();
    }

    public TextViewOpenSansLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyLightFont();
    }
}
