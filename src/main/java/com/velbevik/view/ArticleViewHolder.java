/*
 * Caches the title, duration, theme, description and photo views of an article row so binding
 * avoids repeated findViewById calls; position and label are mutable slots for the caller.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * Class used for Items of the Model
 * 
 *
 */
final class ArticleViewHolder {
	public final ImageView photoView;
	public final TextView titleView;
	public final TextView durationView;
	public final TextView themeView;
	public final TextView descriptionView;

	public int position;
    public String label;

    public ArticleViewHolder(View view) {
		titleView = (TextView) view.findViewById(R.id.titleNameTV);
		durationView = (TextView) view.findViewById(R.id.durationTV);
		themeView = (TextView) view.findViewById(R.id.themeTV);
		descriptionView = (TextView) view.findViewById(R.id.descriptionTV);
		photoView = (ImageView) view.findViewById(R.id.photoIV);
    }

}
