/*
 * Keeps the three views of a subject row, which are the icon text, the item text and the visit
 * toggle. They are found once by id in the row view, so later bindings reuse them.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quito.guide.R;

/**
 * View holder for a subject row of SubjectAdapter.
 *
 */
final class SubjectListViewHolder { 
	
	public TextView iconText;
	public TextView itemText;
	public ToggleButton visitToggle;
	
	
	public SubjectListViewHolder(final View rowView) { 
		this.iconText = (TextView) rowView.findViewById(R.id.iconITV);
		this.itemText = (TextView) rowView.findViewById(R.id.itemBtn1);
		this.visitToggle = (ToggleButton) rowView.findViewById(R.id.checkVisiteIV);   
	}
	 

}
