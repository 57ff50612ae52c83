/*
 * Caches a row's label view and gives it the dark grey text colour once, when the row view is
 * inflated.
 */
package com.velbevik.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

public final class NavigationItemHolder {
	public TextView label;

    public NavigationItemHolder(View v) {
		this.label = (TextView)v.findViewById(R.id.itemBtn1);
		final Resources r = v.getResources();
		label.setTextColor(r.getColor(R.color.TGDarkGreyColor));
	}
}
