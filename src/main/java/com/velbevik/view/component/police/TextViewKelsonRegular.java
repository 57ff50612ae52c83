/*
 * A TextView that sets the typeface from FontManager.getKsrTypeface at the end of each constructor
 * through applyRegularFont. That method is public and not final, so TextViewKelsonBold can
 * override it with another font.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;

public class TextViewKelsonRegular extends TextView {

    public TextViewKelsonRegular(Context context) {
        super(context);

        applyRegularFont();
    }

    public void applyRegularFont() {
        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsrTypeface(this.getContext()));
        }
    }

    public TextViewKelsonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyRegularFont();
    }

    public TextViewKelsonRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyRegularFont();
    }
}
