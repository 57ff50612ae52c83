/*
 * Deletes the place being edited in AddAPoiEditActivity from the trip database, then finishes the
 * activity with RESULT_OK and the action "ACTION_DELETE". If settingsDao reports the place's
 * iconUrl as existing, the delete first waits for isConnectedOrPrompt and also removes the
 * thumbnail pair. Otherwise it proceeds at once.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class DeletePoiClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		// A place whose picture is stored locally is only removed after the connectivity check
		// passes, because its picture has to be removed as well.
		if(activity.settingsDao.exists(activity.editedPlace.iconUrl))
		{
			if(activity.isConnectedOrPrompt())
			{
				// The attraction is removed before its thumbnails. setResult comes before finish
				// so that the result is delivered to the caller.
				activity.tripDatabase.removeAttraction(activity.editedPlace);
				activity.settingsDao.deleteThumbnailPair(activity.editedPlace.iconUrl);
				Intent intent = new Intent();
				// The ACTION_DELETE action lets the caller tell a deletion apart from a save,
				// since both return RESULT_OK.
				intent.setAction("ACTION_DELETE");
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		} else
		{
			// This branch skips both the connectivity check and the thumbnail removal.
			activity.tripDatabase.removeAttraction(activity.editedPlace);
			Intent intent = new Intent();
			intent.setAction("ACTION_DELETE");
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	DeletePoiClickListener(AddAPoiEditActivity activity)
	{
		super();
		this.activity = activity;
	}

	final AddAPoiEditActivity activity;
}
