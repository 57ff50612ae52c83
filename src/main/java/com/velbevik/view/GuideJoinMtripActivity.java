/*
 * Shows one form for signing in or joining, picked by the integer extra MODE_KEY, checks what the
 * user typed, and sends the request through FacebookLoginTask on a background AsyncTask.
 * initServices lays out the form for the mode and wires two click listeners. The login listener
 * validates fields, checks the network, hides the keyboard and starts the task, whose integer
 * result goes to handleAuthError. handleAuthError maps result codes to dialogs per mode and passes
 * codes it does not handle to the superclass. onPhotoDeleted sends a resend request when called
 * with the message id that handleAuthError gives to showConfirmDialog.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.util.StringUtils;

import com.quito.guide.R;

public class GuideJoinMtripActivity extends AbstractFacebookActivity {

	
	EditText usernameField;
	EditText emailField;
	/**
	 * Form mode from the MODE_KEY extra, or -1 when the extra is absent, which falls into every
	 * default branch. It is set once in initServices and read by both listeners, the task and
	 * handleAuthError, so it must be set before any click.
	 */
	int mode;
	
	@Override
	protected final void initServices(Bundle inStateBundle) {
		super.initServices(inStateBundle);
		setContentView(R.layout.guide_joinmtrip_activity);
		
		final Context context = getApplicationContext();
		Intent intent = getIntent();
		mode = intent.getIntExtra("MODE_KEY", -1);
		TextView title = (TextView)findViewById(R.id.titleDescriptionTV);
		usernameField = (EditText)findViewById(R.id.nameET);
		emailField = (EditText)findViewById(R.id.yourEmailET);
		final EditText passwordField = (EditText)findViewById(R.id.couponET);
		final EditText confirmPasswordField = (EditText)findViewById(R.id.confirmPasswordET);
		
		final View forgetPassBtn =findViewById(R.id.forgotPwdBtn);
		
		// Every optional row starts hidden, and each case below turns on only the rows its form
		// needs, so a new mode has to list its own rows.
		findViewById(R.id.userEmailNameLL).setVisibility(View.GONE);
		findViewById(R.id.confirmPasswordLL).setVisibility(View.GONE);
		findViewById(R.id.passwordll).setVisibility(View.GONE);
		findViewById(R.id.loginLL).setVisibility(View.GONE);
		forgetPassBtn.setVisibility(View.GONE);
		
		final TextView loginBtn = (TextView)findViewById(R.id.joinMtripBtn);
		
		// Modes 50 and 51 prefill from the stored profile: 50 fills both name and email, while 51
		// puts the profile email into the username field. Mode 50 shows the password row, but its
		// password is never checked or sent.
		switch (mode) {
		case 50:
			title.setText(R.string.Sign_In);
			loginBtn.setText(R.string.Log_in);
			usernameField.setVisibility(View.VISIBLE);
			emailField.setVisibility(View.VISIBLE);
			usernameField.setText(settings.getProfile(context).getName(context));
			emailField.setText(settings.getProfile(context).getEmail(context));
			findViewById(R.id.loginLL).setVisibility(View.VISIBLE);
			findViewById(R.id.passwordll).setVisibility(View.VISIBLE);
			break;

		case 51:
			loginBtn.setText(R.string.Log_in);
			title.setText(R.string.Sign_In);
			usernameField.setText(settings.getProfile(context).getEmail(context));
			findViewById(R.id.loginLL).setVisibility(View.VISIBLE);
			findViewById(R.id.passwordll).setVisibility(View.VISIBLE);
			forgetPassBtn.setVisibility(View.VISIBLE);
			
			break;
			
		case 54:
			title.setText(R.string.Sign_In);
			loginBtn.setText(R.string.Log_in);
			findViewById(R.id.userEmailNameLL).setVisibility(View.VISIBLE);
			findViewById(R.id.passwordll).setVisibility(View.VISIBLE);
			emailField.setVisibility(View.VISIBLE);
			emailField.setText(settings.getProfile(context).getEmail(context));
			forgetPassBtn.setVisibility(View.VISIBLE);
			break;

		default:
			loginBtn.setText(R.string.Join);
			title.setText(R.string.Sign_Up);
			findViewById(R.id.loginLL).setVisibility(View.VISIBLE);
			findViewById(R.id.userEmailNameLL).setVisibility(View.VISIBLE);
			findViewById(R.id.confirmPasswordLL).setVisibility(View.VISIBLE);
			findViewById(R.id.passwordll).setVisibility(View.VISIBLE);
			
			break;
		}
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showMessage records a bad email so the email message is shown once after the
				// switch. The username checks instead show their own dialog and return at once.
				boolean showMessage = false;
				final String username = usernameField.getText().toString();
				final String email = emailField.getText().toString();
				switch (mode) {
				
				// Mode 51 only needs a non-empty username. The email field is not checked because
				// that form does not use it.
				case 51:
					if (username.length() <= 0){
						Navigator.showCancelDialog((FragmentActivity)GuideJoinMtripActivity.this, 
								GuideJoinMtripActivity.this.getString(R.string.You_must_provide_a_valid_email_address_or_username));
						return;
					}
					break;
				case 54:
					if (!StringUtils.isValidEmail(email)){
						
						showMessage = true;
					}
					break;
				// Modes 50, 52, 55 and the -1 form all land here. For example, username "ab" has
				// length 2, fails the 3-character minimum, and 3 is passed as the format argument
				// of the message.
				default:
					if (username == null || username.length() < 3){
						Navigator.showCancelDialog((FragmentActivity)GuideJoinMtripActivity.this, 
								GuideJoinMtripActivity.this.getString(R.string.Please_enter_a_valid_username_of_at_least_decimalValue__characters, 3));
						return;
					} else if (!StringUtils.isValidEmail(email)){
						
						showMessage = true;
					}
					break;
				}
				if (showMessage){
					
					showMessage(R.string.Please_enter_a_valid_email);
					return;
				}
				final String password = passwordField.getText().toString();
				final String confirmPassword = confirmPasswordField.getText().toString();
				// The network check runs after field validation, so input errors are still
				// reported offline. Returning here leaves the button enabled because no task has
				// started.
				if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in)== false){
					return;
				}
				//checking password
				switch (mode) {
				case 51:
				case 54:
					if (!validatePassword(password)){
						return;
					}
					break;
				case 50:
					break;
				case 52:
				case 55:
				default:
					if (!validatePassword(password)){
						return;
					}
					// Only the join forms compare the confirmation; a confirmation of 5
					// characters or fewer is reported as a mismatch.
					if (password == null || confirmPassword == null ||
							confirmPassword.length() <= 5 ||
							!password.equals(confirmPassword)){
						showMessage(R.string.The_passwords_do_not_match);
						return;
					}
					break;

				}
				InputMethodManager keyboard = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
				
				new AsyncTask<Void, Void, Object>() {
					
					@Override
					protected void onPreExecute() {
						// Message 93 is sent here and sent delayed again in onPostExecute. The
						// button stays disabled in between, so a second tap cannot start a
						// parallel request.
						sendHandlerMessage(93);
						loginBtn.setEnabled(false);
					};
					
					@Override
					protected Object doInBackground(Void... params) {
						Integer result = null;
						FacebookLoginTask task = new FacebookLoginTask(GuideJoinMtripActivity.this.getApplicationContext(), getTripDao());
						// The default join form (-1) signs up as the join modes 52 and 55 do.
						switch (mode) {
						// Mode 50 sends the username and the access token from getAccessToken with
						// no email or password. Modes 51 and 54 use the two-argument login
						// overload with username or email.
						case 50:
							result = task.login(GuideJoinMtripActivity.this.getApplicationContext(), mode, username, null, null, AbstractFacebookActivity.getAccessToken());
							break;
						case 52:
						case 55:
						default:
							result = task.login(GuideJoinMtripActivity.this.getApplicationContext(), mode, username, email, password, null);
							// For the join modes a 201 reply from login is followed by
							// resetPassword, whose result replaces the login result.
							if (result == 201){
								result = task.resetPassword(email);
							}
							break;

						case 51:
							result = task.login(GuideJoinMtripActivity.this.getApplicationContext(), username, password);
							break;
							
						case 54:
							result = task.login(GuideJoinMtripActivity.this.getApplicationContext(),  email, password);
							break;
						}
						return result;
					};
					
					@Override
					protected void onPostExecute(Object results) {
						// The cast relies on doInBackground returning an Integer. isFinishing
						// keeps the views untouched once the activity is closing.
						Integer result = (Integer)results;
						if (!isFinishing()){
							sendDelayedMessage(93);
							if(loginBtn!=null){
								loginBtn.setEnabled(true);
							}
							handleAuthError(result);
						}
					};
				}.execute();
			}
		});
		
		forgetPassBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String username = null;
				// Mode 54 takes the address from the email field. Other modes take it from the
				// username field, which must have at least 2 characters. Both paths need a valid
				// email, and requestAuthentication runs only when the network check passes.
				switch (mode) {
				case 54:
					username = emailField.getText().toString();
					
					break;
				default:
					username = usernameField.getText().toString();
					if (username== null || username.length() < 2){
						showErrorMessage(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
						return;
					}
					break;
				}
				if (!StringUtils.isValidEmail(username)){
					showMessage(R.string.Please_enter_a_valid_email);
					return;
				}
				if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet) == true){
					requestAuthentication(username);
				}
				
			}
		});
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		emailField = null;
	}

	/** The typed email, read from the view itself, since emailField is cleared at destroy. */
	private String typedEmail() {
		return ((EditText)findViewById(R.id.yourEmailET)).getText().toString();
	}



	@Override
	protected final void onLinkRequested(String url) {
		// The url argument is checked as an email address. If it is valid and the network is up,
		// it goes to requestAuthentication, the same call the forgot-password button makes.
		if (!StringUtils.isValidEmail(url)){
			showMessage(R.string.Please_enter_a_valid_email);
			return;
		}
		if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet) == false){
			return;
		}
		
		requestAuthentication(url);
	}
	
	@Override
	protected final int handleAuthError(int result) {
		// Returns 0 after showing its own dialog, and returns the raw result for code 203. Codes
		// outside 200 to 203, and 200 outside mode 55, go to the superclass.
		switch (result) {
		case 201:
			// For 201, modes 51 and 54 show a sign-in error built with the typed email. Every
			// other mode falls through to the account-not-validated message.
			switch (mode) {
			case 51:
				Navigator.showCancelDialog((FragmentActivity)this,getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account, 
						typedEmail()));
				return 0;
			
			case 54:
				Navigator.showCancelDialog((FragmentActivity)this,getString(R.string.Please_provide_a_valid_email_and_password, 
						typedEmail()));
				return 0;

			default:
				break;
			}
			Navigator.showCancelDialog((FragmentActivity)this,getString(R.string.The_account_exists_but_has_not_been_validated__)+
					"\n"+
					getString(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account));
			return 0;

		case 202:
			// The last argument is the same resource id that onPhotoDeleted compares against to
			// start the resend.
			Navigator.getInstance().showConfirmDialog(this, getString(R.string.OK), getString(R.string.Resend),
					getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__,
					typedEmail()),
					R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
			return 0;

		case 203:
			String username = null;
			// Code 203 picks the address for startGetUserMessage by mode: 51 reads the username
			// field, 54 only shows an error, and the rest read the email view. A value under 2
			// characters, such as "a", gets the error instead.
			switch (mode) {
			case 51:
				username = usernameField.getText().toString();
				break;

			case 50:
				username = typedEmail();
				break;
			
			case 54:
				showErrorMessage(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
				return result;
			default:
				username = typedEmail();
				break;
			}
			if (username== null || username.length() < 2){
				showErrorMessage(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
				return result;
			}
			Navigator.getInstance().startGetUserMessage(this, username);
			return result;
			
		case 200:
			switch (mode) {
			// Only mode 55 treats 200 as needing confirmation. Other modes let the superclass
			// handle it.
			case 55:
				Navigator.getInstance().showConfirmDialog(this, getString(R.string.OK), getString(R.string.Resend),
						getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__,
						typedEmail()),
						R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
				return 0;

			default:
				return super.handleAuthError(result);
			}

		default:
			break;
		}
		return super.handleAuthError(result);
	}
	
	
	
	@Override
	protected final void handleBack() {
		finish();
	}
	
	@Override
	public final void onPhotoDeleted(int messageId, String externalMessage) {
		super.onPhotoDeleted(messageId, externalMessage);
		// The superclass runs first. The resend only starts for the confirmation dialog's message
		// id and when online.
		if (messageId == R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__){
			if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet) == true){
				new AsyncTask<Void, Void, Integer>() {
					
					@Override
					protected void onPreExecute() {
						sendHandlerMessage(93);
					};
					
					@Override
					protected Integer doInBackground(Void... params) {
						return resetPassword();
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						if (!isFinishing()){
							sendDelayedMessage(93);
							// Only 200 counts as sent. Any other code, including the -1 from a
							// caught exception, shows the connection-failure message.
							if (result.intValue() == 200){
								showMessage(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account);
							} else {
								showMessage(R.string.The_connection_to_the_authentication_server_failed);
							}
						}
					};
					
					// Any exception becomes -1, including the one thrown if emailField has already
					// been nulled by onDestroy, so onPostExecute always gets a non-null value.
					private Integer resetPassword(){
						Integer result = null;
						try {
							FacebookLoginTask task = new FacebookLoginTask(GuideJoinMtripActivity.this.getApplicationContext(), getTripDao());
							result = task.resetPassword(emailField.getText().toString());
						} catch (Exception error){
							result = -1;
						}
						return result;
					}
				}.execute();
			}
		}
	}
}
