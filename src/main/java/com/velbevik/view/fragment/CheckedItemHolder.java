/*
 * Keeps the name text and toggle of one inflated row so the adapter finds them once and reuses
 * them through the view's tag.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quito.guide.R;

public final class CheckedItemHolder {
    final ToggleButton checkBox;
    public TextView nameText;

    public CheckedItemHolder(View itemView) {
        nameText = (TextView) itemView.findViewById(R.id.itemBtn1);
        checkBox = (ToggleButton) itemView.findViewById(R.id.checkVisiteIV);
    }
}
