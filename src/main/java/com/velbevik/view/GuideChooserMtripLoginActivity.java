/*
 * Offers a choice between Facebook and email login, with the flow chosen by the "MODE_KEY" intent
 * extra (default -1). When TripSettings reports facebookCaError, the content is hidden and the
 * Facebook login for request 309 starts at once. Otherwise three buttons start Facebook, join or
 * login flows. In the Facebook path, prepareShareBundle runs the login on a background AsyncTask
 * and passes its status code to handleAuthError. Other successful results end the screen with
 * RESULT_OK.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.util.HtmlUtils;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;

public class GuideChooserMtripLoginActivity extends AbstractFacebookActivity {

	boolean facebookEnabled;
	int loginMode;


	@Override
	protected final void handleBack() {
		finish();
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Results that arrive while the pending request is 309 are ignored here.
		if (pendingRequestCode != 309) {
			if (resultCode == RESULT_OK) {
				// Only modes 53 and 54 record an email login event, but every OK result sets
				// RESULT_OK and finishes.
				switch (loginMode) {
				case 53:
				case 54:
					trackEvent("Account","Login", "email", true);
					break;
				}
				
				setResult(RESULT_OK);
				finish();
			} else if (facebookEnabled) {
				finish();

			}
		}

	}

	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);

		setContentView(R.layout.guide_chooser_mtrip_login);
		loginMode = getIntent().getIntExtra("MODE_KEY", -1);
		getTripDao();
		final TripSettings settings=TripSettings.getInstance(getTripDao());
		facebookEnabled=!settings.facebookCaError;
		
		if(!facebookEnabled){
			findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
			publishOnFacebook(309);			
		}else{

			findViewById(R.id.facebookBtn).setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View view) {
					publishOnFacebook(309);
				}
			});
			
			
			findViewById(R.id.joinMtripBtn).setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View view) {
					// Modes 53 and 54 map to flow codes 52 and 55; every other mode, including the
					// default -1, uses 49.
					switch (loginMode) {
						case 53:
							Navigator.getInstance().startAccountFlow(52, GuideChooserMtripLoginActivity.this, 52);
							break;
						case 54:
							Navigator.getInstance().startAccountFlow(55, GuideChooserMtripLoginActivity.this, 55);
							break;
						default:
							Navigator.getInstance().startAccountFlow(49, GuideChooserMtripLoginActivity.this, 49);
						break;

					}
				}
			});
			



			findViewById(R.id.loginToMtripBtn).setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View view) {
					// A mode other than 47, 53 or 54 makes this button do nothing.
					switch (loginMode) {
						case 47:
							Navigator.getInstance().startLogin(GuideChooserMtripLoginActivity.this, 48);
							break;
						case 53:
							Navigator.getInstance().startAccountFlow(51, GuideChooserMtripLoginActivity.this, 51);
							break;
						case 54:
							Navigator.getInstance().startAccountFlow(54, GuideChooserMtripLoginActivity.this, 54);
							break;
					}
				}
			});

			// Builds a "#RRGGBB" string from the constant, used to colour the email phrase.
			String hex = String.format("#%06X", 786444);
			StringBuffer buffer = new StringBuffer().append(getString(R.string.or_use_your)).append(" ").append(Html.fromHtml(HtmlUtils.wrapFontColor(getString(R.string.email_address), hex)));
			
			((TextView) findViewById(R.id.orTV)).setText(buffer.toString());
		}
		
	}

	@Override
	protected final void prepareShareBundle(final int requestCode) {
		switch (requestCode) {
			case 309:
				// Message 93 is sent before the background login starts, and the delayed message
				// 93 follows once it ends.
				sendHandlerMessage(93);

				new AsyncTask() {
					@Override
					protected final Object doInBackground(Object... params) {
						return requestFacebookLogin();
					}

					@Override
					protected final void onPostExecute(final Object result) {
						// A result of 200 or 208 counts as a successful Facebook login; any code,
						// including -1, then goes to handleAuthError.
						Integer message = (Integer) result;

						sendDelayedMessage(93);
						if (message == 200 || message == 208) {
							trackEvent("Account","Login", "Facebook", true);
						}
						
						handleAuthError(message);
					}

					private Integer requestFacebookLogin() {
						// Starts at -1 and stays -1 if the login task throws.
						int result = -1;
						try {
							FacebookLoginTask task = new FacebookLoginTask(getApplicationContext(), getTripDao());
							result = task.login(getApplicationContext(), AbstractFacebookActivity.getAccessToken());
						} catch (Exception e) {
						}
						return result;
					}
				}.execute();
				break;
			default:
				// Any other request code sends only the delayed message 93.
				sendDelayedMessage(93);
				break;
		}
		// The superclass receives loginMode rather than requestCode.
		super.prepareShareBundle(loginMode);

	}

	
}
