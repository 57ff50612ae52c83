/*
 * Signs the user in with an email, prefilled from the stored profile, and a password, then acts on
 * the server's result code. The join button checks the email, the network and the password, hides
 * the keyboard and runs the login off the main thread, passing its code to handleAuthError.
 * handleAuthError finishes with RESULT_OK on 200, opens alerts for 201 and 202, and clears user
 * data for 204. For request code 1034, onActivityResult reads an integer extra and either starts a
 * password reset or resends the confirmation email. Password resets and email links both go
 * through requestAuthentication once the address passes validation.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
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

public class GuideLoginActivity extends AbstractMtripActivity {

    /**
     * Read by the join, reset and resend paths, and nulled in onDestroy.
     */
    EditText emailField;

    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1034) {
            // A result that is not OK, or has no data, also closes this screen with RESULT_OK.
            if ((resultCode == RESULT_OK) && (data != null)) {
                // A missing extra reads as -1, which matches no case, so nothing happens; 4389302
                // is the code the 201 alert passes in handleAuthError.
                switch (data.getIntExtra("facebook-session", -1)) {
                    case 4389302:
                        requestPasswordReset();
                        break;
                    // Matches the code passed to the resend validation alert in handleAuthError,
                    // which resends the confirmation email.
                    case 489302:
                        if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                            new AsyncTask<Void, Void, Integer>() {
                                @Override
                                protected void onPreExecute() {
                                    showLoading(93);
                                }

                                @Override
                                protected Integer doInBackground(Void... params) {
                                    try {
                                        FacebookLoginTask voyageApi = new FacebookLoginTask(getApplicationContext(), getTripDao());
                                        // The current email text is sent; if the activity was
                                        // destroyed in the meantime the nulled field throws, and
                                        // like any failure this gives -1.
                                        return voyageApi.sendConfirmationEmail(emailField.getText().toString());
                                    } catch (Exception e) {
                                        return -1;
                                    }
                                }

                                @Override
                                protected void onPostExecute(final Integer error) {
                                    if (!GuideLoginActivity.this.isFinishing()) {
                                        hideLoading(93);
                                        // Only 200 counts as sent; -1 and every other code show
                                        // the connection-failure message.
                                        if (error == 200) {
                                            showMessage(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account);
                                        } else {
                                            showMessage(R.string.The_connection_to_the_authentication_server_failed);
                                        }
                                    }
                                }
                            }.execute();
                        }
                        break;
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        // Layout setup lives in this override and runs after the base class's own setup.
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_login_activity);
        final Context context = getApplicationContext();
        emailField = (EditText) findViewById(R.id.yourEmailET);
        final EditText pwdET = (EditText) findViewById(R.id.couponET);
        final View joinMtripBtn = findViewById(R.id.joinMtripBtn);
        emailField.setText(settings.getProfile(context).getEmail(context));
        joinMtripBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final String username = emailField.getText().toString();
                // Email format is checked first; the network and password checks run only for a
                // valid address, and when offline checkNetworkOrPrompt short-circuits
                // validatePassword.
                if (!StringUtils.isValidEmail(username)) {
                    showMessage(R.string.Please_enter_a_valid_email);
                } else {
                    final String password = pwdET.getText().toString();
                    if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in) && validatePassword(password)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(pwdET.getWindowToken(), 0);

                        new AsyncTask<Void, Void, Integer>() {
                            @Override
                            protected void onPreExecute() {
                                showLoading(93);
                                // The button stays disabled until onPostExecute, so a second login
                                // cannot start while one is in flight.
                                joinMtripBtn.setEnabled(false);
                            }

                            @Override
                            protected Integer doInBackground(Void... params) {
                                final FacebookLoginTask voyageApi = new FacebookLoginTask(getApplicationContext(), getTripDao());
                                // The integer this returns is passed unchanged to handleAuthError.
                                return voyageApi.login(getApplicationContext(), username, password);
                            }

                            @Override
                            protected void onPostExecute(final Integer error) {
                                if (!GuideLoginActivity.this.isFinishing()) {
                                    hideLoading(93);
                                    if (joinMtripBtn != null) {
                                        joinMtripBtn.setEnabled(true);
                                    }
                                    handleAuthError(error);
                                }
                            }
                        }.execute();
                    }
                }
            }
        });

        findViewById(R.id.forgotPwdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                requestPasswordReset();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        emailField = null;
    }

    final void requestPasswordReset() {
        final String username = emailField.getText().toString();
        // An empty or one-character entry gets the longer account-information error; longer text
        // then faces the email format check.
        if ((username == null) || (username.length() < 2)) {
            showErrorMessage(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
        } else if (!StringUtils.isValidEmail(username)) {
            showMessage(R.string.Please_enter_a_valid_email);
        } else if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
            requestAuthentication(username);
        }
    }

    @Override
    protected final void onLinkRequested(final String email) {
        // Unlike requestPasswordReset there is no length check here, so any invalid address gets
        // only the short format message.
        if (StringUtils.isValidEmail(email)) {
            if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                requestAuthentication(email);
            }
        } else {
            showMessage(R.string.Please_enter_a_valid_email);
        }
    }

    @Override
    protected final int handleAuthError(final int error) {
        // Returns 0 after 200, 202 and 204, and -1 after 201 or any other code; 200 and 204 also
        // close the screen with RESULT_OK.
        switch (error) {
            case 200:
                setResult(RESULT_OK);
                finish();
                break;
            case 201:
                // The second button of this alert carries 4389302, which onActivityResult maps to
                // requestPasswordReset.
                Navigator.getInstance().showValidationAlert(this, getString(R.string.Please_enter_a_valid_email), getString(
                        R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password),
                        getString(R.string.OK), getString(R.string.forgot_password), 4389302);
                return -1;
            case 202:
                Navigator.getInstance().showValidationAlert(this, getString(R.string.The_account_exists_but_has_not_been_validated__), getString(
                        R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__),
                        getString(R.string.OK), getString(R.string.Resend), 489302);
                break;
            case 204:
                // Offline, the network prompt is shown, the screen stays open and the method still
                // returns 0.
                if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                            showLoading(93);
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                // User data is cleared with the main and journal DAOs and null as
                                // the third argument; an exception is reported as false.
                                return AppPreferences.getInstance(getApplicationContext()).clearUserData(getApplicationContext(),
                                                                                                         getMainDao(), null,
                                                                                                         getJournalDao());
                            } catch (Exception e) {
                                return false;
                            }
                        }

                        @Override
                        protected void onPostExecute(final Boolean result) {
                            // The clear result is not checked, so success and failure both end
                            // with RESULT_OK and finish.
                            if (!GuideLoginActivity.this.isFinishing()) {
                                hideLoading(93);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }.execute();
                }
                break;
            default:
                return -1;
        }
        return 0;
    }
}
