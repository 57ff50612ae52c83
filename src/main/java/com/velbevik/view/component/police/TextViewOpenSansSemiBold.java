/*
 * A TextView that sets the typeface from FontManager.getOpenSansSemiboldTypeface after each of its
 * three constructors through a private helper.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;

public class TextViewOpenSansSemiBold extends TextView {

    public TextViewOpenSansSemiBold(Context context) {
        super(context);

        applySemiBoldFont();
    }

    private void applySemiBoldFont() {
        // The layout editor preview, where isInEditMode() is true, skips the lookup and shows the
        // default typeface.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getOpenSansSemiboldTypeface(this.getContext()));
        }
    }

    public TextViewOpenSansSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);

        applySemiBoldFont();
    }

    public TextViewOpenSansSemiBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applySemiBoldFont();
    }

}
