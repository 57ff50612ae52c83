/*
 * Lets the user pick a location on an online Google map and returns it to the calling activity.
 * initOverlays moves the camera to the center given in the intent extras, if any. The Save button
 * returns the camera target in a bundle under LOCATION_BUNDLE_KEY, and back cancels.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.util.AppConstants;
import com.quito.guide.R;

public class LocateOnOnlineMapActivity extends AbstractGoogleMtripActivity {

	@Override
	public final Class getActivityClass() {
		return LocateOnMapActivity.class;
	}
	
	@Override
	protected final int getLayoutResId() {
		return R.layout.locate_on_online_map_activity;
	}

	@Override
	protected final void configureMapLoading() {
		Button routeBtn = (Button) findViewById(R.id.routeBtn);
		routeBtn.setText(R.string.Save);

		routeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Intent resultIntent2 = new Intent();
				Bundle resultBundle = new Bundle();

				LatLng cenrerCamera = ((GoogleMtripMap)mapView).getMap().getCameraPosition().target;

				resultBundle.putDouble("center_latitude_key", cenrerCamera.latitude);
				resultBundle.putDouble("center_longitude_key", cenrerCamera.longitude);
				// Only latitude and longitude are returned, with no zoom or mode, unlike the
				// SK-based screen.
				resultIntent2.putExtra("LOCATION_BUNDLE_KEY", resultBundle);

				setResult(Activity.RESULT_OK, resultIntent2);
				finish();
			}
		});
	}
	
	@Override
	protected final boolean checkMapDataAvailable() {
		// Always false, whatever data is present.
		return false;
	}

	@Override
	protected final void initOverlays() {

		Bundle b = getIntent().getExtras();
		final double centerLatitude = b.getDouble("center_latitude_key", -500.0);
		final double centerLongitude = b.getDouble("center_longitude_key", -500.0);

		// -500.0 marks a missing extra and lies outside every valid latitude and longitude. The
		// camera moves only when both values are present, using the default zoom.
		if (centerLatitude != -500.0 && centerLongitude != -500.0) {
			((GoogleMtripMap)mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLatitude, centerLongitude), AppConstants.DEFAULT_ZOOM));
		}
	}

	@Override
	protected final void handleBack() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public final boolean isActive() {
		return false;
	}

	@Override
	public final void setLevel(float level) {
		
	}
	
	@Override
	protected final void refreshItems() {
		
	}
	
	@Override
	protected final void onMapShown() {
		
	}
	
	@Override
	protected final Object[] getListItems() {
		return new Object[0];
	}

	@Override
	protected final void setListItems(Object[] items) {
		
	}
}
