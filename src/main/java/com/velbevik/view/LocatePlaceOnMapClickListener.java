/*
 * Click handler on the add-place edit screen that fills in a default position before it opens the
 * map to locate the place, writing those defaults back into the activity's fields.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.enums.LocateMode;
import com.velbevik.osm.geo.MapRegion;

import org.pellatec.track.GeoPoint;

final class LocatePlaceOnMapClickListener
	implements android.view.View.OnClickListener
{

	public final void onClick(View view)
	{
		// Missing coordinates fall back to the region centre and a missing zoom to gridY, then the
		// modify-place map opens. With no region, the current values are passed unchanged.
		MapRegion mapRegion = activity.getTripDao().findBoxOrDefault(false, true);
		if(mapRegion != null)
		{
			// -500 marks an unset coordinate. If either one is unset, both take the centre; if the
			// region has no centre, both stay unchanged.
			if(activity.latitude == -500D || activity.longitude == -500D)
			{
				GeoPoint wayPoint = mapRegion.getCenter();
				if(wayPoint != null)
				{
					activity.latitude = wayPoint.latitude;
					activity.longitude = wayPoint.longitude;
				}
			}
			// Zoom levels of -1 and above are kept; only a smaller value is replaced.
			if(activity.zoomLevel < -1)
				activity.zoomLevel = mapRegion.gridY;
		}
		Navigator.getInstance().startLocateOnMapNoMessage(LocateMode.MODIFY_A_PLACE, activity.latitude, activity.longitude, activity.zoomLevel, activity, -1);
	}

	LocatePlaceOnMapClickListener(AddAPoiEditActivity activity)
	{
		super();
		this.activity = activity;
	}

	final AddAPoiEditActivity activity;
}
