/*
 * Form screen for entering a new point of interest or editing a stored one, driven by the shared
 * PlaceDraft singleton. Its editing flag picks the mode, and its place id, type, subject, category
 * and picture carry state between this screen and the click listeners built here. initServices
 * wires the views and, when editing, fills them from the trip database. Results from the picture
 * picker, the map and the text editor come back through onActivityResult. Coordinates, zoom, field
 * texts and draft values survive recreation through onSaveInstanceState and
 * onRestoreInstanceState.
 */
package com.velbevik.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.session.EditSession;
import com.velbevik.session.PlaceDraft;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.SwitchButton;
import com.quito.guide.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AddAPoiEditActivity extends AbstractMtripActivity {
	/**
	 * Shared draft singleton: this screen reads editing and poiId from it and writes subjectId,
	 * categoryId, pictureUri and typeId into it.
	 */
	final PlaceDraft draft = PlaceDraft.getInstance();
	boolean pictureAdded = false;

	TextView addPictureView;

	TextView nameView;
	TextView houseNumberView;
	TextView streetView;
	TextView municipalityView;
	TextView zipCodeView;
	TextView telephoneView;
	TextView emailView;
	TextView descriptionView;

	/**
	 * These start outside any valid latitude (-90..90) or longitude (-180..180), so they match no
	 * real position until the edited place, a map result or restored state sets them.
	 */
	double latitude = -500, longitude = -500;
	int zoomLevel = -3;

	/**
	 * Loaded by draft.poiId in edit mode and may stay null, in which case the fields stay unfilled
	 * and no delete listener is attached.
	 */
	PointOfInterest editedPlace;

	boolean editMode;

	/**
	 * Works in two passes. The first switch acts only on RESULT_OK, and unless it returns, the
	 * text pass runs for any result code whenever data is present. Any exception is logged and
	 * passed to Navigator.startAds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// a picture was chosen for the place
				case 81:
				case 83:
					if (data != null) {
						Uri selectedImageUri = data.getData();
						pictureAdded = false;
						draft.pictureUri = selectedImageUri;
						new PoiPictureLoadTask(this).execute(new Uri[] { selectedImageUri });
					}
					// After this break the text pass below still runs, but neither 81 nor 83
					// matches a text case, so nothing more happens.
					break;
				// A place moved on the map (edit mode) comes back as the map's centre, which Done
				// stores; after an addition the map has saved the place and this screen closes too.
				case 923:
					if (editMode) {
						Bundle location = data.getBundleExtra("LOCATION_BUNDLE_KEY");
						latitude = location.getDouble("center_latitude_key");
						longitude = location.getDouble("center_longitude_key");
						zoomLevel = location.getInt("com.velbevik.osm.views.zoom");
						return;
					}
					this.setResult(RESULT_OK);
					this.finish();
					return;
				default:
					break;
				}
			}

			//textual response pick
			if (data != null) {
				// The value is read for every request code but applied only for 6, which fills the
				// description.
				String value = data.getStringExtra("result_value");
				switch (requestCode) {
				case 6:
					descriptionView.setText(value);
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			logException(e);
			Navigator.getInstance().startAds(this);
		}
	}

	/**
	 * Hides the keyboard. In add mode it deletes any place already held in editedPlace, together
	 * with its thumbnail pair keyed by the icon URL, then closes with result code 1.
	 */
	@Override
	protected final void handleBack() {
		StringUtils.hideKeyboard(this);
		if (!editMode && editedPlace != null) {
			tripDatabase.removeAttraction(editedPlace);
			settingsDao.deleteThumbnailPair(editedPlace.iconUrl);
		}
		this.setResult(1);
		this.finish();
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.add_a_poi_activity);
		getTripDao();
		getSettingsDao();

		try {
			editMode = draft.editing;
			// The normalised language goes to AddPlaceClickListener, while the translated
			// description lookup below uses the raw locale language.
			String language = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getApplicationContext()).getLanguage());

			final Button addBtn = (Button) findViewById(R.id.addAPoiBtn);

			final SwitchButton shareWithOtherTravellersSBtn = (SwitchButton) findViewById(R.id.shareWithOtherTravellersSBtn);

			//picture
			addPictureView = (TextView) findViewById(R.id.addAPictureIV);
			View.OnClickListener addPictureClickListener = new AddPoiPictureClickListener(this);
			addPictureView.setOnClickListener(addPictureClickListener);

			//name
			nameView = (EditText) findViewById(R.id.nameET);

			final Button localiseOnMapBtn = (Button) findViewById(R.id.locateOnMapBtn);
			houseNumberView = (EditText) findViewById(R.id.houseNumberET);

			streetView = (EditText) findViewById(R.id.streetET);

			municipalityView = (EditText) findViewById(R.id.municipalityET);

			zipCodeView = (EditText) findViewById(R.id.zipCodeET);

			telephoneView = (EditText) findViewById(R.id.telephoneET);

			emailView = (EditText) findViewById(R.id.emailET);

			descriptionView = (TextView) findViewById(R.id.descriptionTV);
			AddPoiEditDescriptionClickListener descriptionClickListener = new AddPoiEditDescriptionClickListener(this);
			descriptionView.setOnClickListener(descriptionClickListener);

			final Button deleteItemBtn = (Button) findViewById(R.id.deleteBtn);

			View.OnClickListener addPlaceClickListener = new AddPlaceClickListener(this, language, shareWithOtherTravellersSBtn);

			addBtn.setOnClickListener(addPlaceClickListener);

			if (editMode) {
				addBtn.setText(R.string.Done);
				localiseOnMapBtn.setVisibility(View.VISIBLE);
				localiseOnMapBtn.setOnClickListener(new LocatePlaceOnMapClickListener(this));

				editedPlace = tripDatabase.loadAttractionDetails(PlaceDraft.getInstance().poiId);
				if (editedPlace != null) {

					// The switch shows sharing, so it is set to the inverse of the stored private
					// flag.
					shareWithOtherTravellersSBtn.setChecked(!tripDatabase.isAttractionPrivate(editedPlace.dbId));

					// description translated
					String foundDescription = getTripDao().findDescriptionHtml(editedPlace.dbId, AppPreferences.getLocale(getApplicationContext()).getLanguage());
					if (foundDescription != null) {
						editedPlace.description = foundDescription;
					}

					// Picture
					if (getSettingsDao().exists(editedPlace.iconUrl)) {
						showPicture(getSettingsDao().getBitmap(editedPlace.iconUrl));
					}

					nameView.setText(editedPlace.title);

					// Copied into the shared draft so the stored subject and category are kept and
					// get written by onSaveInstanceState.
					draft.subjectId = editedPlace.subjectId;
					draft.categoryId = editedPlace.categoryDbId;

					latitude = editedPlace.getLatitude();
					longitude = editedPlace.getLongitude();

					houseNumberView.setText(editedPlace.houseNumber);
					streetView.setText(editedPlace.street);
					municipalityView.setText(editedPlace.district);
					zipCodeView.setText(editedPlace.zipCode);
					telephoneView.setText(editedPlace.phone);
					emailView.setText(editedPlace.email);
					descriptionView.setText(editedPlace.description);

					deleteItemBtn.setVisibility(View.VISIBLE);
					deleteItemBtn.setOnClickListener(new DeletePoiClickListener(this));
				}
			} else {

				if (getTripDao().isGuideEnabled() || getPackageName().contains("my_gay_trip")) {
					//nothing todo
				} else {
					municipalityView.setText(getTripDao().getGuideTitle(true));
				}
				// Sharing defaults on when no type is set yet (-1) or the type is the public-place
				// string resource, and off for any other type.
				shareWithOtherTravellersSBtn.setChecked(draft.typeId == -1 || draft.typeId == R.string.Public_Place);
				addBtn.setText(R.string.Next);
				deleteItemBtn.setVisibility(View.GONE);
				localiseOnMapBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Navigator.getInstance().startAds(this);
		}
	}

	@Override
	protected void onDestroy() {
		EditSession.getInstance().draft = null;
		super.onDestroy();
	}

	/**
	 * Show the picture in the background of the picture button
	 */
	void showPicture(final Bitmap bitmap) {
		// runOnUiThread runs the task at once on the UI thread and posts it otherwise, so this can
		// be called from any thread.
		runOnUiThread(new ShowPoiPictureRunnable(this, bitmap));
	}

	/**
	 * Restores only when the saved typeId is positive. With -1 or 0, nothing is restored, not even
	 * the field texts.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		int typeId = savedInstanceState.getInt("typeStringResId");
		if (typeId > 0) {
			pictureAdded = savedInstanceState.getBoolean("isAddNewPicture", false);
			draft.typeId = typeId;

			// subjectId is saved only when positive, and a missing key reads back as 0.
			draft.subjectId = savedInstanceState.getInt("idSubjectInDataBase");
			draft.categoryId = savedInstanceState.getInt("categoryId");

			String picturePath = savedInstanceState.getString("picturePath");
			if (picturePath != null && picturePath.length() > 0) {
				final Uri imagePath = Uri.fromFile(new File(picturePath));
				draft.pictureUri = imagePath;
				Bitmap bitmap = null;
				try {
					// Read failures are ignored: the draft keeps the URI but no preview is shown.
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imagePath);
					showPicture(bitmap);
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
			latitude = savedInstanceState.getDouble("latitude");
			longitude = savedInstanceState.getDouble("longitude");
			zoomLevel = savedInstanceState.getInt("poiZoomLevelPref");

			nameView.setText(savedInstanceState.getString("name"));
			houseNumberView.setText(savedInstanceState.getString("houseNumber"));
			streetView.setText(savedInstanceState.getString("street"));
			zipCodeView.setText(savedInstanceState.getString("zip"));
			municipalityView.setText(savedInstanceState.getString("municipality"));
			telephoneView.setText(savedInstanceState.getString("phone"));
			emailView.setText(savedInstanceState.getString("email"));
			descriptionView.setText(savedInstanceState.getString("description"));

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written in every case, including -1, so that onRestoreInstanceState can decide from this
		// value alone whether to restore.
		outState.putInt("typeStringResId", draft.typeId);

		if (draft.subjectId > 0) {
			outState.putInt("idSubjectInDataBase", draft.subjectId);
		}
		outState.putInt("categoryId", draft.categoryId);

		outState.putBoolean("isAddNewPicture", pictureAdded);

		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);

		outState.putInt("poiZoomLevelPref", zoomLevel);

		outState.putString("name", nameView.getText()
				.toString());
		outState.putString("houseNumber", houseNumberView.getText()
				.toString());
		outState.putString("street", streetView.getText()
				.toString());
		outState.putString("municipality", municipalityView.getText()
				.toString());
		outState.putString("zip", zipCodeView.getText()
				.toString());
		outState.putString("phone", telephoneView.getText()
				.toString());
		outState.putString("email", emailView.getText()
				.toString());
		outState.putString("description", descriptionView.getText()
				.toString());
		// Saved as a path, which onRestoreInstanceState rebuilds as a file URI.
		outState.putString("picturePath", StringUtils.getPathFromUri(draft.pictureUri, this));
	}

}
