/*
 * Holds one guide row's title, photo and add toggle, plus the guide's file name, which is set
 * during binding.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

final class GuideVoyageSelectionViewHolder {

	public final TextView titleView;

	public final ImageView photoView;

	ToggleButton checkBox;

	public String id;

	final GuideVoyageSelectionActivity activity;

	public GuideVoyageSelectionViewHolder(GuideVoyageSelectionActivity activity, View view) {
		super();
		this.activity = activity;
		titleView = (TextView) view.findViewById(R.id.titleNameTV);
		photoView = (ImageView) view.findViewById(R.id.photoIV);
		// Sizes the photo to a third of the stored screen height before layout; for example, 1920
		// pixels gives 640.
		photoView.getLayoutParams().height = AppPreferences.getInstance(view.getContext()).screenHeight / 3;
		checkBox = (ToggleButton) view.findViewById(R.id.addGuideBtn);
	}

}
