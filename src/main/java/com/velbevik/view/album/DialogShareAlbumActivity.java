/*
 * Shows the album share choices and reports the pick to the caller as a result Intent whose action
 * names it, then finishes. The SHOW_EDIT_BTN extra controls the postcard button. The
 * KEY_HAS_PICTURE_TO_SHARE extra, together with whether ShareDialog can show photo content,
 * controls the picture button. Back, a tap on the root view and any result from a started activity
 * also end the dialog.
 */
package com.velbevik.view.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

public class DialogShareAlbumActivity extends AbstractMtripActivity {
	
	@Override
	protected final void handleBack() {
		// Canceling without an Intent lets the caller tell a dismissal from a choice.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		
		setContentView(R.layout.dialog_share_album_activity);
		
		boolean showEditButton = getIntent().getBooleanExtra("SHOW_EDIT_BTN", false);
		
		findViewById(R.id.sendByEmailBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The choice is reported only when checkNetworkOrPrompt returns true; otherwise
				// the dialog stays open.
				if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
					Intent intent = new Intent();
					intent.setAction("send_by_mail");
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
	
		Button sendByFacebookButton = (Button) findViewById(R.id.sendByFacebookBtn);
		// True when ShareDialog cannot show SharePhotoContent; both the visibility rule below and
		// the click handler read it.
		boolean canFacebook = !ShareDialog.canShow(SharePhotoContent.class);
		boolean hasPictureToShare = getIntent()
				.getBooleanExtra("KEY_HAS_PICTURE_TO_SHARE", false);

		if (canFacebook && hasPictureToShare) {
			sendByFacebookButton.setVisibility(View.GONE);
		}
		
		sendByFacebookButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

			// When the flag is false, the other-application action needs a picture; without one a
			// toast is shown and the dialog stays open.
			if (canFacebook){
				Intent i = new Intent();
				i.setAction(AlbumConstants.ACTION_SEND_PICTURE_BY_FACEBOOK);
				setResult(RESULT_OK, i);
				finish();
			}
			else
			{
				if (hasPictureToShare) {
					Intent i = new Intent();
					i.setAction(AlbumConstants.ACTION_SEND_PICTURE_BY_OTHER_APPLICATION);
					setResult(RESULT_OK, i);
					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.Cannot_connect_with_your_library_of_pictures),
							Toast.LENGTH_SHORT).show();
				}
			}
			}
		});
			
		View sendPostCardButton = findViewById(R.id.sendPostCardBtn);
		if (showEditButton) {
			sendPostCardButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("send_postcard");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		} else {
			// The separator is hidden with the button so that no lone divider is left.
			findViewById(R.id.separatorSendPostCard).setVisibility(View.GONE);
			sendPostCardButton.setVisibility(View.GONE);
		}
		
		findViewById(android.R.id.content).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The started activity's result is passed unchanged to this dialog's caller.
		setResult(resultCode, data);
		finish();
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
