/*
 * A form activity for adding a new place or editing a stored one. The fields and the shared
 * PlaceDraft instance hold the form's state. In add mode, Next builds an unsaved PointOfInterest
 * and hands it to the map-locate screen, and the map result later moves the user on to the trip
 * screen. In edit mode, Done starts PoiSavingTask, which runs savePlace in the background and then
 * either finishes with RESULT_OK or falls back to handleBack. Single-field editors return text
 * through request codes 0 to 7, a picked picture arrives as a Uri and is decoded by LoadImage, and
 * all form fields survive recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.session.PlaceDraft;
import com.velbevik.state.PoiSaver;
import com.velbevik.enums.LocateMode;
import com.velbevik.model.OsmFeature;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.SwitchButton;
import com.quito.guide.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.pellatec.track.GeoPoint;

/**
 * The form's data lives in two places: the view fields below and the shared formState. savePlace
 * and onSaveInstanceState read both of them, so a new field must be added in both places to be
 * saved and restored.
 */
public class AddAPoiActivity extends AbstractMtripActivity {
	/**
	 * Shared draft instance: the edit branch reads editing and poiId from it, and the picture Uri
	 * and the subject and category ids written here are what savePlace and onSaveInstanceState
	 * later read.
	 */
	final PlaceDraft formState = PlaceDraft.getInstance();
	/**
	 * Assigned only in the edit branch of initServices, from loadAttractionDetails; it stays null
	 * in add mode and when no stored place is found.
	 */
	PointOfInterest poi;
	TextView nameView, houseNumberView, streetView, zipCodeView, telephoneView, emailView, descriptionView, municipalityView;
	TextView pictureView;
	/**
	 * pictureAdded becomes true only after LoadImage has decoded a bitmap, and savePlace uploads a
	 * picture only when it is set.
	 */
	boolean pictureAdded = false, editing;
	/**
	 * -500 lies outside every valid latitude and longitude, so the code compares against it to
	 * mean "not yet located" and replaces it with a region centre when needed.
	 */
	double latitude = -500, longitude = -500;
	/**
	 * -3 is below -1, which is the threshold the code tests to decide that no zoom has been chosen
	 * yet.
	 */
	int zoomLevel = -3;

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				// Request codes 81 and 83 both return a picture Uri. pictureAdded is reset until
				// LoadImage confirms a decodable bitmap, so a failed load leaves nothing to
				// upload.
				case 81:
				case 83:
					if (data != null) {
						Uri intentUri = data.getData();
						pictureAdded = false;
						formState.pictureUri = intentUri;

						new LoadImage().execute(intentUri);
					}
					break;
				// The map screen returns centre and zoom in a nested bundle; when the bundle is
				// missing, the current coordinates stay unchanged.
				case 923:
					if (data != null) {
						final Bundle bundle = data.getBundleExtra("LOCATION_BUNDLE_KEY");
						if (bundle != null) {
							latitude = bundle.getDouble("center_latitude_key");
							longitude = bundle.getDouble("center_longitude_key");
							zoomLevel = bundle.getInt("com.velbevik.osm.views.zoom");
						}
					}
					// In edit mode only the coordinates are taken and the form stays open for
					// Done; in add mode the activity reports RESULT_OK and opens the trip screen.
					if (editing) {
						return;
					}
					setResult(Activity.RESULT_OK);
					if (editing) {
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						Navigator.getInstance().startTripFromDao(this, tripDatabase);
					}
					break;
				}
			}
			// This runs for any result code, so a field editor that returns data updates its field
			// even without RESULT_OK; codes 0 to 7 each map to one text field, and other codes
			// match no case.
			if (data != null) {
				final String result = data.getStringExtra("result_value");
				switch (requestCode) {
				case 0:
					nameView.setText(result);
					break;
				case 1:
					emailView.setText(result);
					break;
				case 2:
					telephoneView.setText(result);
					break;
				case 3:
					zipCodeView.setText(result);
					break;
				case 4:
					streetView.setText(result);
					break;
				case 5:
					houseNumberView.setText(result);
					break;
				case 6:
					descriptionView.setText(result);
					break;
				case 7:
					municipalityView.setText(result);
					break;
				}
			}
		} catch (final Exception e) {
			logException(e);
			Navigator.getInstance().startGuide(this);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Temporary files are cleaned through StringUtils each time the activity pauses.
		StringUtils.cleanTempFiles(this);
	}

	/**
	 * Returns result code 1, which differs from RESULT_OK (-1) and RESULT_CANCELED (0). Edit mode
	 * goes back to the caller, while add mode routes to the guide when setup is still needed and
	 * to the trip otherwise.
	 */
	@Override
	protected final void handleBack() {
		// In add mode, any place held in poi is removed together with its thumbnail pair before
		// leaving.
		if (!editing && poi != null) {
			tripDatabase.removeAttraction(poi);
			settingsDao.deleteThumbnailPair(poi.iconUrl);
		}
		setResult(1);
		if (editing) {
			finish();
		} else if (TripSettings.getInstance(tripDatabase).needsSetup) {
			Navigator.getInstance().startGuide(this);
		} else {
			Navigator.getInstance().startTripFromDao(this, tripDatabase);
		}
	}

	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.add_a_poi_activity);
		// Both DAO getters are called up front, before the listeners and the edit prefill below
		// use tripDatabase and settingsDao.
		getTripDao();
		getSettingsDao();
		try {
			// The flag is copied once from the draft, and the rest of the activity reads this
			// copy.
			editing = formState.editing;

			// Holds the normalised language code of the current locale, which PoiSavingTask passes
			// to savePlace as placeName.
			final String placeName = AppPreferences.normalizeLanguage(
					AppPreferences.getLocale(getApplicationContext()).getLanguage());

			final Button addAPoiBtn = (Button)findViewById(R.id.addAPoiBtn);
			final SwitchButton addAPictureBtn = (SwitchButton)findViewById(R.id.shareWithOtherTravellersSBtn);

			pictureView = (TextView)findViewById(R.id.addAPictureIV);
			pictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Nothing happens unless isConnectedOrPrompt passes; after that, a live
					// network opens the picture-change screen with -12, and without one a local
					// image picker opens instead.
					if (isConnectedOrPrompt()) {
						if (StringUtils.isNetworkAvailable(getApplicationContext())) {
							Navigator.getInstance().startChangePoiPicture(AddAPoiActivity.this, -12);
						} else {
							Navigator.getInstance().pickImage(AddAPoiActivity.this);
						}
					}
				}
			});

			nameView = (EditText)findViewById(R.id.nameET);

			final Button locateOnMap = (Button)findViewById(R.id.locateOnMapBtn);

			houseNumberView = (EditText)findViewById(R.id.houseNumberET);
			streetView = (EditText)findViewById(R.id.streetET);
			municipalityView = (EditText)findViewById(R.id.municipalityET);
			zipCodeView = (EditText)findViewById(R.id.zipCodeET);
			telephoneView = (EditText)findViewById(R.id.telephoneET);
			emailView = (EditText)findViewById(R.id.emailET);
			descriptionView = (TextView)findViewById(R.id.descriptionTV);

			descriptionView.setOnClickListener(new AddPoiDescriptionClickListener(this));
			final Button delete = (Button)findViewById(R.id.deleteBtn);

			addAPoiBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					final String name = nameView.getText().toString();
					if (editing) {
						// Edit mode needs a non-empty name and rejects the location only when both
						// coordinates are still -500; for example, latitude 48.1 with longitude
						// -500 passes.
						if (name != null && (name == null || name.length() > 0) && (latitude != -500 || longitude != -500)) {
							if (isConnectedOrPrompt()) {
								final PoiSavingTask task = new PoiSavingTask(placeName, name);
								// The switch state goes to the task as the shared flag, and
								// savePlace stores its negation in isPrivate.
								task.execute(addAPictureBtn.isChecked());
							}
						} else {
							showErrorMessage(R.string.Please_set_at_least_the_name_and_location_of_the_place__);
							return;
						}
					} else {
						if (name != null && (name == null || name.length() > 0)) {
							if (isConnectedOrPrompt()) {
								final MapRegion box = getTripDao().findBoxOrDefault(false, true);
								// A missing location or zoom falls back to the trip region: its
								// centre, and zoom gridX + 1, so gridX 12 gives zoom 13.
								if (latitude == -500 || longitude == -500 || zoomLevel < -1) {
									final GeoPoint center = box.getCenter();
									if (center != null) {
										latitude = center.latitude;
										longitude = center.longitude;
									}
									zoomLevel = box.gridX + 1;
								}

								// The attraction built here is not saved; it travels with the map
								// screen request together with the street text and the picture
								// path.
								final PointOfInterest attraction = new PointOfInterest();
								attraction.subjectId = formState.subjectId;
								attraction.categoryDbId = formState.categoryId;
								attraction.setLatitude(latitude);
								attraction.setLongitude(longitude);
								attraction.title = name;
								attraction.houseNumber = houseNumberView.getText().toString();
								attraction.street = streetView.getText().toString();
								attraction.district = municipalityView.getText().toString();
								attraction.zipCode = zipCodeView.getText().toString();
								attraction.phone = telephoneView.getText().toString();
								attraction.email = emailView.getText().toString();
								attraction.description = descriptionView.getText().toString();
								attraction.isPrivate = !addAPictureBtn.isChecked();

								String picturePath = StringUtils.getPathFromUri(formState.pictureUri, AddAPoiActivity.this);
								String capturedPicturePath = picturePath != null && picturePath.startsWith("file:///") ? 
										picturePath.replaceAll("file://", "") : picturePath;
								Navigator.getInstance().startLocateOnMapWithSearch(LocateMode.ADD_A_PLACE, 
										latitude, longitude, zoomLevel, AddAPoiActivity.this, streetView.getText().toString(), capturedPicturePath, attraction);
							}
						} else {
							showErrorMessage(R.string.Please_set_at_least_the_name__);
							return;
						}
					}
				}
			});

			// Edit mode shows Done plus the locate and delete buttons, while add mode shows Next
			// and hides both of them.
			if (editing) {
				addAPoiBtn.setText(R.string.Done);
				locateOnMap.setVisibility(View.VISIBLE);
				locateOnMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						if (isConnectedOrPrompt()) {
							final MapRegion box = getTripDao().findBoxOrDefault(false, true);
							// Unset coordinates take the region centre, and an unset zoom takes
							// gridY here, whereas the add path uses gridX + 1.
							if (box != null && (latitude == -500 || longitude == -500)) {
								final GeoPoint center = box.getCenter();
								if (center != null) {
									latitude = center.latitude;
									longitude = center.longitude;
								}
							}
							if (box != null && zoomLevel < -1) {
								zoomLevel = box.gridY;
							}
							Navigator.getInstance().startLocateOnMapNoMessage(LocateMode.MODIFY_A_PLACE, 
									latitude, longitude, zoomLevel, AddAPoiActivity.this, -1);
						}
					}
				});

				// The stored place is looked up by the draft's poiId; if it is not found, the form
				// stays empty and the delete button gets no listener.
				poi = tripDatabase.loadAttractionDetails(PlaceDraft.getInstance().poiId);
				if (poi != null) {
					// A checked switch means shared, so it shows the opposite of the stored
					// private flag.
					addAPictureBtn.setChecked(!tripDatabase.isAttractionPrivate(poi.dbId));
					// A description for the current locale's language replaces the stored one when
					// present.
					String updatedDescription = getTripDao().findDescriptionHtml(poi.dbId, AppPreferences.getLocale(getApplicationContext()).getLanguage());
					if (updatedDescription != null) {
						poi.description = updatedDescription;
					}
					if (getSettingsDao().exists(poi.iconUrl)) {
						showPicture(getSettingsDao().getBitmap(poi.iconUrl));
					}
					nameView.setText(poi.title);
					// The draft ids are overwritten with the stored place's ids so that savePlace
					// writes them back unchanged.
					formState.subjectId = poi.subjectId;
					formState.categoryId = poi.categoryDbId;
					latitude = poi.getLatitude();
					longitude = poi.getLongitude();
					houseNumberView.setText(poi.houseNumber);
					streetView.setText(poi.street);
					municipalityView.setText(poi.district);
					zipCodeView.setText(poi.zipCode);
					telephoneView.setText(poi.phone);
					emailView.setText(poi.email);
					descriptionView.setText(poi.description);
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							handleDeleteAction();
						}

						// A place whose picture exists in the settings DAO needs the connection
						// prompt before the place and its thumbnail pair are removed; without a
						// picture, the place is removed at once. Both paths return RESULT_OK with
						// action "ACTION_DELETE", so the caller can tell a deletion apart from a
						// save.
						private void handleDeleteAction() {
							if (settingsDao.exists(poi.iconUrl)) {
								if (isConnectedOrPrompt()) {
									tripDatabase.removeAttraction(poi);
									settingsDao.deleteThumbnailPair(poi.iconUrl);
									Intent intent = new Intent();
									intent.setAction("ACTION_DELETE");
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							} else {
								tripDatabase.removeAttraction(poi);
								Intent intent = new Intent();
								intent.setAction("ACTION_DELETE");
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
					});
				}
			} else {
				// In add mode, the municipality is prefilled with the guide title unless the guide
				// is enabled or the package name contains a specific string.
				if (!(getTripDao().isGuideEnabled() || getPackageName().contains("my_gay_trip"))) {
					municipalityView.setText(getTripDao().getGuideTitle(true));
				}
				// new poi
				addAPictureBtn.setChecked(formState.typeResId == R.string.Public_Place);
				addAPoiBtn.setText(R.string.Next);
				delete.setVisibility(View.GONE);
				locateOnMap.setVisibility(View.GONE);
			}
		} catch (final Exception e) {
			logException(e);
			Navigator.getInstance().startGuide(this);
		}
	}

	/**
	 * Background task for loading the selected image
	 */
	private class LoadImage extends AsyncTask<Uri, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Uri... params) {
			Bitmap bitmap = null;
			try {
				// The bitmap is decoded after a fixed 1.5 s wait. Any exception, including an
				// interrupt, is swallowed and yields null, which onPostExecute treats as no
				// picture.
				Thread.sleep(1500L);
				bitmap = StringUtils.loadBitmapFromUri(params[0], getApplicationContext());
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A finishing activity is left alone. Otherwise handler message 93 goes out before the
			// load, and a delayed message with the same code goes out after it.
			if (isFinishing() == false) {
				if (result != null) {
					showPicture(result);
					pictureAdded = true;
				} else {
					pictureAdded = false;
				}
				sendDelayedMessage(93);
			}
		}

		@Override
		protected void onPreExecute() {
			if (isFinishing() == false) {
				sendHandlerMessage(93);
			}
		}
	}

	/**
	 * Shows the picture, or the add-picture hint when there is none.
	 */
	private void showPicture(final Bitmap picture) {
		// Updates go through runOnUiThread; a null picture only restores the hint text and leaves
		// any earlier background in place.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (picture == null) {
					pictureView.setText(R.string.add_picture);
				} else {
					pictureView.setText("");
					final BitmapDrawable drawable = new BitmapDrawable(picture);
					pictureView.setBackgroundDrawable(drawable);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		PoiSaver.getInstance().finishReceiver = null;
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A bundle without a positive type id restores nothing, since getInt defaults to 0. The
		// subject id may be absent too, because onSaveInstanceState writes it only when positive,
		// and then it reads back as 0.
		int typeStringResId = savedInstanceState.getInt("typeStringResId");
		if (typeStringResId > 0) {
			pictureAdded = savedInstanceState.getBoolean("isAddNewPicture", false);
			formState.typeResId = typeStringResId;
			formState.subjectId = savedInstanceState.getInt("idSubjectInDataBase");
			formState.categoryId = savedInstanceState.getInt("categoryId");
			String pictureUriString = savedInstanceState.getString("picturePath");

			if (pictureUriString != null && pictureUriString.length() > 0) {
				// The picture is saved as a file path, so it is rebuilt as a file Uri; if decoding
				// fails, the exception is ignored and the hint text stays.
				Uri uri = Uri.fromFile(new File(pictureUriString));
				formState.pictureUri = uri;
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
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
		// save state
		outState.putInt("typeStringResId", formState.typeResId);
		// The subject id is written only when positive; restore then reads the getInt default of
		// 0.
		if (formState.subjectId > 0) {
			outState.putInt("idSubjectInDataBase", formState.subjectId);
		}
		// save category id
		outState.putInt("categoryId", formState.categoryId);
		// add picture
		outState.putBoolean("isAddNewPicture", pictureAdded);
		// geolocation
		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);
		outState.putInt("poiZoomLevelPref", zoomLevel);
		// POI data
		outState.putString("name", nameView.getText().toString());
		outState.putString("houseNumber", houseNumberView.getText().toString());
		outState.putString("street", streetView.getText().toString());
		outState.putString("municipality", municipalityView.getText().toString());
		outState.putString("zip", zipCodeView.getText().toString());
		outState.putString("phone", telephoneView.getText().toString());
		outState.putString("email", emailView.getText().toString());
		outState.putString("description", descriptionView.getText().toString());
		// The picture is stored as a path resolved from the draft Uri, and onRestoreInstanceState
		// turns it back into a file Uri.
		outState.putString("picturePath", StringUtils.getPathFromUri(formState.pictureUri, this));
	}

	/**
	 * Saves the place from the form; returns -1 after an edit, a message id
	 * after an addition, or -100 when saving failed.
	 */
	private int savePlace(String placeName, String name, boolean isPrivate) {
		// In edit mode the attraction starts from an object built from the loaded poi, so fields
		// the form does not show come from the stored place.
		PointOfInterest attraction = editing && poi != null ? new PointOfInterest(poi) : new PointOfInterest();

		attraction.subjectId = formState.subjectId;
		attraction.categoryDbId = formState.categoryId;
		// Add mode repeats the region fallback of the Next button, so a place saved without a map
		// result still gets the region centre and zoom gridX + 1.
		if (!editing && (latitude == -500 || longitude == -500 || zoomLevel < -1)) {
			MapRegion box = getTripDao().findBoxOrDefault(false, false);
			GeoPoint center = box.getCenter();
			latitude = center.latitude;
			longitude = center.longitude;
			zoomLevel = box.gridX + 1;
		}
		if (latitude != -500 && longitude != -500) {
			// The city id comes from the region box containing the point. When its subregionId is
			// 0 or less and the wrapped region is closed, it is looked up by the region's area id
			// instead.
			MapRegion box = tripDatabase.findBoxByPoint(new GeoPoint(latitude, longitude));
			attraction.region = new OsmFeature(box);
			if (box != null) {
				attraction.cityDbId = box.subregionId;
			}
			if (attraction.cityDbId  <= 0 && box != null && attraction.region.isClosed) {
				attraction.cityDbId = tripDatabase.getCityIdByAreaId(attraction.region.id);
			}
		}
		attraction.setLatitude(latitude);
		attraction.setLongitude(longitude);
		attraction.title = name;
		attraction.houseNumber = houseNumberView.getText().toString();
		attraction.street = streetView.getText().toString();
		attraction.district = municipalityView.getText().toString();
		attraction.zipCode = zipCodeView.getText().toString();
		attraction.phone = telephoneView.getText().toString();
		attraction.email = emailView.getText().toString();
		attraction.description = descriptionView.getText().toString();
		Uri uri = formState.pictureUri;
		if (uri != null) {
			String picturePath = StringUtils.getPathFromUri(uri, this);
			if (picturePath != null) {
				File file = new File(picturePath);
				// A new picture replaces the stored one only in edit mode after a successful load.
				// The override flag passed to saveFromUri is true only when the old icon name is
				// non-empty and present in the settings DAO.
				boolean isModified = editing && pictureAdded && poi != null;

				final String previousPicture = poi != null ? poi.iconUrl : null;
				final boolean override = previousPicture != null && previousPicture.length() > 0;
				if (isModified) {
					// edit
					String remoteFileName = "local_" + UUID.randomUUID().toString() + ".jpg";
					attraction.iconUrl = remoteFileName;
					PoiUpload uploadPOI = new PoiUpload();
					uploadPOI.attractionId = poi.dbId;
					uploadPOI.name = remoteFileName;
					uploadPOI.isActive = true;
					uploadPOI.isPublic = isPrivate;
					uploadPOI.position = tripDatabase.getNextPicturePosition(remoteFileName);
					uploadPOI.setNormalizedTime(file.lastModified());
					uploadPOI.fetchLocation(getApplicationContext());
					settingsDao.saveFromUri(uri, uploadPOI, getApplicationContext(), false, getTripDao(), 
							override && getSettingsDao().exists(previousPicture));
				} else if (pictureAdded) {
					// add
					String remoteFileName = "local_" + UUID.randomUUID().toString() + ".jpg";
					PoiUpload poi = new PoiUpload();
					poi.name = remoteFileName;
					poi.isActive = true;
					poi.isPublic = isPrivate;
					poi.position = tripDatabase.getNextPicturePosition(remoteFileName);
					poi.setNormalizedTime(file.lastModified());
					poi.fetchLocation(getApplicationContext());
					// In add mode iconUrl is set only when saveFromUri reports success, whereas
					// the edit branch sets it before saving.
					if (settingsDao.saveFromUri(uri, poi, getApplicationContext(), false, getTripDao(), true)) {
						attraction.iconUrl = remoteFileName;
					}
				}
			}
		}
		// The isPrivate parameter carries the shared switch state, so the stored private flag is
		// its negation and the upload's isPublic copies it unchanged.
		attraction.isPrivate = !isPrivate;
		// An existing place is saved with the update flag true and returns -1, and a new place is
		// saved with false and returns the confirmation message id.
		if (editing && poi != null) {
			if (tripDatabase.savePlace(attraction, true, placeName, false, this)) {
				return -1;
			}
		} else {
			if (tripDatabase.savePlace(attraction, false, placeName, false, this)) {
				return R.string.Your_place_has_been_added_to_your_favorites__;
			}
		}
		return -100;
	}
	
	/**
	 * Carries the language and name captured when Done was clicked, and runs savePlace off the UI
	 * thread with the shared switch state as its single parameter.
	 */
	class PoiSavingTask extends AsyncTask<Boolean, Object, Boolean> {

		private final String placeName;
		private final String name;

		public PoiSavingTask(final String placeName, final String name) {
			this.placeName = placeName;
			this.name = name;
		}

		/**
		 * @param params whether the place is shared with other travellers
		 */
		@Override
		protected  Boolean doInBackground(Boolean... params) {
			// An exception thrown by savePlace is swallowed and reported as false, exactly like a
			// -100 result.
			try {
				// Only a save that savePlace does not report as failed (-100) counts as success
				// and closes the screen.
				return savePlace(placeName, name, params[0]) != -100;
			} catch (Exception e) {
			}
			
	        return false;
		}

	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        if (result) {
	        	setResult(Activity.RESULT_OK);
				finish();
	        } else {	
	    		// A save that failed or threw takes the back path, which in add mode also removes the place
	    		// created for this form.
	    		handleBack();
	        }
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Handler message 93 goes out before the background save starts.
	        sendHandlerMessage(93);
	    }

	}
}
