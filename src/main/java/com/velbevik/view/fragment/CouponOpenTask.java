/*
 * Second step of opening a coupon subject. getCategorySummary returns an Object array that
 * onPostExecute reads by position. A count above 1 starts the coupon list, and any other count
 * starts the single coupon browser. Both screens receive itemId and the entry at index 1 wrapped
 * in a one-item list.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Arrays;

/**
 * Loads the category summary for a coupon item and opens either a list or a single coupon.
 */
final class CouponOpenTask extends AsyncTask<Void, Void, Object[]> {
	final int itemId;
	final GuideActivityFragment fragment;

	CouponOpenTask(GuideActivityFragment fragment, int id) {
		super();
		this.fragment = fragment;
		itemId = id;
	}

	@Override
	protected final Object[] doInBackground(Void params[]) {
		return loadSubjectInfo();
	}

	@Override
	protected final void onPostExecute(Object summary[]) {
		super.onPostExecute(summary);
		if (fragment.isActivityGone())
			return;
		fragment.showErrorDialog();
		// summary[0] holds a count and summary[1] the entry; a null summary from a failed load returns
		// here.
		if (summary == null)
			return;
		// The count is parsed from its string form: 3 starts the list, while 1 or 0 starts the
		// single browser. A non-numeric value throws NumberFormatException.
		if (Integer.valueOf(summary[0].toString()).intValue() > 1) {
			Navigator.getInstance().startCouponList(fragment.getActivity(), itemId,
					Arrays.asList(new String[] { summary[1].toString() }));
			return;
		}
		Navigator.getInstance().startCouponSingleBrowser(Arrays.asList(new String[] { summary[1].toString() }), itemId,
				fragment.getActivity());
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}

	/**
	 * The DAO result is cast to Object[] after the try block; a failure inside the DAO call yields
	 * null.
	 */
	private Object[] loadSubjectInfo() {
		Object summary;
		try {
			summary = fragment.getPrimaryDao().getCategorySummary(itemId);
		} catch (Exception exception) {
			summary = null;
		}
		return ((Object[]) (summary));
	}
}
