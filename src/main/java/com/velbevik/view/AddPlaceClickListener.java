/*
 * Handles the confirm click of AddAPoiEditActivity. In edit mode it checks the name and location,
 * then runs SavePlaceTask with the share switch state. In add mode it checks only the name, fills
 * a missing location and zoom from the trip's map region, builds an unsaved PointOfInterest from
 * the form fields and opens the locate-on-map screen with it. Throughout, -500 marks an unset
 * coordinate. The activity's latitude, longitude and zoomLevel fields are written here, so the
 * fallback values stay on the activity after the click.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.enums.LocateMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.SwitchButton;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

final class AddPlaceClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		// toString() on the field text gives a string that may be empty. The length check is what
		// rejects a blank name.
		String placeName = activity.nameView.getText().toString();
		if(activity.editMode)
		{
			// In edit mode a name is required, and so is a location. Location counts as missing
			// only when both coordinates still hold the -500 sentinel.
			if(placeName == null || placeName != null && placeName.length() <= 0 || activity.latitude == -500D && activity.longitude == -500D)
			{
				activity.showMessage(R.string.Please_set_at_least_the_name_and_location_of_the_place__);
			} else
			if(activity.isConnectedOrPrompt())
			{
				// The task receives this listener, which gives it the activity, language and
				// shareSwitch fields. Its single Boolean argument is the switch state at the
				// moment of the click.
				new SavePlaceTask(this, placeName)
				.execute(new Boolean[] {
					Boolean.valueOf(shareSwitch.isChecked())
				});
			}
		} else
		if(placeName == null || placeName != null && placeName.length() <= 0)
		{
			activity.showMessage(R.string.Please_set_at_least_the_name__);
		} else
		if(activity.isConnectedOrPrompt())
		{
			// Add mode does not save here. It fills in a region-centre fallback location and hands
			// the unsaved place to the locate-on-map screen.
			MapRegion region = activity.getTripDao().findBoxOrDefault(false, true);
			// This test is looser than the edit-mode one. A single unset coordinate is enough, and
			// so is a zoom below -1. For example, latitude 48.8 with longitude -500 triggers the
			// fallback, which replaces both coordinates.
			if(activity.latitude == -500D || activity.longitude == -500D || activity.zoomLevel < -1)
			{
				GeoPoint geopoint = region.getCenter();
				if(geopoint != null)
				{
					activity.latitude = geopoint.latitude;
					activity.longitude = geopoint.longitude;
				}
				// The zoom is derived as gridX + 1 even when the centre is null and the
				// coordinates stay at -500.
				activity.zoomLevel = region.gridX + 1;
			}
			PointOfInterest place = new PointOfInterest();
			place.subjectId = activity.draft.subjectId;
			place.categoryDbId = activity.draft.categoryId;
			place.setLatitude(activity.latitude);
			place.setLongitude(activity.longitude);
			place.title = placeName;
			place.houseNumber = activity.houseNumberView.getText().toString();
			place.street = activity.streetView.getText().toString();
			place.district = activity.municipalityView.getText().toString();
			place.zipCode = activity.zipCodeView.getText().toString();
			place.phone = activity.telephoneView.getText().toString();
			place.email = activity.emailView.getText().toString();
			place.description = activity.descriptionView.getText().toString();
			// The place is private exactly when the share switch is off.
			place.isPrivate = !shareSwitch.isChecked();
			String imagePath = StringUtils.getPathFromUri(activity.draft.pictureUri, activity);
			if(imagePath != null && imagePath.startsWith("file:///"))
				imagePath = imagePath.replaceAll("file://", "");
			// The street text is passed separately as well, next to the coordinates and zoom,
			// which may have been updated above.
			Navigator.getInstance().startLocateOnMapWithSearch(LocateMode.ADD_A_PLACE, activity.latitude, activity.longitude, activity.zoomLevel, activity, activity.streetView.getText().toString(), imagePath, place);
		}
	}

	AddPlaceClickListener(AddAPoiEditActivity activity, String language, SwitchButton shareSwitch)
	{
		super();
		this.activity = activity;
		this.language = language;
		this.shareSwitch = shareSwitch;
	}

	final AddAPoiEditActivity activity;
	// normalized language code the place is saved with
	final String language;
	final SwitchButton shareSwitch;

}
