/*
 * Add/remove button that replaces its padding setup with a state look: the inherited added flag
 * chooses between the main-color and white backgrounds and between the white and green text color
 * lists.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.quito.guide.R;

public class IconWalkButton extends AddRemoveButtonTextView {

    public IconWalkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IconWalkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconWalkButton(Context context) {
        super(context);
    }

    @Override
    public final void initPadding() {
        if (!isInEditMode()) {
            setBackgroundResource(added ? R.color.TGMainColor : R.color.white);
            setTextColor(added ? getResources().getColorStateList(
                    R.drawable._txt_icon_white_color) : getResources().getColorStateList(
                    R.drawable._txt_icon_green_color));
        }
    }

    /**
     * Left empty, so calls to applyPadding on this button change nothing.
     */
    @Override
    public final void applyPadding() {

    }
}
