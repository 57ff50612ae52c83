/*
 * Gives subclasses access to the hosting AbstractMtripActivity: loading indicators, purchase and
 * upgrade checks, location checks, screen flags, DAOs, the image loader and the settings. Apart
 * from isActivityGone and isConnected, every helper casts getActivity() directly, so it must run
 * while the fragment is attached. onCreate copies the activity's settings into the public settings
 * field for subclasses.
 */
package com.velbevik.view.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.JournalDao;
import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;

public class BaseFragment extends Fragment {
	/**
	 * Null until onCreate has run; set from the activity's getSettings().
	 */
	public AppPreferences settings;

	public final boolean applyFlag(final String key,
			final boolean defaultValue) {
		return ((AbstractMtripActivity) getActivity()).trackScreenChecked(key,
				defaultValue);
	}

	public final PictureCache getStorageDao() {
		return ((AbstractMtripActivity) getActivity())
				.getSettingsDao();
	}

	/**
	 * Passes the code to the activity's hideLoading, not to any dialog shown here.
	 */
	public final void showDialogCode(final int errorCode) {
		((AbstractMtripActivity) getActivity())
				.hideLoading(errorCode);
	}
	
	/** Every caller passes the guide's product id: this starts its purchase (an upgrade). */
	public final void showMessage(String body) {
		((AbstractMtripActivity) getActivity())
				.launchPurchaseFlow(body, true);
	}
	
	public final boolean isFeatureEnabled() {
		return ((AbstractMtripActivity) getActivity()).showUpgradeDialog();
	}
	
	/**
	 * Hands the location, DAO and prompt flag to checkLocationAtDestination unchanged and returns
	 * its answer.
	 */
	public final boolean handleLocation(Location loc, TripDao dao, boolean onlyNeverPromptMessage) {
		return ((AbstractMtripActivity) getActivity())
				.checkLocationAtDestination(loc, dao, onlyNeverPromptMessage);
	}

	/**
	 * Sends the fixed code 95 to hideLoading, which is the same as calling showDialogCode(95).
	 */
	public final void showErrorDialog() {
		((AbstractMtripActivity) getActivity()).hideLoading(95);
	}

	/**
	 * Calls the activity's showLoading, the counterpart of showDialogCode.
	 */
	public final void showStatusCode(int errorCode) {
		((AbstractMtripActivity) getActivity()).showLoading(errorCode);
	}
	
	/**
	 * Returns false instead of throwing when the fragment is detached; otherwise asks StringUtils,
	 * using the application context.
	 */
	public final boolean isConnected() {
		FragmentActivity activity = getActivity();
		if(activity == null) {
			return false;
		}
		else {
			return StringUtils.isNetworkAvailable(activity.getApplicationContext());
		}
	}

	public final ImageLoader getComponent() {
		return ((AbstractMtripActivity) getActivity()).getUiComponent();
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		settings = ((AbstractMtripActivity) getActivity()).getSettings();
	}

	/**
	 * Unlike the other helpers, this is not final, so subclasses can override it; it is true when
	 * the fragment is detached or the activity is finishing.
	 */
	public boolean isActivityGone() {
		return getActivity() == null || getActivity().isFinishing();
	}

	public final TripDao getPrimaryDao() {
		return ((AbstractMtripActivity) getActivity())
				.getTripDao();
	}

	public final VoyageDao getSecondaryDao() {
		return ((AbstractMtripActivity) getActivity())
				.getMainDao();
	}
	
	public final JournalDao getTertiaryDao() {
		return ((AbstractMtripActivity) getActivity())
				.getJournalDao();
	}
}
