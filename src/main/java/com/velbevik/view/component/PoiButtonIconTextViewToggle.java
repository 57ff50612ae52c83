/*
 * Toggle preset with validation and cancel backgrounds and white or dark grey text, which shows a
 * flat pressed-color background whenever it is disabled.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.quito.guide.R;

import java.util.Locale;

public class PoiButtonIconTextViewToggle extends IconTextViewToggle {

    public PoiButtonIconTextViewToggle(Context context) {
        super(context);
    }


    public PoiButtonIconTextViewToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Runs from the IconTextViewToggle constructors after the layout has been inflated, so the
     * presets are in place before any updateSelection.
     */
    @Override
    protected final void initViews(final Context context) {
        super.initViews(context);

        if (!isInEditMode()) {
            setValidationBackground();

            setCancelBackground();
            setSelectedTextColor(getResources().getColor(R.color.white));
            setUnselectedTextColor(getResources().getColor(R.color.darkGreyColor));
        }
    }


    @Override
    public final void updateSelection(final boolean select) {

        super.updateSelection(select);

        if (!isEnabled()) {

            // Clearing the resource first and then setting a color, both on the inner button,
            // replaces the selection background that super.updateSelection has just set.
            setBackgroundResource(0);

            setBackgroundColor(getResources().getColor(R.color.MainBackGroundcolor_pressed));

        }

    }

    @Override
    public final void setTexts(final String instruction, final String selected, final String unselected) {

        super.setTexts(instruction.toUpperCase(Locale.getDefault()), selected, unselected);
    }


    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        if (enabled) {

            // Follows the same both-set rule as updateSelection and uses the last selected state.
            if ((selectedBackground != -1) & (unselectedBackground != -1))
                setBackgroundResource(selected ? selectedBackground : unselectedBackground);

        } else {

            setBackgroundResource(0);
            setBackgroundColor(getResources().getColor(R.color.MainBackGroundcolor_pressed));
        }
    }

}
