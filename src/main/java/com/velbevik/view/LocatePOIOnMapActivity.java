/*
 * Shows one point of interest on an offline map, with mapView cast to ModelOverlay throughout.
 * checkMapDataAvailable reads the intent extras and fills poiModel and locateMode. onMapShown then
 * uses those fields to draw either a journal bitmap route or a plain route for that point.
 * initOverlays places the camera from a position saved in settings, or from the map's start
 * position. The ItemListener callbacks pass balloon opening and closing back to the overlay, and
 * back navigation restarts the parent intent carried in the extras, or the guide when that fails.
 */
package com.velbevik.view;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.Navigator;
import com.velbevik.enums.MapMode;
import com.velbevik.map.MapController;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.ItemListener;
import com.velbevik.osm.views.markers.ModelOverlay;
import com.velbevik.osm.views.overlay.DrawableItemBase;
import com.velbevik.util.AppConfig;
import com.quito.guide.R;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.android.maps.overlay.OverlayItem;

public class LocatePOIOnMapActivity extends AbstractGeneralMtripMapViewActivity implements ItemListener {

    private MapMode locateMode;
    private PointOfInterest poiModel;

    @Override
    public MapController createMapView() {
        return new ModelOverlay(this.getApplicationContext(),getTripDao());
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.locate_poi_on_map_activity;
    }

    @Override
    protected void showLoadingIndicator() {

    }

    @Override
    protected void configureMapLoading() {

    }

    @Override
    protected void onMapCreated(){
        // The map view goes into the mapContentView container and is then wired to the layout's
        // zoom buttons and to this activity as item listener, so balloon callbacks arrive here.
        LinearLayout mapview = (LinearLayout) this.findViewById(R.id.mapContentView);
        mapview.addView((View)this.mapView);
        ((ModelOverlay)mapView).setZoomButtons(this.findViewById(R.id.zoomPlusIB), this.findViewById(R.id.zoomMinusIB));
        ((ModelOverlay)mapView).setListener(this);
    }

    @Override
    protected boolean checkMapDataAvailable() {
        // Both results are discarded; the lookups below go through the tripDatabase field.
        getTripDao();
        getSettingsDao();

        Intent i = getIntent();
        boolean isPicture = i.getBooleanExtra("is_picture", false);
        // Mode defaults to LOCATE_POI when the extra is absent; the POI id defaults to -10 and is
        // passed to the lookups unchanged.
        locateMode = MapMode.fromValue(i.getIntExtra("com.velbevik.map.mode",MapMode.LOCATE_POI.value));

        int poiId = i.getIntExtra("ID_POI_KEY", -10);

        // Branch order matters: TRIP_JOURNAL ignores is_picture, LOCATE_POI with is_picture still
        // loads an attraction, only LOCATE_POI_PICTURE reads a separate ID_PICTURE extra, and any
        // other mode with is_picture treats ID_POI_KEY as a picture id. For example,
        // LOCATE_POI_TRIP_JOURNAL with is_picture false reaches the last branch and loads
        // attraction poiId.
        if (locateMode == MapMode.TRIP_JOURNAL){
            poiModel = new PointOfInterest(getJournalDao().getEntry(poiId), tripDatabase);
        }else if (locateMode == MapMode.LOCATE_POI && isPicture){
            poiModel = tripDatabase.loadAttractionDetails(poiId);

        }else if (locateMode == MapMode.LOCATE_POI_PICTURE && isPicture){
            int pictureId = i.getIntExtra("ID_PICTURE", -10);
            poiModel = new PointOfInterest(tripDatabase.getPicture(null, pictureId, true), tripDatabase);

        }else if (isPicture){
            poiModel = new PointOfInterest(tripDatabase.getPicture(null, poiId, true), tripDatabase);
        }else{
            poiModel = tripDatabase.loadAttractionDetails(poiId);
        }
        // Reports data as available whichever branch ran.
        return true;
    }

