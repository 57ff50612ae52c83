/*
 * Shows a list of Entity items as rows built from the more_panel_list_item layout, each with a
 * symbol text and a title. A new row view gets a MorePanelRowHolder stored as its tag, and
 * recycled views reuse that holder. getView then sets both views visible and writes the entity's
 * description into the icon view and its name into the title. The row id is taken from the
 * entity's type rather than its position.
 */
package com.velbevik.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevik.model.Entity;
import com.quito.guide.R;

import java.util.ArrayList;

final class MorePanelListAdapter extends ArrayAdapter<Entity>
{
	final GuideContainerPanelListActivity activity;
	
	public MorePanelListAdapter(final GuideContainerPanelListActivity activity, final ArrayList<Entity> categories)
	{
		super(activity.getApplicationContext(), R.layout.more_panel_list_item, categories);
		this.activity = activity;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}
	
	@Override
	public long getItemId(final int position)
	{
		final Entity category = getItem(position);
		// Two entities of the same type report the same id.
		return category.type;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		MorePanelRowHolder row;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
			row = new MorePanelRowHolder(this, convertView);
			convertView.setTag(row);
		}
		else
		{
			row = (MorePanelRowHolder)convertView.getTag();
		}
		
		final Entity category = getItem(position);
		
		final TextView titleView = row.titleView;
		// Background and visibility are reset on every bind so that a recycled row never keeps
		// state from an earlier item.
		titleView.setBackgroundColor(0);
		titleView.setVisibility(View.VISIBLE);
		
		row.iconView.setVisibility(View.VISIBLE);
		
		final String symbol = category.description;
		// A null or empty description sets the icon text to "", so a recycled row never shows the
		// previous item's symbol.
		if(!TextUtils.isEmpty(symbol))
			row.iconView.setText(symbol);
		else
			row.iconView.setText("");
		
		final String name = category.name;
		// Concatenating with the empty string turns a null name into the text "null" instead of
		// passing null to setText.
		titleView.setText("" + name);
		
		return convertView;
	}
}
