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

	CouponOpenTask(GuideActivityFragment fragment, int i) {
		super();
		this.fragment = fragment;
		itemId = i;
	}

	@Override
	protected final Object[] doInBackground(Void avoid[]) {
		return loadSubjectInfo();
	}

	@Override
	protected final void onPostExecute(Object aobj[]) {
		super.onPostExecute(aobj);
		if (fragment.isActivityGone())
			return;
		fragment.showErrorDialog();
		// aobj[0] holds a count and aobj[1] the entry; a null summary from a failed load returns
		// here.
		if (aobj == null)
			return;
		if (Integer.valueOf(aobj[0].toString()).intValue() > 1) {
			Navigator.getInstance().startCouponList(fragment.getActivity(), itemId,
					Arrays.asList(new String[] { aobj[1].toString() }));
			return;
		}
		Navigator.getInstance().startCouponSingleBrowser(Arrays.asList(new String[] { aobj[1].toString() }), itemId,
				fragment.getActivity());
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}

	private Object[] loadSubjectInfo() {
		Object obj;
		try {
			obj = fragment.getPrimaryDao().getCategorySummary(itemId);
		} catch (Exception exception) {
			obj = null;
		}
		return ((Object[]) (obj));
	}
}
