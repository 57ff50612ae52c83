/*
 * First step of opening a coupon subject. It asks the DAO off the main thread whether itemId has
 * several categories. On the main thread it then shows CategoryFilterFragment or starts a
 * CouponOpenTask for the same id. Message 95 is sent before the query, and showErrorDialog is
 * called afterwards unless the activity is gone.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.view.AbstractMtripActivity;

/**
 * Decides how a coupon subject opens: a filter dialog when it has several categories, else the
 * coupon lookup task.
 */
final class CouponCategoryCheckTask extends AsyncTask<Void, Void, Boolean> {
	final int itemId;
	final GuideActivityFragment fragment;

	CouponCategoryCheckTask(GuideActivityFragment fragment, int i) {
		super();
		this.fragment = fragment;
		itemId = i;
	}

	@Override
	protected final Boolean doInBackground(Void avoid[]) {
		return checkExists();
	}

	@Override
	protected final void onPostExecute(Boolean bool) {
		super.onPostExecute(bool);
		if (fragment.isActivityGone())
			return;
		fragment.showErrorDialog();
		// checkExists maps a failure to false, so unboxing here only needs the DAO itself to
		// return a non-null Boolean.
		if (bool.booleanValue())
			CategoryFilterFragment.newInstance(itemId).show(fragment.getActivity().getSupportFragmentManager(), "fragment_edit_name2");
		else
			(new CouponOpenTask(fragment, itemId)).execute(new Void[0]);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		((AbstractMtripActivity) fragment.getActivity()).sendHandlerMessage(95);
	}

	private Boolean checkExists() {
		Boolean exists;
		try {
			exists = fragment.getPrimaryDao().hasMultipleCategories(itemId);
		} catch (Exception exception) {
			// A failed check counts as false and falls through to the direct coupon path.
			exists = false;
		}
		return exists;
	}
}
