/*
 * Collects a username, email, password and confirmation, checks them according to the MODE_KEY
 * extra, and then logs in through FacebookLoginTask on a background thread. The status code from
 * that login goes to handleAuthError, which shows a dialog, opens another screen, or defers to the
 * inherited handler. For code 202, and for 200 when the mode is 55, it shows a confirm dialog
 * tagged with a string resource id. onPhotoDeleted handles that same id by asking the server, in a
 * second background task, to resend the confirmation email to the address in emailField.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class GuideLoginRegisterActivity extends AbstractMtripActivity {
    /**
     * Read once from the MODE_KEY extra in initServices, defaulting to -1; it selects both the
     * field checks on submit and what a 200 status leads to in handleAuthError.
     */
    int modeKey;

	/**
	 * nameField and emailField are fields rather than locals because the click handler,
	 * handleAuthError and the resend task read them after initServices returns; onDestroy clears
	 * emailField.
	 */
	EditText nameField;
	EditText emailField;

    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    public final void onPhotoSelected(final int requestCode, final String name) {
        switch (requestCode) {
            // Request code 6 finishes with RESULT_OK and no data; other codes are ignored.
            case 6:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPhotoDeleted(final int positiveRes, final String name) {
        switch (positiveRes) {
            // Matches the id that handleAuthError passes as the last argument of
            // showConfirmDialog; the resend request is sent only if checkNetworkOrPrompt reports a
            // connection.
            case R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__:
                if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                    new AsyncTask() {
                        @Override
                        protected final Object doInBackground(final Object[] params) {
                            return resendConfirmation();
                        }

                        @Override
                        protected void onPreExecute() {
                            showLoading(93);
                        }

                        @Override
                        protected final void onPostExecute(final Object result) {
                            // Skips UI work when the activity is already finishing, so no dialog
                            // is shown on a closing screen.
                            if (!isFinishing()) {
                                hideLoading(93);
                                if (((Integer) result) == 200) {
                                    Navigator.showOkDialog(
                                            GuideLoginRegisterActivity.this,
                                            getString(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account));
                                } else {
                                    // Any status other than 200, including the -1 produced by a
                                    // thrown exception, is reported as a connection failure.
                                    showMessage(R.string.The_connection_to_the_authentication_server_failed);
                                }
                            }
                        }

                        private Integer resendConfirmation() {
                            try {
                                return new FacebookLoginTask(getApplicationContext(),
                                        getTripDao()).sendConfirmationEmail(emailField.getText().toString());
                            } catch (final Exception e) {
                                return -1;
                            }
                        }
                    }.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.guide_login_register_activity);
        final Context context = getApplicationContext();

        modeKey = getIntent().getIntExtra("MODE_KEY", -1);
        nameField = (EditText) findViewById(R.id.nameET);
        emailField = (EditText) findViewById(R.id.yourEmailET);
        final EditText passwordField = (EditText) findViewById(R.id.couponET);
        final EditText confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordET);
        final View goBackBtn = findViewById(R.id.joinMtripBtn);
        findViewById(R.id.userEmailNameLL).setVisibility(View.VISIBLE);
        emailField.setVisibility(View.VISIBLE);
        // Both fields start with the email and name stored in the saved profile, so a returning
        // user may not need to retype them.
        emailField.setText(AppPreferences.getInstance(context).getProfile(context).getEmail(context));
        nameField.setText(AppPreferences.getInstance(context).getProfile(context).getName(context));

        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                String username = nameField.getText().toString();
                final String email = emailField.getText().toString();
                // Mode 51 needs only a non-empty username, and mode 54 needs only a valid email.
                // Every other mode, including the default -1, needs a username of at least 3
                // characters and a valid email; for example "ab" is refused in the default mode
                // but accepted in mode 51.
                switch (modeKey) {
                    case 51:
                        if (username.length() <= 0) {
                            Navigator.showCancelDialog(GuideLoginRegisterActivity.this,
                                    getString(R.string.You_must_provide_a_valid_email_address_or_username));
                            return;
                        }
                        break;
                    case 54:
                        if (!StringUtils.isValidEmail(email)) {
                            showMessage(R.string.Please_enter_a_valid_email);
                            return;
                        }
                        break;
                    default:
                        if (username == null || username.length() < 3) {
                            Navigator.showCancelDialog(
                                    GuideLoginRegisterActivity.this,
                                    getString(R.string.Please_enter_a_valid_username_of_at_least_decimalValue__characters,
                                            3));
                            return;
                        }
                        if (!StringUtils.isValidEmail(email)) {
                            showMessage(R.string.Please_enter_a_valid_email);
                            return;
                        }
                        break;
                }
                final String passwordString = passwordField.getText().toString();
                final String confirmPasswordString = confirmPasswordField.getText().toString();

                // The network check comes before validatePassword, so an offline user sees the
                // connection prompt before any password message.
                if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in)) {
                    if (validatePassword(passwordString)) {
                        // The confirmation must be longer than 5 characters and equal the
                        // password: "secret" twice passes, while "abc12" twice is refused with the
                        // mismatch message even though both entries agree.
                        if (passwordString == null || confirmPasswordString == null
                                || confirmPasswordString.length() <= 5
                                || !passwordString.equals(confirmPasswordString)) {
                            showMessage(R.string.The_passwords_do_not_match);
                        } else {
                            // we have validated all the fields
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(passwordField.getWindowToken(),
                                            0);
                            new AsyncTask() {
                                @Override
                                protected final Object doInBackground(final Object[] params) {
                                    return new FacebookLoginTask(getApplicationContext(),
                                            getTripDao()).login(getApplicationContext(), email,
                                            passwordString);
                                }

                                @Override
                                protected void onPreExecute() {
                                    showLoading(93);
                                    // The button stays disabled while the request runs, which
                                    // blocks a second concurrent login; onPostExecute re-enables
                                    // it unless the activity is finishing.
                                    goBackBtn.setEnabled(false);
                                }

                                @Override
                                protected final void onPostExecute(final Object result) {
                                    if (!isFinishing()) {
                                        hideLoading(93);
                                        if (goBackBtn != null) {
                                            goBackBtn.setEnabled(true);
                                        }
                                        // The raw login status goes to handleAuthError, which
                                        // decides the follow-up for every code.
                                        handleAuthError((Integer) result);
                                    }
                                }
                            }.execute();
                        }
                    }
                }
            }
        });

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.emailField = null;
	}

	@Override
	protected final void onLinkRequested(final String email) {
		// Invalid addresses are rejected locally; a valid one reaches requestAuthentication only
		// when a connection is available.
		if (!StringUtils.isValidEmail(email)) {
			showMessage(R.string.Please_enter_a_valid_email);
		} else {
			if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
				requestAuthentication(email);
			}
		}
	}

	@Override
	protected final int handleAuthError(final int auth) {
		int ret = auth;
		switch (auth) {
			case 200 :
				// In mode 55 a successful login still ends in the confirm-account dialog instead
				// of closing, and 0 is returned; other modes defer to the inherited handler and
				// return its value.
				switch (modeKey) {
					case 55 :
						Navigator.getInstance();
						Navigator.showConfirmDialog(
								GuideLoginRegisterActivity.this, getString(R.string.OK), getString(R.string.Resend),
								getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__,
										emailField.getText().toString()),
								R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
						ret = 0;
						break;
					default : ret = super.handleAuthError(auth);
				}
				break;
			case 201 :
				// Code 201 puts the entered address into the no-matching-account message, then
				// still runs the inherited handler and returns its value.
				Navigator.showCancelDialog(
						this, getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account,
								((EditText) findViewById(R.id.yourEmailET)).getText().toString()));
				ret = super.handleAuthError(auth);
				break;
			case 202 :
				Navigator.getInstance();
				// Code 202 shows the same confirm-account dialog as mode 55 and returns 0.
				Navigator.showConfirmDialog(GuideLoginRegisterActivity.this,
						getString(R.string.OK), getString(R.string.Resend),
						getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__,
								emailField.getText().toString()),
						R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
				ret = 0;
				break;
			case 203 :
				final String yourEmail = emailField.getText().toString();
				// Code 203 opens the get-user message screen for the entered email, but an address
				// shorter than 2 characters only shows an error; 203 itself is returned in both
				// cases.
				if (yourEmail == null || yourEmail.length() < 2) {
					showErrorMessage(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
				} else {
					Navigator.getInstance();
					Navigator.startGetUserMessage(this, yourEmail);
				}
				break;
			default :
				ret = super.handleAuthError(auth);
				break;
		}
		return ret;
	}

}
