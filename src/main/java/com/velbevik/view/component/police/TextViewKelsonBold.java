/*
 * A TextViewKelsonRegular that swaps in FontManager.getKsbTypeface by overriding applyRegularFont.
 * The superclass constructors call that method, so no constructor here needs its own call.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class TextViewKelsonBold extends TextViewKelsonRegular {

    public TextViewKelsonBold(Context context) {
        super(context);
    }

    public TextViewKelsonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewKelsonBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Final, so subclasses keep this typeface.
     */
    @Override
    public final void applyRegularFont() {
        if (!isInEditMode()) {
            this.setTypeface(FontManager.getKsbTypeface(this.getContext()));
        }
    }
}
