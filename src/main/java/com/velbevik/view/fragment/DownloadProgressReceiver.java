/*
 * Broadcast receiver that reflects the state of a data download in the fragment's view. Each mode
 * code maps to one action. 121 hides the view and shows a retry-or-contact dialog tagged 2110, and
 * 122 hides it and calls onReset. 123 and 124 show progress from an int array, 125 hides the view,
 * and 130 shows an info dialog. 131 retries when a connection exists, and 133 shows the
 * download-limit message. No branch runs while the fragment's activity is gone.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

/**
 * Dispatches on the int extra "mode". Intents without it fall to default (-1) and are ignored.
 * Every exception is swallowed, so a UI failure never reaches the broadcast sender.
 */
final class DownloadProgressReceiver extends BroadcastReceiver
{
	final DownloadProgressViewFragment fragment;

	DownloadProgressReceiver(DownloadProgressViewFragment fragment)
	{
	    super();
	    this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
	    try {
			// Every branch reaches getActivity or getView, so this single check guards them all.
			if (!fragment.isActivityGone()) {
				switch (intent.getIntExtra("mode", -1)) {
				case 121:
					// getView() may be null here; the outer catch then absorbs the
					// NullPointerException.
					fragment.getView().setVisibility(View.GONE);
					// The title extra fills the first placeholder of the error message; the dialog
					// is shown on the child fragment manager with tag 2110.
					Navigator
							.getInstance()
							.showDialogWithTag(
									fragment.getChildFragmentManager(),
									fragment.getString(R.string.try_again),
									fragment.getString(R.string.Contact_us),
									fragment.getString(
											R.string.There_was_an_error_while_downloading_the_STRING___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING,
											intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),
											"support@guide.example"),
									2110,
									null);
					break;
				case 122:
					fragment.getView().setVisibility(View.GONE);
					((AbstractMtripActivity) fragment.getActivity()).onReset();
					break;
				case 123: {
					// The array holds max at [0], current at [1] and an optional speed at [2].
					int[] intArrayExtra = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
					try {
						if (!fragment.isActivityGone()
								&& fragment.progressBar != null
								&& fragment.speedText != null
								&& intArrayExtra != null
								&& fragment.infoText != null) {
							fragment.getView().setVisibility(View.VISIBLE);
							// Set Max and Progress
							fragment.progressBar.setMax(intArrayExtra[0]);
							fragment.progressBar.setSecondaryProgress(intArrayExtra[1]);
							// Calculate percentage
							int percentage = (int) (Math.max(intArrayExtra[1], Math.abs(intArrayExtra[0] / 100.0))
									/ intArrayExtra[0] * 100.0);
							// Arrays without the third element clear the speed label.
							if (intArrayExtra.length > 2 && fragment.speedText != null) {
								int speed = intArrayExtra[2];
								fragment.speedText.setText(speed + " kb/s");
							} else {
								fragment.speedText.setText("");
							}
							fragment.infoText.setText(intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE") + ": " + percentage + "%");
						}
					} catch (Exception e) {}
					break;
				}
				// Unlike 123, this sets the primary progress and touches neither text.
				case 124: {
					int[] intArrayExtra = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
					// This branch never writes speedText but still requires it. It has no inner
					// try, so an array shorter than two elements throws an exception that the
					// outer catch swallows.
					if (!fragment.isActivityGone()
							&& fragment.progressBar != null
							&& fragment.speedText != null
							&& intArrayExtra != null) {
						fragment.getView().setVisibility(View.VISIBLE);
						fragment.progressBar.setMax(intArrayExtra[0]);
						fragment.progressBar.setProgress(intArrayExtra[1]);
					}
					break;
				}
				case 125:
					fragment.getView().setVisibility(View.GONE);
					break;
				case 130:
					((AbstractMtripActivity) fragment.getActivity()).showInfoDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));
					break;
				case 131:
					// The download starts only when a connection exists; hasInternetConnection is
					// given the message to show otherwise.
					if (((AbstractMtripActivity) fragment.getActivity()).checkNetworkOrPrompt(R.string.A_connection_to_the_internet_is_required_to_download_the_complimentary_data__one_time_download_)) {
						// Same retry as the error dialog's button (tag 2110).
						fragment.onPhotoSelected(2110, null);
					}
					break;
				case 133:
					// The message joins two strings with a newline; that message's resource id is
					// also passed as the last argument.
					Navigator.getInstance().showSimpleDialog(fragment.getActivity().getSupportFragmentManager(),fragment.getString(R.string.OK),fragment.getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads)+ "\n" + fragment.getString(R.string.Please_contact_your_agency),R.string.You_have_reached_the_maximum_number_of_destination_data_downloads);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {}
		
	}
}
