/*
 * Delivers broadcast Intents carried in Message.obj to a GuideVoyageActivity and reacts to their
 * integer "mode" extra: most known modes re-enable the upload button, and some also show an alert
 * or dialog. Every delivered intent is then passed to the activity's handleBroadcast. A message
 * that arrives after the activity is gone, or while it is finishing, is dropped. Any exception
 * thrown during dispatch is swallowed.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbevik.Navigator;
import com.quito.guide.R;

import java.lang.ref.WeakReference;

/**
 * Specialized handler for GuideVoyageActivity processing.
 * 
 *
 */
final class ActivityMessageHandler extends Handler {
	/**
	 * Weak so that queued messages do not keep the activity alive; get() returns null once it has
	 * been collected.
	 */
	private final WeakReference<GuideVoyageActivity> activityRef;

    public ActivityMessageHandler(GuideVoyageActivity activity) {
        this.activityRef = new WeakReference<GuideVoyageActivity>(activity);
    }

	@Override
	public final void handleMessage(Message msg) {
        GuideVoyageActivity activity = this.activityRef.get();

		try {
            if (activity != null) {
				// msg.obj is cast to Intent; a null or non-Intent obj throws, and the catch below
				// absorbs that.
				Intent intent = (Intent) msg.obj;

                if (!activity.isFinishing()) {
					// A missing "mode" extra gives -1, which goes to default, so the intent
					// reaches only handleBroadcast.
					int mode = intent.getIntExtra("mode", -1);

					switch (mode) {
						// The button may be null, hence the check; the alert's message is filled
						// from the intent's string extra and a support contact.
						case 121:
							if (activity.uploadButton != null) {
								activity.uploadButton
										.setEnabled(true);
							}
                            // Display message and inform user
							Navigator
									.getInstance()
									.showValidationAlert(
											activity,
											activity.getString(R.string.try_again),
											activity.getString(R.string.Contact_us),
											activity.getString(
													R.string.There_was_an_error_while_downloading_the_STRING___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING,
                                                    intent.getStringExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER"),
                                                    "support@guide-help.example"),
                                    2110);

							break;

						case 126:
							if (activity.uploadButton != null) {
								activity.uploadButton
										.setEnabled(true);
							}

							break;

						case 130:
							if (activity.uploadButton != null) {
								activity.uploadButton
										.setEnabled(true);
							}
                            activity.showRetryDialog(intent.getStringExtra("BRODCAST_INFO_INTENT"));

                            break;

                        case 131:
                            if (activity.uploadButton != null) {
								activity.uploadButton
										.setEnabled(true);
							}

                            activity.showDownloadError();

                            break;

                        case 133:

                            // Unlike the other cases, this one leaves the upload button as it is;
                            // the dialog text joins two strings with a newline.
                            Navigator.getInstance().showSimpleDialog(
                                    activity.getSupportFragmentManager(),
											activity.getString(R.string.OK),
                                    activity.getString(R.string.You_have_reached_the_maximum_number_of_destination_data_downloads) + "\n"
                                            + activity.getString(R.string.Please_contact_your_agency),
                                    R.string.You_have_reached_the_maximum_number_of_destination_data_downloads
                            );

                            break;

                        case 127:
                            // Here "BRODCAST_INFO_INTENT" is read as a Bundle, whereas case 130
                            // reads the same key as a String; tracking runs only when the bundle
                            // exists, and both flags default to false.
                            Bundle bundle = intent.getBundleExtra("BRODCAST_INFO_INTENT");

                            if (bundle != null) {
                                activity.trackDownload(bundle.getBoolean("GINGERBREAD", false),
                                        bundle.getBoolean("ICS", false), intent.getStringExtra("file_name_key"));
                            }

							break;

                        default:
							break;
					}

                    // Runs after the switch for every mode, unknown ones included, once the
                    // mode-specific UI has been updated.
                    activity.handleBroadcast(intent);
				}
			}
		} catch (Exception e) {
			// Ignored
		}
	}
}
