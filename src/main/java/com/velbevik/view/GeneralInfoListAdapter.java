/*
 * Shows a list of Entity items as one-line title rows built from the more_panel_list_item layout,
 * with the icon hidden. A new row view gets a GeneralInfoRowHolder stored as its tag, and recycled
 * views reuse that holder. As a result, getView only has to write the entity's name into the
 * cached title view.
 */
package com.velbevik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevik.model.Entity;
import com.quito.guide.R;

import java.util.ArrayList;

final class GeneralInfoListAdapter extends ArrayAdapter<Entity>
{
	final GuideGeneralInfoListActivity activity;
	
	public GeneralInfoListAdapter(final GuideGeneralInfoListActivity activity, final ArrayList<Entity> categories)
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
	public long getItemId(int position)
	{
		final Entity category = getItem(position);
		// The row id is the entity's type field, not its position, so two entities of the same
		// type report the same id.
		return category.type;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		GeneralInfoRowHolder row;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_panel_list_item, parent, false);
			row = new GeneralInfoRowHolder(this, convertView);
			convertView.setTag(row);
		}
		else
		{
			row = (GeneralInfoRowHolder)convertView.getTag();
		}
		
		Entity category = getItem(position);
		
		final TextView titleView = row.titleView;
		// The background is cleared on every bind so that a recycled row never keeps an earlier
		// colour.
		titleView.setBackgroundColor(0);
		
		final String name = category.name;
		// Concatenating with the empty string turns a null name into the text "null" instead of
		// passing null to setText.
		titleView.setText("" + name);
		
		return convertView;
	}
}
