/*
 * Shows one point of interest on a Google map through GoogleMtripMap, with no list items and a
 * Done button that leaves the screen. checkMapDataAvailable fills poiModel and locateMode from the
 * intent extras, and onMapCreated starts the base class load task. initOverlays moves the camera
 * to the POI, or to the centre of the trip's bounding box when the POI has no valid location. Back
 * navigation restarts the parent intent stored in the extras, falling back to the guide.
 */
package com.velbevik.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.Navigator;
import com.velbevik.enums.MapMode;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConstants;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

/**
 * This activity locates a {@link PointOfInterest} on an online map.
 */
public class LocatePOIOnOnlineMapActivity extends AbstractGoogleMtripActivity {

    /**
     * the map mode read from the intent
     */
    private MapMode locateMode;
    /**
     * the POI model for which current activity was created
     */
    private PointOfInterest poiModel;

    @Override
    protected Object[] getListItems() {
        // An empty array rather than null; the list setters and refresh below do nothing.
        return new Object[0];
    }

    @Override
    protected void setListItems(Object[] itemsList) {
    }

    @Override
    protected void refreshItems() {
    }

    @Override
    protected void onMapCreated() {
        super.onMapCreated();
        // The load task is started only after the superclass has handled map creation.
        startLoadTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        poiModel = null;
        locateMode = null;
    }

    @Override
    public Class getActivityClass() {
        // Names the offline LocatePOIOnMapActivity as this screen's activity class.
        return LocatePOIOnMapActivity.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.locate_on_online_map_activity;
    }

    @Override
    protected void configureMapLoading() {
        // set done button
        Button btn = ((Button) findViewById(R.id.routeBtn));
        // The route button is relabelled Done and calls handleBack, so it leaves the same way as
        // back navigation.
        btn.setText(R.string.Done);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    protected boolean checkMapDataAvailable() {
        getTripDao();
        getSettingsDao();
        Intent i = getIntent();
        boolean isPicture = i.getBooleanExtra("is_picture", false);
        locateMode = MapMode.fromValue(i.getIntExtra("com.velbevik.map.mode", MapMode.LOCATE_POI.value));
        // Mode defaults to LOCATE_POI and the POI id to -10 when the extras are missing.
        int poiId = i.getIntExtra("ID_POI_KEY", -10);

        // This first branch is extra here: LOCATE_POI_TRIP_JOURNAL with is_picture looks the id up
        // through the journal DAO's findEntry. The rest keeps the same order, with
        // LOCATE_POI_PICTURE reading ID_PICTURE and other modes with is_picture treating
        // ID_POI_KEY as a picture id.
        if (locateMode == MapMode.LOCATE_POI_TRIP_JOURNAL && isPicture) {
            poiModel = new PointOfInterest(getJournalDao().findEntry("", poiId, true), tripDatabase);
        } else if (locateMode == MapMode.TRIP_JOURNAL) {
            poiModel = new PointOfInterest(getJournalDao().getEntry(poiId), tripDatabase);
        } else if (locateMode == MapMode.LOCATE_POI && isPicture) {
            poiModel = tripDatabase.loadAttractionDetails(poiId);

        } else if (locateMode == MapMode.LOCATE_POI_PICTURE && isPicture) {
            int pictureId = i.getIntExtra("ID_PICTURE", -10);
            poiModel = new PointOfInterest(tripDatabase.getPicture(null, pictureId, true), tripDatabase);
        } else if (isPicture) {
            poiModel = new PointOfInterest(tripDatabase.getPicture(null, poiId, true), tripDatabase);
        } else {
            poiModel = tripDatabase.loadAttractionDetails(poiId);
        }
        return true;
    }

    @Override
    protected void initOverlays() {
        // No camera move once the activity is finishing or the map is gone.
        if (mapView == null || isFinishing()) {
            return;
        }
        // animate camera for POI location
        if (poiModel != null && poiModel.isValid()) {
            ((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(poiModel.getLatitude(), poiModel.getLongitude()), AppConstants.DEFAULT_ZOOM));
        } else {
            // Fallback when there is no POI or isValid fails: centre on the trip bounding box,
            // using its gridX as the zoom; the camera stays put if the box or its centre is null.
            MapRegion region = tripDatabase.getBoundingBox(false, false);
            if (region != null) {
                GeoPoint center = region.getCenter();
                if (center != null) {
                    ((GoogleMtripMap) mapView).animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(center.latitude, center.longitude), region.gridX));
                }
            }
        }
    }

    @Override
    protected void onMapShown() {
        // nothing to do
    }

    @Override
    protected void handleBack() {
        // Any exception while reading or starting the stored parent intent skips finish and opens
        // the guide through Navigator instead.
        try {
            Intent i = (Intent) getIntent().getParcelableExtra("KY_PARENT_INTENT");
            startActivity(i);
            finish();
        } catch (Exception ex) {
            Navigator navigator = Navigator.getInstance();
            navigator.startGuide(this);
        }
    }

    @Override
    public void setLevel(float newHeading) {
    }

    @Override
    public boolean isActive() {
        // Reports inactive in every case, and setLevel ignores heading updates.
        return false;
    }
}
