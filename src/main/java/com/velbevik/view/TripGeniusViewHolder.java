/*
 * Caches one category row's name label and intensity seek bar; bindView sets categoryId so the
 * seek bar listener saves under the matching preference key.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quito.guide.R;

final class TripGeniusViewHolder {
	public final TextView itemName;
	public final SeekBar intensitySeekBar;
	protected Integer categoryId;
	final TripGeniusAdapter adapter;
	
	public TripGeniusViewHolder(TripGeniusAdapter parent, View v) {
		this.adapter = parent;
		itemName = (TextView) v.findViewById(R.id.itemName);
		intensitySeekBar = (SeekBar) v.findViewById(R.id.itemSB);
	}
}
