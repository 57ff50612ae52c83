/*
 * Holds a street row's name view and the row's id, which the cursor adapter fills while binding.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class StreetRowViewHolder {

	public final TextView nameView;
	
	protected Integer poiId; 
	
	public StreetRowViewHolder(View view) {
		super();
		nameView = (TextView) view.findViewById(R.id.poiNameTV);
	}

}
