/*
 * Saves a point of interest from AddAPoiEditActivity's form off the main thread. onPreExecute
 * shows loading indicator 93. saveInBackground copies the stored place in edit mode or starts a
 * fresh one, fills in location, address and contact fields from the views, may register the picked
 * picture as a PoiUpload, and writes the place through tripDatabase.savePlace. onPostExecute
 * finishes the activity with RESULT_OK on a true result and calls handleBack otherwise. The owning
 * AddPlaceClickListener supplies the activity and language, and the constructor supplies the
 * title.
 */
package com.velbevik.view;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.model.PoiUpload;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.StringUtils;

import org.pellatec.track.GeoPoint;

import java.io.File;
import java.util.UUID;

/**
 * Builds the place from the form and saves it in edit mode. The new picture is queued for upload
 * as well.
 */
final class SavePlaceTask  extends AsyncTask
{

	protected final Object doInBackground(Object params[])
	{
		return saveInBackground((Boolean[])params);
	}

	protected final void onPostExecute(Object result)
	{
		// A null result comes from an exception in saveInBackground and is handled the same as a
		// false save.
		Boolean success = (Boolean)result;
		// saveInBackground always returns null, so this always takes the handleBack path. In add
		// mode that removes nothing, because editedPlace is null.
		super.onPostExecute(success);
		if(success != null && success.booleanValue())
		{
			owner.activity.setResult(Activity.RESULT_OK);
			owner.activity.finish();
		} else
		{
			owner.activity.handleBack();
		}
	}

	protected final void onPreExecute()
	{
		super.onPreExecute();
		owner.activity.showLoading(93);
	}

	private Boolean saveInBackground(Boolean params[])
	{
		try
		{
			AddAPoiEditActivity activity = owner.activity;
			// The place name is this task's own name.
			String language = owner.language;
			String title = name;
			// The first execute argument sets visibility: true makes the place and its picture
			// upload public. A missing argument throws and gives the null result.
			boolean isPublic = params[0].booleanValue();
			PointOfInterest place;
			if(activity.editMode && activity.editedPlace != null) {
				// Editing starts from a copy of the stored place, so fields not set below keep
				// their stored values.
				place = new PointOfInterest(activity.editedPlace);
			} else {
				place = new PointOfInterest();
			}
			// Subject and category always come from the draft and overwrite any values copied from
			// the stored place.
			place.subjectId = activity.draft.subjectId;
			place.categoryDbId = activity.draft.categoryId;
			// In add mode with no location yet, the position falls back to the centre of the
			// trip's map region. For example, gridX 14 gives zoom 15.
			if(!activity.editMode && (activity.latitude == -500D || activity.longitude == -500D || activity.zoomLevel < -1))
			{
				MapRegion mapRegion = activity.getTripDao().findBoxOrDefault(false, false);
				GeoPoint center = mapRegion.getCenter();
				// The fallback is written back to the activity's fields, so a later save reuses it
				// and does not compute it again.
				activity.latitude = center.latitude;
				activity.longitude = center.longitude;
				activity.zoomLevel = mapRegion.gridX + 1;
			}
			place.setLatitude(activity.latitude);
			place.setLongitude(activity.longitude);
			place.title = title;
			// Text is copied as it stands, so an empty view stores an empty string over the value
			// copied from the stored place.
			place.houseNumber = activity.houseNumberView.getText().toString();
			place.street = activity.streetView.getText().toString();
			place.district = activity.municipalityView.getText().toString();
			place.zipCode = activity.zipCodeView.getText().toString();
			place.phone = activity.telephoneView.getText().toString();
			place.email = activity.emailView.getText().toString();
			place.description = activity.descriptionView.getText().toString();
			Uri uri = activity.draft.pictureUri;
			if(uri != null)
			{
				// The file is used only for its last-modified time, which becomes the upload's
				// normalized time.
				File file = new File(StringUtils.getPathFromUri(uri, activity));
				// A picture only counts when the image load succeeded. Each upload gets a fresh
				// name of the form local_<uuid>.jpg.
				if(activity.editMode && activity.pictureAdded && activity.editedPlace != null)
				{
					String previousIconUrl = activity.editedPlace.iconUrl;
					// Null and empty both count as having no previous icon.
					boolean hadIconUrl = previousIconUrl != null && previousIconUrl.length() > 0;
					String pictureName = (new StringBuilder()).append("local_").append(UUID.randomUUID().toString()).append(".jpg").toString();
					// In edit mode the new name goes on the place before the upload is queued,
					// whatever saveFromUri returns.
					place.iconUrl = pictureName;
					PoiUpload toUpload = new PoiUpload();
					// Edit-mode uploads are tied to the stored place's dbId. The new-place branch
					// leaves attractionId at its default.
					toUpload.attractionId = activity.editedPlace.dbId;
					toUpload.name = pictureName;
					toUpload.isActive = true;
					toUpload.isPublic = isPublic;
					// The picture's position comes from tripDatabase, based on this picture name.
					toUpload.position = activity.tripDatabase.getNextPicturePosition(pictureName);
					toUpload.setNormalizedTime(file.lastModified());
					toUpload.fetchLocation(activity.getApplicationContext());
					// The last flag is true only when the old icon name is non-empty and its local
					// file exists.
					activity.settingsDao.saveFromUri(uri, toUpload, activity.getApplicationContext(), false, activity.getTripDao(),
							hadIconUrl && activity.getSettingsDao().exists(previousIconUrl));
				} else
				if(activity.pictureAdded)
				{
					String pictureName = (new StringBuilder()).append("local_").append(UUID.randomUUID().toString()).append(".jpg").toString();
					PoiUpload toUpload = new PoiUpload();
					toUpload.name = pictureName;
					toUpload.isActive = true;
					toUpload.isPublic = isPublic;
					toUpload.position = activity.tripDatabase.getNextPicturePosition(pictureName);
					toUpload.setNormalizedTime(file.lastModified());
					toUpload.fetchLocation(activity.getApplicationContext());
					// For a new place the last saveFromUri flag is always true.
					boolean queued = activity.settingsDao.saveFromUri(uri, toUpload, activity.getApplicationContext(), false, activity.getTripDao(), true);
					// For a new place, the icon is linked only if queuing the upload succeeded.
					if(queued)
						place.iconUrl = pictureName;
				}
			}
			// isPrivate is always the inverse of the public flag.
			place.isPrivate = !isPublic;
			if(activity.editMode && activity.editedPlace != null) {
				// The second savePlace argument is true only when an existing place is being
				// updated.
				return Boolean.valueOf(activity.tripDatabase.savePlace(place, true, language, false, activity));
			} else {
				return Boolean.valueOf(activity.tripDatabase.savePlace(place, false, language, false, activity));
			}
		}
		catch(Exception exception)
		{
			// Any exception, including a missing argument, ends here and gives the null that
			// onPostExecute handles as a failure.
			return null;
		}
	}

	SavePlaceTask(AddPlaceClickListener owner, String name)
	{
		super();
		this.owner = owner;
		this.name = name;
	}

	/**
	 * Listener that created the task. Its activity and language are read during the save.
	 */
	final AddPlaceClickListener owner;
	/**
	 * Title given to the saved place.
	 */
	final String name;
}
