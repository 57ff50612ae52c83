/*
 * Button that carries a public string tag and a checked flag, both reset to empty and false by the
 * two constructors.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ItemPopUpButton extends Button {
    /**
     * Separate from View's getTag and setTag; those neither read nor write this field.
     */
    public String tag;
    public boolean checked;

    public ItemPopUpButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        reset();
    }

    public ItemPopUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        reset();
    }

    private void reset() {

        tag = "";
        checked = false;
    }

}
