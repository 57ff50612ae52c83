/*
 * Compound toggle that inflates a button layout into itself and presents it as one view with a
 * selected look and an unselected look. Click listeners and background calls are forwarded to the
 * inner mainButton. updateSelection switches the background, the icon text and the text colors
 * from the stored pairs, so the pair setters must run before it for their values to show.
 * clearViews drops every child reference, after which the null-checked forwarders do nothing.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class IconTextViewToggle extends LinearLayout {

    /**
     * -1 means unset; updateSelection changes the background only when both resources are set.
     */
    protected int selectedBackground = -1;
    protected int unselectedBackground = -1;
    protected TextView instructionView;
    public boolean selected;
    private String unselectedText;
    private String selectedText;
    private View mainButton;
    private TextView iconView;
    /**
     * If this stays at -1, updateSelection applies the color 0xFFFFFFFF, which is opaque white.
     */
    private int selectedTextColor = -1;
    private int unselectedTextColor = -1;

    public IconTextViewToggle(Context context) {
        super(context);

        initViews(context);
    }


    public IconTextViewToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    protected void initViews(final Context context) {

        // In edit mode no layout is inflated, so every child reference stays null.
        if (!isInEditMode()) {

            final LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.icon_text_view_toggle, this, true);

            mainButton = findViewById(R.id.mainButton);
            // The inner button takes this view's id, so a click listener that receives the inner
            // button sees the id that was given to the toggle.
            mainButton.setId(getId());


            iconView = (TextView) findViewById(R.id.iconBtn);
            iconView.setTypeface(FontManager.getMtripTypeface(getContext().getApplicationContext()));

            instructionView = (TextView) findViewById(R.id.instructionTV);
            instructionView.setTypeface(FontManager.getKsrTypeface(getContext().getApplicationContext()));

        }
    }

    public void updateSelection(final boolean select) {
        selected = select;

        if ((selectedBackground != -1) & (unselectedBackground != -1))
            setBackgroundResource(select ? selectedBackground : unselectedBackground);

        // The icon text changes only when both texts are non-empty; otherwise the icon keeps its
        // current text.
        if (!StringUtils.isEmpty(unselectedText) && !StringUtils.isEmpty(selectedText))
            iconView.setText(select ? selectedText : unselectedText);

        // Colors are applied without a check, so -1 is applied as well, to both text views.
        final int selectedColor = this.selected ? selectedTextColor : unselectedTextColor;

        if (iconView != null)
            iconView.setTextColor(selectedColor);

        if (instructionView != null)
            instructionView.setTextColor(selectedColor);
    }


    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (mainButton != null)
            mainButton.setOnClickListener(listener);
    }

    /**
     * Background changes land on mainButton, not on this layout, so the toggle's own background is
     * left untouched.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (mainButton != null)
            mainButton.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(final int resid) {
        mainButton.setBackgroundResource(resid);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mainButton != null)
            mainButton.setBackgroundDrawable(background);
    }

    public final void setValidationBackground() {
        selectedBackground = R.drawable._dialog_button_validation_bkg;
    }

    public final void setCancelBackground() {
        unselectedBackground = R.drawable._dialog_button_cancel_bkg_no_border;
    }

    /**
     * Only the instruction shows at once; the selected and unselected texts wait for the next
     * updateSelection.
     */
    public void setTexts(final String instruction, final String selected, final String unselected) {

        if (instructionView != null)
            instructionView.setText(instruction);

        selectedText = selected;
        unselectedText = unselected;
    }


    /**
     * @param unselectedTextColor The unselectedTextColor to set
     */
    public final void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }


    /**
     * @param selectedTextColor The selectedTextColor to set
     */
    public final void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public final void clearViews() {
        mainButton = null;
        selectedText = unselectedText = null;
        iconView = null;
        instructionView = null;
    }


}
