/*
 * Caches the name, photo, share and delete views of one saved-items row, so getView does no
 * lookups on reuse. position is rewritten on each bind, so listeners created once read the row's
 * current position.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quito.guide.R;

final class SavedItemViewHolder
{
	public final TextView itemNameView;
	public int position;
	public final ImageView photoView;
	public final View deleteButton;
	public final View shareButton;

	public SavedItemViewHolder(final View rowView)
	{
		itemNameView = (TextView) rowView.findViewById(R.id.itemName);
		photoView = (ImageView) rowView.findViewById(R.id.photoIV);
		shareButton = rowView.findViewById(R.id.shareBtn);
		deleteButton = rowView.findViewById(R.id.deleteBtn);
	}
}
