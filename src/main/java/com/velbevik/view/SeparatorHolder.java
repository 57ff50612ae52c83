/*
 * Holds the text view of a section separator row, looked up once when the holder is created.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class SeparatorHolder extends RecyclerView.ViewHolder {

	TextView separatorView;

	public SeparatorHolder(View convertView) {
		super(convertView);
		separatorView =(TextView)convertView.findViewById(R.id.separatorAreaTextView);
	}
}
