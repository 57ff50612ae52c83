package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class AddAPoiEditActivity$5
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		// The place is removed right away, before any connectivity check. If the user declines the
		// prompt, the screen stays open while the place is already deleted.
		activity.tripDatabase.removeAttraction(activity.editedPlace);
		if(activity.settingsDao.exists2(activity.editedPlace.iconUrl))
		{
			if(activity.isConnectedOrPrompt())
			{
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
			Intent intent = new Intent();
			intent.setAction("ACTION_DELETE");
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	AddAPoiEditActivity$5(AddAPoiEditActivity activity)
	{
		super();
		this.activity = activity;
	}

	final AddAPoiEditActivity activity;
}
