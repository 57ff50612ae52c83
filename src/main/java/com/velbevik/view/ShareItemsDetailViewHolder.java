/*
 * Caches the item-name text view of one share detail row.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class ShareItemsDetailViewHolder
{
	public final TextView itemNameView;

	public ShareItemsDetailViewHolder(final View rowView)
	{
		itemNameView = (TextView) rowView.findViewById(R.id.itemName);
	}
}
