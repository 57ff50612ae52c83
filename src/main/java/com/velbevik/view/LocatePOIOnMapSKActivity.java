/*
 * Shows one point of interest on an SKMapSurfaceViewIMap map as a marker annotation with a callout
 * balloon. configureMapLoading inflates the balloon view, and checkMapDataAvailable loads poiModel
 * and locateMode from the intent extras. onMapShown queues a task on the map surface that builds
 * the marker, adds it as an annotation keyed by the POI's database id and shows the POI. When that
 * annotation is selected, its id is looked up again to fill the balloon, which is placed above the
 * marker; a single tap hides it.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.enums.MapMode;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.FontManager;
import com.velbevik.util.MarkerFactory;
import com.quito.guide.R;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKScreenPoint;

/**
 * This activity locates a {@link PointOfInterest} on a map.
 */
public class LocatePOIOnMapSKActivity extends AbstractSKActivity {
    /**
     * the balloon view to be shown for current selected annotation
     */
    private View balloonView;
    /**
     * the marker view created for the located POI
     */
    View markerView;
    /**
     * the POI model for which current activity was created
     */
    PointOfInterest poiModel;
    /**
     * the map mode read from the intent
     */
    private MapMode locateMode;

    @Override
    protected int getLayoutResId() {
        return R.layout.locate_poi_on_map_sk_activity;
    }

    @Override
    protected void configureMapLoading() {
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        balloonView = inflater.inflate(R.layout.custom_balloon_overlay_osm_no_arrow, null);
        // The arrow child is hidden; this one view is reused as the callout's content for every
        // selection.
        balloonView.findViewById(R.id.arrowBallon1).setVisibility(View.GONE);
    }

    /**
     * Reads the POI to locate from the intent, according to the map mode.
     */
    @Override
    protected boolean checkMapDataAvailable() {
        // Both results are discarded; the lookups below go through the tripDatabase field.
        getTripDao();
        getSettingsDao();
        // now we'll read mode from intent
        Intent i = getIntent();
        boolean isPicture = i.getBooleanExtra("is_picture", false);
        locateMode = MapMode.fromValue(i.getIntExtra("com.velbevik.map.mode", MapMode.LOCATE_POI.value));
        // Mode defaults to LOCATE_POI and the POI id to -10 when the extras are missing.
        int poiId = i.getIntExtra("ID_POI_KEY", -10);

        // TRIP_JOURNAL ignores is_picture, LOCATE_POI with is_picture still loads an attraction,
        // LOCATE_POI_PICTURE reads the separate ID_PICTURE extra, and any other mode with
        // is_picture treats ID_POI_KEY as a picture id.
        if (locateMode == MapMode.TRIP_JOURNAL) {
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
    protected void onMapShown() {
        // Nothing is queued without a map view or a loaded POI.
        if (mapView != null && poiModel != null) {
            ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // do nothing if is finishing
                    if (isFinishing() || mapView == null) {
                        return;
                    }
                    // markerView is kept in the field because onAnnotationSelected uses its
                    // measured height to place the callout; the annotation's id is poiModel.dbId,
                    // which is read back there as an attraction id.
                    markerView = BalloonFactory.createMarkerView(poiModel.typeId, poiModel.typeName, getApplicationContext(), R.layout.marker_layout);
                    ((SKMapSurfaceViewIMap) mapView).addMapAnnotation(MarkerFactory.createMarker(poiModel.dbId,
                                                                        poiModel.getLatitude(),
                                                                        poiModel.getLongitude(),
                                                                        markerView));
                    ((SKMapSurfaceViewIMap) mapView).showPoi(poiModel);
                }
            });
            // Runs straight after queueing, not inside the task, so the balloon is attached to the
            // callout before the marker exists.
            calloutView.setCustomView(balloonView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are cleared only after the superclass teardown.
        poiModel = null;
        locateMode = null;
        balloonView = null;
    }

    @Override
    public String getPositionKey() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getMessageKey() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getCurrentSubjectKey() {
        return null;
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion region) {
    }

    @Override
    public void onSingleTap(SKScreenPoint point) {
        // A tap anywhere on the map hides the balloon; onAnnotationSelected shows it again.
        if (calloutView != null) {
            calloutView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected void handleBack() {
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
    public void onAnnotationSelected(SKAnnotation annotation) {
        // The annotation's unique id is treated as an attraction id, matching the dbId given to
        // the marker; the subject entry then supplies the balloon's colour index and symbol.
        PointOfInterest poi = getTripDao().loadAttractionDetails(annotation.getUniqueID());
        OsmPoi osmModel = getTripDao().loadSubjectEntry(poi.subjectId);
        boolean isSubjectVisible = getTripDao().showsRating(poi.subjectId);
        String text = poi.title;
        // When the subject does not show ratings, -111.0F is passed in place of the POI's scale.
        float typeID = isSubjectVisible ? poi.scale : -111.0F;
        int index = osmModel.mainColor;
        String icon = osmModel.symbol;
        BalloonFactory.fillBalloonView(text,
                                       typeID,
                                       index,
                                       icon,
                                       FontManager.getMtripSubjectsTypeface(getApplicationContext()),
                                       isSubjectVisible,
                                       balloonView);
        // The callout sits half the marker's height above the annotation's y offset, e.g. offset
        // 40 and marker height 61 give 40 - 30 = 10 with integer division; markerView must already
        // have been built in onMapShown.
        calloutView.setVerticalOffset(annotation.getOffset().getY() - markerView.getMeasuredHeight() / 2);
        calloutView.showAtLocation(annotation.getLocation(), true);
    }
}
