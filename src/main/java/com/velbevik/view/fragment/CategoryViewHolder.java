/*
 * Caches the title view of a category row and sets its text color once, when the holder is
 * created.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class CategoryViewHolder {
	public final TextView titleView;
	
	public CategoryViewHolder(final View view) {
		this.titleView = (TextView)view.findViewById(R.id.itemBtn1);
		this.titleView.setTextColor(view.getResources().getColor(R.color.TGDarkGreyColor));
	}
}
