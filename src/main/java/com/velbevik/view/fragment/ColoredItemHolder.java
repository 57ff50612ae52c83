/*
 * Holds the name text and toggle of one row, found once at construction; unlike CheckedItemHolder,
 * it also sets the name text to the dark grey color.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quito.guide.R;

public final class ColoredItemHolder {
   final ToggleButton checkBox;
    public TextView nameText;

    public ColoredItemHolder(View itemView) {
        nameText = (TextView) itemView.findViewById(R.id.itemBtn1);
        nameText.setTextColor(itemView.getResources().getColor(R.color.TGDarkGreyColor));
        checkBox = (ToggleButton) itemView.findViewById(R.id.checkVisiteIV);
    }
}
