/*
 * Loads one picture from a Uri off the main thread for AddAPoiEditActivity and hands the result
 * back to it. onPreExecute shows the loading indicator with id 93. doInBackground reads the first
 * Uri after a pause. onPostExecute hides the same indicator and, if the activity is still alive,
 * shows the bitmap and sets pictureAdded to match the outcome.
 */
package com.velbevik.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.util.StringUtils;

/**
 * Loads the picked image in the background, showing the progress dialog while it runs, then
 * displays it and records whether it loaded.
 */
final class PoiPictureLoadTask  
	extends AsyncTask
{

	
	protected final Object doInBackground(Object params[])
	{
		// The cast needs the caller to pass a Uri array.
		return loadBitmap((Uri[])params);
	}

	protected final void onPostExecute(Object result)
	{
		Bitmap bitmap = (Bitmap)result;
		activity.hideLoading(93);
		// The activity may have finished during the load, so its views are not touched then. The
		// dialog is dismissed either way.
		if(!activity.isFinishing())
		{
			if(bitmap != null)
			{
				activity.showPicture(bitmap);
				// SavePlaceTask checks pictureAdded before it queues the picture for upload.
				activity.pictureAdded = true;
			} else
			{
				activity.pictureAdded = false;
			}
		}
	}

	protected final void onPreExecute()
	{
		// A finishing activity gets no indicator, but hideLoading still runs later with the same
		// id.
		if(!activity.isFinishing())
			activity.showLoading(93);
	}

	private Bitmap loadBitmap(Uri uris[])
	{
		Bitmap bitmap = null;
		try
		{
			// Fixed 1.5 s pause before reading the image. Any exception, including an interrupt,
			// yields a null bitmap.
			Thread.sleep(1500L);
			// Only the first Uri is read. Any further ones are ignored.
			bitmap = StringUtils.loadBitmapFromUri(uris[0], activity.getApplicationContext());
		}
		catch(Exception exception) { }
		return bitmap;
	}

	PoiPictureLoadTask(AddAPoiEditActivity activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Activity that receives every callback. The task holds it for its whole lifetime.
	 */
	final AddAPoiEditActivity activity;
}
