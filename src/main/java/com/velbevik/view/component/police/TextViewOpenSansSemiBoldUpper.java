/*
 * A TextViewOpenSansSemiBold that upper-cases its text using the default locale, keeping the
 * inherited typeface.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.StringUtils;

import java.util.Locale;

public class TextViewOpenSansSemiBoldUpper extends TextViewOpenSansSemiBold {


    public TextViewOpenSansSemiBoldUpper(Context context) {
        super(context);
    }

    public TextViewOpenSansSemiBoldUpper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewOpenSansSemiBoldUpper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty text, per StringUtils.isEmpty, is stored as an empty string. Any other text loses its
     * spans through toString() and is upper-cased, so "Day 2" becomes "DAY 2".
     */
    @Override public void setText(CharSequence text, TextView.BufferType type) {
        if (StringUtils.isEmpty(text)) {
            super.setText("", type);
        } else {
            super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
        }

    }
}
