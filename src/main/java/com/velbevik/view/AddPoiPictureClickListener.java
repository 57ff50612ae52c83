/*
 * Click listener for the place picture in AddAPoiEditActivity. It checks
 * StringUtils.isNetworkAvailable only after isConnectedOrPrompt has returned true. The image
 * picker branch is therefore reached only when that first check passes while isNetworkAvailable
 * reports no network.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.util.StringUtils;

final class AddPoiPictureClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		// Nothing happens unless a connection is present or the user is prompted. When online, the
		// picture-change flow opens with -12; otherwise the local image picker is used.
		if(activity.isConnectedOrPrompt())
			if(StringUtils.isNetworkAvailable(activity.getApplicationContext()))
				Navigator.getInstance().startChangePoiPicture(activity, -12);
			else
				Navigator.getInstance().pickImage(activity);
	}

	AddPoiPictureClickListener(AddAPoiEditActivity activity)
	{
		super();
		this.activity = activity;
	}

	final AddAPoiEditActivity activity;
}
