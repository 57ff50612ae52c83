/*
 * Signs the user in with email and password over a background blurred from the splash image, and
 * also sends password-reset requests. Two WaitingButton listeners drive the two actions: canStart
 * validates input, onStart disables the competing controls, doInBackground calls
 * FacebookLoginTask, and onResult reacts to the status and re-enables controls. After a 200 login,
 * the MODE_KEY extra decides the next screen. Mode 44 checks for an active trip to either start it
 * or load a trip, and 48 always loads a trip. The skip-login button is hidden.
 */
package com.velbevik.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.enrique.stackblur.StackBlurManager;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.Navigator;
import com.velbevik.http.HttpResult;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.component.police.WaitingButtonListener;
import com.quito.guide.R;

public class GuideMtripLoginActivity extends AbstractMtripActivity {

    @Override
    protected final void handleBack() {
        finish();
    }

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        setContentView(R.layout.guide_mtrip_login);
        final View view = findViewById(R.id.layoutMainLL);
        // The main layout stays invisible until the blurred background is applied in
        // onPostExecute, so the form does not appear before its backdrop.
        view.setVisibility(View.INVISIBLE);
        // The slide-in animation runs only on high-resolution screens.
        if (StringUtils.isHiRes()) {
            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_down));
        }

        new AsyncTask() {
            @Override
            protected final Object doInBackground(final Object[] params) {
                return loadBlurredBackground();
            }

            @Override
            protected final void onPostExecute(final Object result) {
                final Bitmap blurredBkg = (Bitmap) result;
                super.onPostExecute(blurredBkg);

                MarkerFactory.applyDrawable(findViewById(R.id.bkgLoginIV), new BitmapDrawable(
                        getResources(), blurredBkg));
                view.setVisibility(View.VISIBLE);
            }

            private Bitmap loadBlurredBackground() {
                try {
                    final Bitmap src = StringUtils.loadBitmap(getResources(),
                            R.drawable.mtrip_splash_screen);
                    return new StackBlurManager(src).process();
                } catch (final Exception e) {
                    // On any failure the bitmap is null; the drawable is still applied and the
                    // layout still becomes visible.
                    return null;
                }
            }
        }.execute();

        final EditText emailField = (EditText) findViewById(R.id.nameET);
        final EditText passwordField = (EditText) findViewById(R.id.couponET);

        final ImageView logo = (ImageView) findViewById(R.id.clientLogoIV);
        final AppPreferences pr = AppPreferences.getInstance(getApplicationContext());
        // The logo and the login block are sized to half the screen width, for example 540 for a
        // screen width of 1080.
        final int width = pr.screenWidth / 2;
        logo.getLayoutParams().width = width;
        findViewById(R.id.loginLL).setMinimumWidth(width);

        // Read once and captured by both listeners below; -1 when the extra is absent.
        final int intExtra = getIntent().getIntExtra("MODE_KEY", -1);

        final WaitingButton validationButton = (WaitingButton) findViewById(R.id.waitingValidationBtn);
        final WaitingButton forgotPassword = (WaitingButton) findViewById(R.id.waitingForgotPasswordBtn);

        validationButton.setListener(new WaitingButtonListener() {
            @Override
            public final boolean onResult(final Object result) {
                return handleLoginResult((HttpResult<Boolean>) result);
            }

            @Override
            public final Object doInBackground() {
                final HttpResult<Boolean> result = new HttpResult<Boolean>();
                result.statusCode = new FacebookLoginTask(getApplicationContext(), getTripDao())
                        .login(getApplicationContext(), emailField.getText().toString(),
                                passwordField.getText().toString());
                // Only mode 44 also asks whether a trip is active, storing it in body for
                // handleLoginResult; in other modes body is left unset and is not read.
                if (intExtra == 44) {
                    result.body = getTripDao().hasActiveTrip();
                }
                return result;
            }

            @Override
            public final boolean canStart() {
                boolean ret = false;
                // Email and password each need at least 2 characters, and a connection must be
                // available, before the request may start.
                if (emailField == null || emailField.getText().toString().length() < 2) {
                    showErrorMessage(R.string.You_must_specify_your_name_or_nickname);
                } else if (passwordField == null
                        || passwordField.getText().toString().length() < 2) {
                    showErrorMessage(R.string.You_must_specify_your_name_or_nickname);
                } else {
                    if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in)) {
                        ret = true;
                    }

                }
                return ret;
            }

            @Override
            public final void onStart() {
                // Input and the reset button are locked during the request; handleLoginResult
                // unlocks them on any non-200 result.
                forgotPassword.setEnabled(false);
                emailField.setEnabled(false);
                passwordField.setEnabled(false);
            }

            private boolean handleLoginResult(final HttpResult<Boolean> result) {
                boolean ret = false;
                // Nothing is shown or started when the activity is already finishing, and false is
                // returned.
                if (!isFinishing()) {
                    try {
                        if (result.statusCode == 200) {
                            // pass login successfully
                            trackEvent("user", "login", "");
                            // Only modes 44 and 48 navigate onward and return true; any other mode
                            // returns false after a successful login.
                            switch (intExtra) {
                                case 44:
                                    // With an active trip, setEditModeAndStartTrip is called with
                                    // false; without one, startLoadTrip is called instead.
                                    if (result.body) {
                                        Navigator.getInstance().setEditModeAndStartTrip(
                                                GuideMtripLoginActivity.this, false);
                                    } else {
                                        Navigator.getInstance().startLoadTrip(
                                                GuideMtripLoginActivity.this, true);
                                    }
                                    ret = true;
                                    break;
                                case 48:
                                    Navigator.getInstance().startLoadTrip(
                                            GuideMtripLoginActivity.this, true);
                                    ret = true;
                                    break;
                                default:
                                    break;
                            }
                        } else if (result.statusCode == 201) {
                            // invalid username/password
                            showErrorMessage(R.string.Please_provide_a_valid_email_and_password);
                        } else {
                            // Every code other than 200 and 201 is reported as a connection
                            // failure.
                            showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                        }

                    } finally {
                        if (!isFinishing()) {
                            // After a 200 the fields stay disabled whatever the mode; only
                            // failures unlock them for another try.
                            if (result == null || result.statusCode != 200) {
                                if (emailField != null) {
                                    emailField.setEnabled(true);
                                }
                                if (passwordField != null) {
                                    passwordField.setEnabled(true);
                                }
                                if (forgotPassword != null) {
                                    forgotPassword.setEnabled(true);
                                }
                            }
                        } else {
                            // the screen is closing: nothing is reported
                            return false;
                        }
                    }
                }

                return ret;
            }

        });

        forgotPassword.setListener(new WaitingButtonListener() {
            @Override
            public final boolean canStart() {
                boolean ret = false;
                // A reset needs only an email of at least 2 characters; no network check is made
                // before it starts.
                if (emailField == null || emailField.getText().toString().length() < 2) {
                    showErrorMessage(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
                } else {
                    ret = true;
                }
                return ret;
            }

            @Override
            public final void onStart() {
                // The login button is locked while the reset runs and is unlocked first in
                // onResult.
                validationButton.setEnabled(false);
            }

            @Override
            public final boolean onResult(final Object result) {
                validationButton.setEnabled(true);

                final String yourEmail = emailField.getText().toString();
                // Only a 200 result confirms that the reset email was sent to the entered address.
                if (Integer.valueOf(200).equals(result)) {
                    Navigator.showOkDialog(
                            GuideMtripLoginActivity.this, getString(R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING, yourEmail));
                } else if (result != Integer.valueOf(-1)) {
                    // Email address does not exist
                    Navigator.showOkDialog(
                            GuideMtripLoginActivity.this, getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account,
                                    yourEmail));
                } else {
                    showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                }

                // Returns true for every outcome of the reset request.
                return true;
            }

            @Override
            public final Object doInBackground() {
                return new FacebookLoginTask(getApplicationContext(), getTripDao())
                        .resetPassword(emailField.getText().toString());
            }

        });

        findViewById(R.id.skipLoginBtn).setVisibility(View.GONE);
    }

    @Override
    public final void onReset() {
        super.onReset();
    }
}
