/*
 * A TextView that sets the typeface from FontManager.getOpenSansRegularTypeface once the
 * superclass constructor has run, in each of its three constructors.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;

public class TextViewOpenSansRegular extends TextView {

    public TextViewOpenSansRegular(Context context) {
        super(context);

        applyOpenSansRegularFont();
    }

    private void applyOpenSansRegularFont() {
        // Runs outside the layout editor only. The preview there keeps the default typeface
        // because isInEditMode() is true.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getOpenSansRegularTypeface(this.getContext()));
        }
    }

    public TextViewOpenSansRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyOpenSansRegularFont();
    }

    public TextViewOpenSansRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyOpenSansRegularFont();
    }
}
