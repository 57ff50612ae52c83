/*
 * Applies a loaded picture, or its absence, to AddAPoiEditActivity's addPictureView when run. It
 * changes views, so it belongs on the UI thread, and it keeps only the activity and bitmap given
 * at construction.
 */
package com.velbevik.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.quito.guide.R;

final class ShowPoiPictureRunnable
	implements Runnable
{

	public final void run()
	{
		// A null bitmap restores the "add picture" label. Otherwise the image becomes the
		// background and the label is cleared so it does not overlap the image.
		if(bitmap == null)
		{
			activity.addPictureView.setText(R.string.add_picture);
		} else
		{
			activity.addPictureView.setText("");
			activity.addPictureView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	ShowPoiPictureRunnable(AddAPoiEditActivity activity, Bitmap bitmap)
	{
    	super();
		this.activity = activity;
		this.bitmap = bitmap;
	}

	final AddAPoiEditActivity activity;
	final Bitmap bitmap;
}
