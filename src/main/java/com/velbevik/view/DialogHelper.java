/*
 * Confirmation dialog opened through showSessionDialog. OK clears the stored map views and modes
 * for indexes 0 and 2, resets trip usage and clears the route store. It then reports
 * onPhotoSelected to a PhotoActionListener, trying the parent fragment first and then the
 * activity. Cancel only reports onPhotoDeleted. Both buttons dismiss the dialog, even when no
 * listener is found.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.velbevik.dao.RouteDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.fragment.PhotoActionListener;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.quito.guide.R;

public final class DialogHelper extends PopupDialogFragment
{
	public static DialogHelper showSessionDialog(FragmentManager fragmentManager)
	{
		// Removing any fragment already tagged "loading" before showing under the same tag leaves
		// only one such dialog.
		removeFragmentByTag(fragmentManager, "loading");
		String tag = "loading";
		DialogHelper dialog = new DialogHelper();
		dialog.setStyle(STYLE_NO_TITLE, 0);

		Bundle args = new Bundle();
		// This int is handed back as the first argument of both listener callbacks. "KY_DATA" is
		// never put into these arguments, so getString returns null for dialogs built here.
		args.putInt("facebook-session", 1047);
		dialog.setArguments(args);
		dialog.show(fragmentManager, tag);
		return dialog;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.alert_dialog_mtrip, container);

		view.findViewById(R.id.okBtn).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Context context = getActivity().getApplicationContext();
				AppPreferences.clearMapView(0, context);
				AppPreferences.clearMapView(2, context);
				// Both views are cleared first, and then both modes are set to -1.
				AppPreferences.setMapMode(2, -1, context);
				AppPreferences.setMapMode(0, -1, context);

				getPrimaryDao().resetTripUsage();
				RouteDao routeDao = new RouteDao(context);
				routeDao.clearAll();
				// A RouteDao is opened for each click and closed right after clearAll.
				routeDao.close();

				// A parent fragment that implements the listener takes precedence over the
				// activity.
				if (getParentFragment() instanceof PhotoActionListener)
				{
					((PhotoActionListener) getParentFragment()).onPhotoSelected(getArguments().getInt("facebook-session"), getArguments()
									.getString("KY_DATA"));
				}
				else if (getActivity() instanceof PhotoActionListener)
				{
					((PhotoActionListener) getActivity()).onPhotoSelected(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				}

				DialogHelper.this.dismiss();
			}
		});

		view.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getParentFragment() instanceof PhotoActionListener)
				{
					((PhotoActionListener) getParentFragment()).onPhotoDeleted(getArguments().getInt("facebook-session"), getArguments()
									.getString("KY_DATA"));
				}
				else if (getActivity() instanceof PhotoActionListener)
				{
					((PhotoActionListener) getActivity()).onPhotoDeleted(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				}

				DialogHelper.this.dismiss();
			}
		});

		return view;
	}
}
