/*
 * Looks up a row's title and subtitle TextViews once so reused rows skip findViewById; every row
 * layout the adapter inflates needs both ids, or the matching field is null.
 */
package com.velbevik.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

public final class ItemViewHolder {

	public TextView title;

	public TextView subtitle;

	public ItemViewHolder(final View row) {
		title = (TextView) row.findViewById(R.id.iconITV);
		subtitle = (TextView) row.findViewById(R.id.itemBtn1);
	}
}
