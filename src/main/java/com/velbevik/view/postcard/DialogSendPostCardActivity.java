/*
 * Offers two ways to send a postcard and reports the pick as the action of the result intent,
 * either "send_by_mail" or "send_by_fbk". When the Facebook share dialog cannot show photo
 * content, the Facebook button is relabelled "More" and also returns the mail action. Going back
 * or tapping the background returns RESULT_CANCELED.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

/**
 * Popup for send postcard op.
 */
public class DialogSendPostCardActivity extends AbstractMtripActivity {

	@Override
	protected final void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);		
		setContentView(R.layout.dialog_send_post_card_activity);
		((TextView) findViewById(R.id.instructionTV)).setText(R.string.Want_to_avoid_data_fees___Prepare_your_postcard_by_Facebook_or_email_and_it_will_be_stored_on_your_device_until_you_have_a_WiFi_connection__);
		findViewById(R.id.sendByEmailBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("send_by_mail");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Button sendByFacebookBtn = (Button) findViewById(R.id.sendByFacebookBtn);
		// Checked once at setup, and the click handler below uses this captured value, so a change
		// in Facebook availability is only seen when the popup is opened again.
		final boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
		if (!canShow) {
			sendByFacebookBtn.setText(R.string.More);
		}
		sendByFacebookBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canShow) {
					Intent intent = new Intent();
					intent.setAction("send_by_mail");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setAction("send_by_fbk");
					setResult(RESULT_OK, intent);
					finish();
				}				
			}
		});
		// Taps that reach the root content view close the popup the same way back does.
		findViewById(android.R.id.content).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				handleBack();
			}
		});
	}
}
