/*
 * A ToggleButton that sets the typeface from FontManager.getMtripTypeface at the end of each
 * constructor, without the square measuring of ToggleIconButtonMtrip.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.velbevik.util.FontManager;

public class ToggleIconNoSquareButtonMtrip extends ToggleButton {

    public ToggleIconNoSquareButtonMtrip(Context context) {
        super(context);

        applyIconFont();
    }

    /**
     * Public and overridable, so the call in each constructor runs a subclass override before that
     * subclass's own fields are set. The font is looked up with the application context.
     */
    public void applyIconFont() {
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getMtripTypeface(this.getContext().getApplicationContext()));
        }
    }

    public ToggleIconNoSquareButtonMtrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont();
    }

    public ToggleIconNoSquareButtonMtrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyIconFont();
    }

}
