/*
 * Caches the icon and title text views of a navigation list row, for reuse when the row is
 * recycled.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class NavigationItemHolder
{
    public TextView icon;
    public TextView title;



    public NavigationItemHolder(final View root)
    {
        icon = (TextView) root.findViewById(R.id.iconITV);
        title = (TextView) root.findViewById(R.id.itemBtn1);
    }
}
