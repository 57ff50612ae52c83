/*
 * Caches a list row's label TextView (R.id.itemBtn1) so that adapters avoid repeated findViewById
 * lookups.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

public class ItemViewHolder
{
    public final TextView label;

    public ItemViewHolder(final View inflated)
    {
        super();
        label = (TextView) inflated.findViewById(R.id.itemBtn1);
    }
}