    @Override
    protected void initOverlays() {
        // A saved position is used only if it lies inside the map file's bounding box; otherwise
        // the start position and start zoom are used.
        if (hasSavedMapPosition()){
            AppConfig.getInstance(this.getApplicationContext());
            String appName = AppConfig.getAppName();
            GeoPoint currPos = ((ModelOverlay)mapView).getMapPosition().getStartPosition();
            // Missing keys fall back to the map's start coordinates and start zoom, so with
            // nothing saved the camera lands on the start position.
            float lat = settings.getFloat(getLatitudeKey(appName),   (float)currPos.latitude);
            float lon = settings.getFloat(getLongitudeKey(appName),  (float)currPos.longitude);
            // The zoom is stored as an int and is narrowed to a byte when the position is built.
            int zoomLevel = settings.getInt(getZoomLevelKey(appName), ((ModelOverlay)mapView).getMapPosition().getStartZoomLevel().byteValue());
            GeoPoint userPos = new GeoPoint(lat, lon);
            MapPosition mapPos = null;
            // For example, a saved point outside the loaded map file's bounding box is dropped,
            // and the camera goes to the start position at the start zoom rather than the saved
            // zoom.
            if (((ModelOverlay)mapView).getMapPosition().getMapFileInfo().boundingBox.contains(userPos)){
                mapPos = new MapPosition(userPos, (byte)zoomLevel);
            }else if (currPos != null){
                mapPos = new MapPosition(currPos, ((ModelOverlay)mapView).getMapPosition().getStartZoomLevel());
            }
            if (mapPos != null){
                ((ModelOverlay)mapView).getMapController().setMapPosition(mapPos);
            }
        }else{
            ((ModelOverlay)mapView).getMapController().setMapPosition(
                    new MapPosition(((ModelOverlay)mapView).getMapPosition().getStartPosition(),(byte)((ModelOverlay)mapView).getMapPosition().getStartZoomLevel()));
        }
    }

    @Override
    protected void onMapShown(){
        // LOCATE_POI_TRIP_JOURNAL counts as a journal view here even though checkMapDataAvailable
        // loads it through the picture or attraction branches. Journal modes draw the route with a
        // bitmap fetched from the journal DAO by the POI title; other modes draw the plain route.
        boolean isWall = locateMode!=null && (locateMode == MapMode.TRIP_JOURNAL || locateMode == MapMode.LOCATE_POI_TRIP_JOURNAL);
        if (isWall){
            ((ModelOverlay)mapView).showBitmapRoute(poiModel, getJournalDao().getBitmap(poiModel.title));
        }else{
            ((ModelOverlay)mapView).showRoute(poiModel);
        }
    }

    @Override
    protected void onLayersLoaded(){
        // The superclass finishes its handling first; the overlay redraw is skipped if the map
        // view is gone.
        super.onLayersLoaded();
        if (mapView != null){
            ((ModelOverlay)mapView).refreshLayers();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        poiModel = null;
        locateMode = null;
    }

    /*************** item listener ************ */
    @Override
    public void onItemAction(RouteNode item) {

    }

    @Override
    public void onBalloonOpen(OverlayItem layer, RouteNode item, DrawableItemBase balloonItem) {
        // Null-checked so a callback arriving with no map view is ignored; onClose does the same.
        if (mapView != null){
            ((ModelOverlay)mapView).setBalloonItem(balloonItem);
        }
    }

    @Override
    public void onClose() {
        if (mapView != null){
            ((ModelOverlay)mapView).clearSelection();
        }
    }
    /*************** END item listener ************ */

    @Override
    public String getPositionKey() {
        return null;
    }

    @Override
    public String getSubtitle() {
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
    public void setLevel(float heading){
        ModelOverlay mapOverlay = (ModelOverlay)getMapView();
        // The heading is rounded to the nearest whole number before reaching the overlay, e.g.
        // 12.6 becomes 13.0 and 12.4 becomes 12.0.
        mapOverlay.setHeading(((float)Math.round(heading)));
    }

    @Override
    public boolean isActive(){
        // With no map view this reports active; otherwise it is active only while the overlay has
        // no current location.
        if (mapView == null){
            return true;
        }
        return ((ModelOverlay)getMapView()).getCurrentLocation() == null;
    }

    @Override
    protected void handleBack()
    {
        // Any exception while reading or starting the stored parent intent skips finish and opens
        // the guide through Navigator instead.
        try{
            Intent i = (Intent)getIntent().getParcelableExtra("KY_PARENT_INTENT");
            startActivity(i);
            finish();
        }catch(Exception ex){
            Navigator navigator = Navigator.getInstance();
            navigator.startGuide(this);
        }
    }
}
