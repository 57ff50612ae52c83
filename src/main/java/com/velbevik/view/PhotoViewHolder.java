/*
 * Caches a photo item's ImageView and the cursor position last bound to it.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;

import com.quito.guide.R;

final class PhotoViewHolder {
	public ImageView photoView;
	public int position;

	public PhotoViewHolder(View v) {
		this.photoView = (ImageView) v.findViewById(R.id.photoIV);
	}
}
