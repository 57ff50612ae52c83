/*
 * Shows a dialog that offers to upload the user's locally stored trip contributions. onCreate
 * records when the dialog was shown, and the view shows how many suggestions are waiting. "No"
 * only dismisses. "Yes" dismisses, then, if a network is available, runs an AsyncTask that uploads
 * everything for each city SKU between a loading indicator shown and hidden with id 93. The
 * activity is held in a local before dismiss, so the task keeps using it after the dialog is gone.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.data.cache.DataSyncer;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

public class ShareDialogFragment extends BaseDialogFragment {

	private AppPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = AppPreferences.getInstance(getActivity().getApplicationContext());
		// Stores the display time in epoch milliseconds under this key each time the dialog is
		// created.
		preferences.putLong("KY_LAST_SHARE_POP_UP_DISPLAY", System.currentTimeMillis());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.alert_share_mtrip_guide_activity, container);

		final TextView itemToBeSharedTV = (TextView) rootView.findViewById(R.id.itemToBeShareTV);
		// Assumes the host is an AbstractMtripActivity; a count of 3 is shown as the text "3".
		int nb = ((AbstractMtripActivity) getActivity()).getTripDao().countSuggestions();
		itemToBeSharedTV.setText("" + nb);

		rootView.findViewById(R.id.noBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		rootView.findViewById(R.id.yesBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
				dismiss();
				// Without a network, only a toast is shown and no upload task is started.
				if (StringUtils.isNetworkAvailable(activity.getApplicationContext())) {
					AsyncTask<Void, Void, Integer> hlAsyncTask = new AsyncTask<Void, Void, Integer>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							activity
								.showLoading(93);
						}

						@Override
						protected Integer doInBackground(final Void... params) {
							return shareAllItems();
						}

						private Integer shareAllItems() {

							boolean isSuccess = true;
							try {
								DataSyncer syncer = new DataSyncer(activity.getApplicationContext(),
									activity.getTripDao(),
									activity.getSettingsDao());
								for (String s : activity.getTripDao().getCitySkus()) {
									// Non-short-circuit & means every upload still runs after one
									// fails. For example, if ratings fail for the first city,
									// reviews and all later cities are still uploaded, but the
									// flag stays false. Corrections and pictures take no SKU, so
									// they repeat once per city.
									isSuccess = isSuccess & syncer.uploadSuggestedPois(s);
									isSuccess = isSuccess & syncer.uploadPoiCorrections();
									isSuccess = isSuccess & syncer.uploadRatings(s);
									isSuccess = isSuccess & syncer.uploadReviews(s);
									isSuccess = isSuccess & syncer.uploadCorrectionPictures();
								}
								// With no city SKUs, the loop never runs and the result is 1.
								if (isSuccess) {
									return 1;
								}
							} catch (Exception e) {
							}

							// Any false upload or any thrown exception ends here as -1.
							return -1;
						}

						@Override
						protected void onPostExecute(final Integer result) {
							// UI work is skipped once the activity is finishing; the indicator id
							// matches the 93 used in onPreExecute.
							if (!activity.isFinishing()) {
								activity.hideLoading(93);
								// Only success shows a toast; a result of -1 shows nothing.
								if (result == 1) {
									MtripUtils.showShortToast(activity, R.string.All_your_items_has_been_shared);
								}
								super.onPostExecute(result);
							}
						}
					};
					hlAsyncTask.execute();

				} else {
					MtripUtils.showShortToast(getActivity(), R.string.No_network_is_detected);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		preferences = null;
	}
}
