/*
 * Finds the row's label view once for each inflated row, and also fixes its text colour. After
 * that, the adapter only changes the text on each bind.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * Caches the row's label so binding skips the lookup. The label colour is set once, when the
 * holder is created.
 */
final class SubjectCategoryViewHolder {

	public final TextView label;

	public SubjectCategoryViewHolder(final View inflated) {
		super();
		label = (TextView) inflated.findViewById(R.id.itemBtn1);
		label.setTextColor(inflated.getResources().getColor(
				R.color.TGDarkGreyColor));
	}

}
