/*
 * Shows a choice of postcard picture sources and passes the outcome back to the calling screen.
 * The album and camera buttons start picker screens through the Navigator, and onActivityResult
 * turns their successful answers into this activity's own RESULT_OK result. The keep-photo button
 * instead records a KEEP_OWN_PICTURE status and ends with RESULT_CANCELED. It records the status
 * in the settings, or sends it as an in-app broadcast when postcard mode is on. Going back or
 * tapping the background just closes the popup.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velbevik.Navigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.io.File;

/**
 * Popup for selecting photo op.
 */
public class DialogChangePicturePostCardActivity extends AbstractMtripActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed picks fall through to super without setting a result, so the popup
		// stays open.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				case 81:
					// Request 81 forwards the returned intent unchanged, so the caller receives
					// whatever data the picker returned.
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 84:
					// For request 84 the result carries no usable data, so the image path is read
					// back from the settings and returned to the caller as a file Uri.
					Uri uri = Uri.fromFile(new File(settings.getString("C_IMAGE_FILE_NAME_")));
					Intent resultIntent = new Intent();
					resultIntent.setData(uri);
					setResult(RESULT_OK, resultIntent);
					finish();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}	
	
	@Override
	public final void handleBack() {
		finish();
	}		

	/**
	 * Init UI.
	 */
	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(getLayoutId());
		findViewById(R.id.fromYourAlbumBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Navigator.getInstance().pickImage(DialogChangePicturePostCardActivity.this);
			}
		});
		View takePhotoBtn = findViewById(R.id.takeAPictureBtn);
		// Without a camera the take-photo button and its separator are hidden; the null check is
		// there because the layout need not contain the separator.
		if (StringUtils.hasCamera(getApplicationContext())) {
			takePhotoBtn.setVisibility(View.VISIBLE);
			takePhotoBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Navigator.getInstance().takePhoto(DialogChangePicturePostCardActivity.this);	
				} 
			});
		} else {
			View separatorTakePictureView = findViewById(R.id.separatorTakePicture);
			if (separatorTakePictureView != null) {
				separatorTakePictureView.setVisibility(View.GONE);
			}
			takePhotoBtn.setVisibility(View.GONE);
		}

		View keepYourPhotoBtn = findViewById(R.id.keepYourPhotoBtn);
		// -10 is used when the intent carries no POI id.
		int poiId = getIntent().getIntExtra("ID_POI_KEY", -10);
		PointOfInterest poiFromTrip = getTripDao().loadAttractionDetails(poiId);
		// The keep button shows only when the layout has it, the hook allows it, the POI was
		// found, and the trip DAO reports its icon URL as a suggested picture.
		if (keepYourPhotoBtn != null && isKeepPhotoAllowed() && poiFromTrip != null && 
				getTripDao().isPictureSuggested(poiFromTrip.iconUrl)) {
			keepYourPhotoBtn.setVisibility(View.VISIBLE);
			keepYourPhotoBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!AppPreferences.isPostcardMode()) {
						setPostcardResult(PostcardManager.PostcardStatus.KEEP_OWN_PICTURE);
					} else {
						sendEventToPostcard(PostcardManager.PostcardStatus.KEEP_OWN_PICTURE);
					}
					// RESULT_CANCELED tells the caller no new image was chosen; the kept-photo
					// choice reaches it only through the settings value or the broadcast.
					setResult(RESULT_CANCELED);
					finish();
				}
			});				
		} else {
			if (keepYourPhotoBtn != null) {
				keepYourPhotoBtn.setVisibility(View.GONE);
			}
		}

		findViewById(android.R.id.content).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				handleBack();
			}
		});
	}

	/**
	 * Return keep photo allowed param.
	 */
	public boolean isKeepPhotoAllowed() {
		// Always true here, but the method is public and not final, so a subclass can return false
		// to hide the keep button.
		return true;
	}

	/**
	 * Return activity layout identifier.
	 */
	public int getLayoutId() {
		return R.layout.dialog_change_picture_post_card_activity;
	}	

	/**
	 * Keeps the choice in the settings, where the calling screen can read it back.
	 */
	final void setPostcardResult(PostcardManager.PostcardStatus status) {
		settings.putString("KY_POSTCARD_STATUS", status.name());
	}

	/**
	 * Tells an open postcard screen of the choice, by a broadcast within this app.
	 */
	final void sendEventToPostcard(PostcardManager.PostcardStatus status) {
		Intent event = new Intent("com.velbevik.postcard");
		event.setPackage(getPackageName());
		event.putExtra("KY_POSTCARD_STATUS", status.name());
		sendBroadcast(event);
	}
}
