/*
 * Shows a list of strings for ShareItemsDetailActivity, one text view per row. It inflates
 * share_items_detail_items only when no recycled view is given, and it reuses the
 * ShareItemsDetailViewHolder stored in the view's tag.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quito.guide.R;

import java.util.ArrayList;

final class ShareItemsDetailAdapter extends ArrayAdapter<String>
{
	final ShareItemsDetailActivity activity;

	ShareItemsDetailAdapter(final ShareItemsDetailActivity activity, final ArrayList<String> objects)
	{
		super(activity.getApplicationContext(), R.layout.share_items_detail_items, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		final ShareItemsDetailViewHolder holder;

		// A new row is inflated and given a holder only when the list has no view to recycle.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.share_items_detail_items, parent, false);
			holder = new ShareItemsDetailViewHolder(rowView);
			// Storing the holder in the tag lets the else branch skip findViewById on reused rows.
			rowView.setTag(holder);
		}
		else
		{
			rowView = convertView;
			holder = (ShareItemsDetailViewHolder) rowView.getTag();
		}

		// Rebinding the text on every call overwrites what a recycled row showed before.
		holder.itemNameView.setText(getItem(position));
		return rowView;
	}
}
