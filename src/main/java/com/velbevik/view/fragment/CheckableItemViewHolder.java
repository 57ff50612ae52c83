/*
 * Adds the row's ToggleButton (R.id.checkVisiteIV) to the label holder, so CityAreaAdapter can
 * check and hide it for each item.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.ToggleButton;

import com.quito.guide.R;

public final class CheckableItemViewHolder extends ItemViewHolder
{
    final ToggleButton checkBox;

    public CheckableItemViewHolder(final View inflated)
    {
        super(inflated);
        checkBox = (ToggleButton) inflated.findViewById(R.id.checkVisiteIV);
    }
}
