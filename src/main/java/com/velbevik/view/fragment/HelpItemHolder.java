/*
 * Caches the title text view of a help list row, so a recycled row skips a new view lookup.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class HelpItemHolder
{
    public final TextView title;



    public HelpItemHolder(final View root)
    {
        title = (TextView) root.findViewById(R.id.itemBtn1);
    }
}
