/*
 * A RadioButtonKelsonBold whose text is upper-cased in the default locale on every call to the
 * two-argument setText overload.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.StringUtils;

import java.util.Locale;

public class RadioButtonKelsonBoldUpper extends RadioButtonKelsonBold {

    public RadioButtonKelsonBoldUpper(Context context) {
        super(context);
    }

    public RadioButtonKelsonBoldUpper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonKelsonBoldUpper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The superclass constructor has already applied the font, so this call sets the same
        // typeface a second time. The other two constructors rely on the superclass alone.
        applyBoldFont();
    }

    @Override public void setText(CharSequence text, TextView.BufferType type) {
        if (StringUtils.isEmpty(text)) {
            super.setText("", type);
        } else {
            super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
        }

    }
}
