package com.velbevik.view;

import android.support.v7.widget.am;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class SeparatorHolder extends am {

	TextView separatorView;

	public SeparatorHolder(View convertView) {
		super(convertView);
		separatorView =(TextView)convertView.findViewById(R.id.separatorAreaTextView);
	}
}
