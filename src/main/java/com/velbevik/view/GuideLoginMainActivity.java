/*
 * Offers three ways to sign in: a Facebook button that requests authorization with code 309, and
 * two buttons that open the user-account screen through Navigator with mode -1 or 55. On the
 * Facebook path, prepareShareBundle logs in on a background thread and passes the status code to
 * handleAuthError. A 200 status, or an OK result from another returning activity, finishes this
 * screen with RESULT_OK. In both cases it passes back the facebook-session extra it was started
 * with.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.quito.guide.R;

public class GuideLoginMainActivity extends AbstractFacebookActivity {
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results tied to the Facebook request code 309 are skipped here; that path ends through
		// handleAuthError instead.
		if (pendingRequestCode != 309) {
			if (resultCode == RESULT_OK) {
				trackEvent("Account", "Login", "email", true);

				// Everything is ok, return
				final Intent intent = new Intent();
				// The facebook-session extra is echoed back unchanged, or -1 if the caller did not
				// supply one.
				intent.putExtra("facebook-session", getIntent().getIntExtra(
						"facebook-session", -1));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected final void handleBack() {
		finish();
	}

	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);

		setContentView(R.layout.guide_chooser_mtrip_login);
		findViewById(R.id.facebookBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				requestFacebookAuth(309);
			}
		});
		findViewById(R.id.joinMtripBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				final Navigator navigator = Navigator.getInstance();
				navigator.startUserAccount(GuideLoginMainActivity.this, -1, false);
			}
		});
		findViewById(R.id.loginToMtripBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				final Navigator navigator = Navigator.getInstance();
				navigator.startUserAccount(GuideLoginMainActivity.this, 55, false);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void prepareShareBundle(final int pendingRequestCode) {
		switch (pendingRequestCode) {
			case 309 :
		// Loading id 93 is shown before the network login and hidden in onPostExecute on the main
		// thread; any other pending code only hides it.
		showLoading(93);
				new AsyncTask() {
					@Override
					protected final Object doInBackground(final Object[] params) {
						return loginWithFacebook();
					}


					@Override
					protected final void onPostExecute(final Object result) {
						final Integer code = (Integer) result;
				hideLoading(93);
						// Both 200 and 208 are tracked as Facebook logins, but only 200 leads
						// handleAuthError to close the screen.
						if (code == 200 || code == 208) {
							trackEvent("Account", "Login", "Facebook", true);
						}
						handleAuthError(code);
					}

					private Integer loginWithFacebook() {
						try {
							return new FacebookLoginTask(getApplicationContext(), getTripDao())
									.login(getApplicationContext(),
											AbstractFacebookActivity.getAccessToken());
						} catch (final Exception e) {
							// Any exception during login becomes -1, which handleAuthError turns
							// into the generic failure dialog.
							return -1;
						}
					}
				}.execute();
				break;
				default :
						hideLoading(93);
				break;
		}
		super.prepareShareBundle(this.pendingRequestCode);
	}

	@Override
	protected final int handleAuthError(final int auth) {
		int ret = auth;
		switch (auth) {
			case 200 :
				final Intent intent = new Intent();
				intent.putExtra("facebook-session", getIntent().getIntExtra("facebook-session",
						-1));
				setResult(RESULT_OK, intent);
				finish();
				// Returns 0 once the screen is closing; every other code is returned unchanged
				// after its dialog is shown.
				ret = 0;
				break;
			case 203 :
				Navigator.showCancelDialog(this, getString(R.string.The_loggin_information_corresponds_to_an_account_but_the_password_is_incorrect)
						+ "\n\n"
						+ getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password));
				break;
			case 205 :
				Navigator.showCancelDialog(this, getString(R.string.An_account_with_the_same_email_address_already_exists)
						+ "\n\n"
						+ getString(R.string.Please_provide_another_email_address));
				break;
			default :
				Navigator.showCancelDialog(this, getString(R.string.Authentication_failed) + "\n\n"
						+ getString(R.string.Please_retry));
				break;
		}
		return ret;
	}

}
