/*
 * Builds a titleless dialog with a transparent window background that closes on back or on an
 * outside touch, and gives subclasses the hosting activity's DAOs and a liveness check. The DAO
 * getters cast getActivity() to AbstractMtripActivity, so they need the fragment attached to such
 * an activity.
 */
package com.velbevik.view.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
import com.velbevik.view.AbstractMtripActivity;

public class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCancelable(true);
		// The window feature has to be requested before any content is set, and
		// super.onCreateDialog has not set content yet.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public final TripDao getPrimaryDao() {
		return ((AbstractMtripActivity) getActivity())
				.getTripDao();
	}

	public final VoyageDao getSecondaryDao() {
		return ((AbstractMtripActivity) getActivity())
				.getMainDao();
	}

	public final boolean isActivityGone() {
		return getActivity() == null || getActivity().isFinishing();
	}
}
