/*
 * A ToggleButtonKelsonBold that upper-cases text in the default locale before it reaches TextView.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.StringUtils;

import java.util.Locale;

public class ToggleButtonKelsonBoldUpper extends ToggleButtonKelsonBold {

    public ToggleButtonKelsonBoldUpper(Context context) {
        super(context);
    }

    public ToggleButtonKelsonBoldUpper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonKelsonBoldUpper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty text, per StringUtils.isEmpty, is stored as an empty string. Otherwise toString()
     * drops any spans and the result is upper-cased, so "On" becomes "ON".
     */
    @Override public void setText(CharSequence text, TextView.BufferType type) {
        if (StringUtils.isEmpty(text)) {
            super.setText("", type);
        } else {
            super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
        }

    }
}
