/*
 * A Button that sets the typeface from FontManager.getKsbTypeface after each of its three
 * constructors. It upper-cases any text passed through the two-argument setText, using the default
 * locale.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;

import java.util.Locale;

public class ButtonKelsonBoldUpper extends Button {

    public ButtonKelsonBoldUpper(Context context) {
        super(context);

        applyBoldFont();
    }

    private void applyBoldFont() {
        // isInEditMode() is true in the layout editor preview, where the font lookup is skipped
        // and the default typeface stays.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsbTypeface(this.getContext()));
        }
    }

    public ButtonKelsonBoldUpper(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyBoldFont();
    }

    public ButtonKelsonBoldUpper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyBoldFont();
    }

    /**
     * Empty text, as judged by StringUtils.isEmpty, is stored as an empty string. Other text goes
     * through toString(), which drops any spans, and is then upper-cased, so "Save" becomes
     * "SAVE".
     */
    @Override public void setText(CharSequence text, TextView.BufferType type) {
        if (StringUtils.isEmpty(text)) {
            super.setText("", type);
        } else {
            super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
        }

    }
}
