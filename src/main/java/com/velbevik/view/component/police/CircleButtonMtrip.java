/*
 * A SquareTextView that sets the typeface from FontManager.getKsbTypeface once its superclass
 * constructor has run, whichever of the three constructors is used.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;
import com.velbevik.view.component.SquareTextView;

public class CircleButtonMtrip extends SquareTextView {

    public CircleButtonMtrip(Context context) {
        super(context);

        applyMtripFont();
    }

    private void applyMtripFont() {
        // Skipped in the layout editor preview, where isInEditMode() is true, so the preview keeps
        // the default typeface.
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsbTypeface(this.getContext()));
        }
    }

    public CircleButtonMtrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyMtripFont();
    }

    public CircleButtonMtrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyMtripFont();
    }

}
