/*
 * Drives a map screen that shows a trip's points of interest both as map annotations and as a
 * horizontal page gallery, and keeps the two in step. When the map surface is created, a
 * background task loads the bounding region. It then centres the map, sets up the callout balloon,
 * reads the trip, date mode and date range from settings, and restarts cursor loader 0. The loaded
 * cursor fills the gallery. Selecting a gallery page moves the map to that item, and tapping an
 * annotation either scrolls the gallery to it or shows a callout. Preference keys are built from
 * the concrete activity class name and the app name, and some keys also include the trip id, so
 * each subclass and trip keeps its own state.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.enums.DateMode;
import com.velbevik.data.GuideQuery;
import com.velbevik.map.MapController;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MapOverlays;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;

import org.pellatec.track.GeoPoint;

import java.util.Date;

public abstract class AbstractGuideBrowserMapSKActivity extends AbstractTripMapActivity
		implements
			LoaderManager.LoaderCallbacks, LocalizedLabels, SKMapSurfaceListener {

    protected Location currentLocation;
    LayoutInflater layoutInflater;
    protected String optionPrefix = "optComp";
    private int pendingPosition;
    protected int initialPosition;
    BannerGallery bannerGallery;

    private SKMapRowAdapter adapter2;
    private MatrixCursor emptyCursor;
    protected DateMode dateMode;
    String tripName;
    int tripIndex;
    protected int tripId;

    abstract public GuideQuery getPoiDataSource();

    protected Date startDate;
    protected Date endDate;

    protected Trip tripPeriod;
    protected int periodStart;
    protected int periodEnd;

    PointOfInterest currentTrip;

    protected AddRemoveButtonTextView pendingAddButton;
    private LayoutInflater inflater2;
    protected boolean hasOverlay;
    private String cityCenterLabel;
    protected int dayNumber;

    SKAnnotation selectedAnnotation;
    private SKAnnotationLoaderThread regionLoadTask;

    protected SKCalloutView calloutView;

    /**
     * Static, so it is shared by every instance and by both reloadTrip and onMapRegionChangeEnded.
     * A start by either one blocks the other for 1000 ms; for example, a region change at t=0
     * makes a reloadTrip at t=600 do nothing.
     */
    private static long lastRegionChangeTime;

    protected boolean autoScrollEnabled=true;

    private SKMarkerLoaderThread poiLoadTask;

    private String[] cursorColumns={"_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER",
            "ZVISIT_ZPERIODTYPE", "ZA_ZLATITUDE",
            "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD",
            "ZA_ZIDMTRIP",
            "ZCITYAREA_ZNAME", "ZA_ZSUBJECT"};

    private boolean firstLoad=true;

    @Override
    public final MapController createMapView() {
        return (SKMapSurfaceViewIMap) findViewById(R.id.glSurface);
    }

    /**
     * Key under which the current subject id is stored. checkMapDataAvailable reads tripId from
     * it, and the callout click writes the selected annotation's subject to it before navigating.
     */
    @Override
	public String getCurrentSubjectKey() {
		String str = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + str + "_" + AppConfig.getAppName();
	}

	@Override
	public final String getSubtitle() {
        String str = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return  "KY_MAP_MODE_" + str + "_" + AppConfig.getAppName();
    }

    /**
     * Per-trip key for the stored start date. For prefix "optComp", class a.B and tripId 12 it
     * gives "optComp_startdate_a.B_12_" followed by the app name. tripId must already be set, so
     * this is only meaningful after checkMapDataAvailable has read it.
     */
    public String getFooter() {
		String str1 = optionPrefix;
        String str2 = getActivityClass().getName();
        int i = tripId;
        AppConfig.getInstance(getApplicationContext());
        return str1 + "_startdate_" + str2 + "_" + i + "_" + AppConfig.getAppName();
	}

	/**
	 * Per-trip key for the stored end date, built like getFooter but with "_enddate_".
	 */
	public String getHeader() {
		String str1 = optionPrefix;
        String str2 = getActivityClass().getName();
        int i = tripId;
        AppConfig.getInstance(getApplicationContext());
        return str1 + "_enddate_" + str2 + "_" + i + "_" + AppConfig.getAppName();
	}

	/**
	 * Per-trip key passed to MarkerFactory.resolveDateMode; it embeds tripId, so it must be called
	 * after tripId is assigned.
	 */
	public String getSummary() {
		 String str1 = optionPrefix;
		 String str2 = getActivityClass().getName();
		 int i = tripId;
		 AppConfig.getInstance(getApplicationContext());
	     return str1 + "_" + str2 + "_" + i + "_" + AppConfig.getAppName();
	}

	/**
	 * Per-trip key whose string value the loader splits into the category list used to filter the
	 * query.
	 */
	public String getNote() {
		String str1 = getActivityClass().getName();
        int i = tripId;
        AppConfig.getInstance(getApplicationContext());
        return "current_category_key_" + str1 + "_" + i + "_" + AppConfig.getAppName();
	}

	public String selectionKey() {
		String str = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "current_selection_" + str + "_" + AppConfig.getAppName();
	}

	/**
	 * Key holding the id of the item to preselect. The callout click writes an annotation id here,
	 * and checkMapDataAvailable reads it back into initialPosition.
	 */
	@Override
	public String getCategory() {
		String str = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "id_poi_key_of_br_" + str + "_" + AppConfig.getAppName();
	}

	@Override
	public String getPositionKey() {
		String str = getActivityClass().getName();
		AppConfig.getInstance(getApplicationContext());
		return "CURRENT_POSITION_POI_" + str + "_" + AppConfig.getAppName();
	}

	@Override
	public final String getHint() {
        String str = getActivityClass().getName();
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + str + "_" + AppConfig.getAppName();
    }

  @Override
	protected final ImageLoader createUiComponent() {
        ImageLoader defaultImageLoader = new ImageLoader(
    		getResources().getColor(
    			R.color.white));
        return defaultImageLoader;
    }

  @Override
	public void onPhotoSelected(int code, String extra) {
		super.onPhotoSelected(code, extra);
        // Only reacts to the confirmation tied to the "closed for this day and period" string;
        // other codes are left to the superclass.
        if (code == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
          // When reorderVisits reports success, the pending add button is reset to not added; in
          // that case pendingAddButton must have been set beforehand. The list is then reloaded
          // with dayNumber as the pending position.
          boolean done= getTripDao().reorderVisits(
                  dayNumber, periodStart, periodEnd,
                  tripPeriod.tripId, this);
            if (done) {
                pendingAddButton.setAdded(false);
            }
            pendingAddButton = null;
            reloadPoiList(true, dayNumber);
        }
	}

	/**
	 * Stores the position for bindCursorToGallery to select and restarts loader 0, so any query
	 * already in progress is replaced.
	 */
	protected final void reloadPoiList(boolean rebuild, int position) {
		pendingPosition = position;
		// The "facebook-session" flag tells the loader to call reloadTrip after its query
		// finishes, so the markers are refreshed after each list reload.
		Bundle arg = new Bundle();
		arg.putBoolean(
				"facebook-session",
				true);
		getSupportLoaderManager().restartLoader(0,
				arg, this);
	}

	protected abstract void onBalloonViewCreated(View view);

	public abstract void onAddRemoveToggled(AddRemoveButtonTextView view, int id2, boolean added);

   @Override
   protected final void showLoadingIndicator() {
    }

	abstract void onMapButtonClicked();

    /**
     * Wires the list button to onMapButtonClicked and sets up the page gallery with its adapter
     * and a page listener. It must run before any cursor is bound, because bindCursorToGallery
     * uses adapter2 and bannerGallery.
     */
    @Override
    protected final void configureMapLoading() {
        layoutInflater=(LayoutInflater)
          getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);

        View  tb=findViewById(R.id.listBtn);

        tb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                 onMapButtonClicked();

            }
        });

        bannerGallery=(BannerGallery) findViewById(R.id.horzListView1);
        bannerGallery.setVisibility(View.VISIBLE);
        bannerGallery
                .setPageMargin(10);
        adapter2 = new SKMapRowAdapter(this);
        bannerGallery.setAdapter(adapter2);
        // Each page selection saves the page index and, if the page's item has a valid coordinate,
        // reports that location to the map view along with the trip id, index and name.
        bannerGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        boolean firstSelection=true;

            @Override
            public void onPageSelected(int pos) {

                AppPreferences.setCurrentDirection(pos, getApplicationContext());
                // Page views are looked up by a tag equal to their item index, so the view for the
                // current item can be missing, and the null check is needed.
                View v = bannerGallery.findViewWithTag(bannerGallery.getCurrentItem());
                // each page view carries its map item under the tag key -111
                MapItem mapItem = v == null ? null : (MapItem) v.getTag(-111);
                if(mapItem!=null&&GeoUtils.isValidCoordinate(mapItem.latitude, mapItem.longitude)){

                    if((!firstSelection||autoScrollEnabled)&&!autoScrollEnabled){
                        firstSelection=false;
                    }
                    // Once a page with a valid coordinate is shown, autoScrollEnabled is cleared.
                    // bindCursorToGallery sets it back to true on the next load.
                    autoScrollEnabled=false;
                    Location location=new Location("");
                    location.setLatitude(mapItem.latitude);
                    location.setLongitude(mapItem.longitude);
                    ((SKMapSurfaceViewIMap)mapView).reportLocationDetails(location,null, tripId, tripIndex, tripName);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    /**
     * Reads the trip context, date mode and date range into fields and returns true if they were
     * loaded. cityCenterLabel acts as a done flag: once it is set, later calls return false
     * without reading again, until onDestroy clears it.
     */
    @Override
    protected boolean checkMapDataAvailable() {
        if (cityCenterLabel != null) {
            return false;
        }
        getTripDao();
        getSettingsDao();
        currentTrip = getTripDao()
                .loadAccommodation(-1, -1, true);

        // initialPosition is an item id, not a page index; bindCursorToGallery turns it into a
        // position with findPositionById.
        initialPosition = settings.getInt(getCategory());
        TripSettings i = TripSettings
                .getInstance(tripDatabase);
        Context context = getApplicationContext();
        // A location already received through onLocationChanged is kept; the most recent known
        // location is used only as a fallback.
        if (currentLocation == null) {
            currentLocation = GeoUtils.findRecentLocation(context);
        }

        hasOverlay = i.showOverlay;
        cityCenterLabel = getString(R.string.City_Center);

        tripId = settings.getInt(getCurrentSubjectKey());
        // A subject id of zero or less means no subject is selected, so the screen goes back and
        // reports no data.
        if (tripId <= 0) {
            this.handleBack();
            return false;
        } else {
            tripName = tripDatabase
                    .getSubjectName(tripId);
            tripIndex = tripDatabase
                    .getSubjectColor(tripId);
            // tripPeriod is assigned before resolveDateMode is called, so that method receives
            // the current trip.
            tripPeriod=tripDatabase.getCurrentTrip();
            // The date mode depends on whether the subject is an event or a tour, on the current
            // trip, and on the per-trip summary key. tripPeriod must be non-null here and on the
            // following lines, because its fields are read directly.
            dateMode = MarkerFactory
                    .resolveDateMode(
                            tripId,
                            tripDatabase
                                    .isEventSubject(tripId),
                            tripDatabase
                                    .isTourSubject(tripId),
                            tripPeriod,
                            getSummary(),
                            getTripDao());
            periodStart=tripPeriod.dayNumber;
            periodEnd=tripPeriod.firstDay;

            // DATES combines the user's stored start and end millis (-1 when absent) with the trip
            // in getDateRange. TRIP_DATES uses the trip's own start and end. Any other mode clears
            // both dates, so the query gets null bounds.
            if (dateMode == DateMode.DATES) {
                Date[] range = MtripUtils
                        .getDateRange(
                                settings
                                        .getLong(
                                                getFooter(),
                                                -1L),
                                settings.getLong(
                                        getHeader(),
                                        -1L),
                                tripPeriod);
                startDate = range[0];
                endDate = range[1];
                setDateRange(dateMode,
                        startDate,
                        endDate);
            } else if (dateMode == DateMode.TRIP_DATES) {
                Date from = new Date(tripPeriod
                        .getStartMillis());
                Date to = new Date(tripPeriod
                        .getEndMillis());
                setDateRange(dateMode,
                        from,
                        to);
            } else {

                setDateRange(dateMode, null,
                        null);
            }
            return true;
        }
    }

    /**
     * Called once the region is shown. It builds the callout balloon, loads the trip context and
     * starts the first list load with no pending position, so initialPosition decides which page
     * is selected. calloutView must already be set by onMapCreated.
     */
    @Override
    protected final void onMapShown() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View balloonView = inflater.inflate(R.layout.custom_balloon_overlay_osm, null);

        // The arrow is hidden on this balloon, and the bubble body is the click target.
        balloonView.findViewById(R.id.arrowBallon1).setVisibility(View.GONE);
        balloonView.findViewById(R.id.mainViewBubble).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // A click with no selected annotation just hides the callout.
                if (selectedAnnotation == null) {

                    calloutView.setVisibility(View.GONE);

                } else {

                    // Before opening the detail browser, it stores the annotation id as the item
                    // to select, the annotation's subject as the current subject, and resets the
                    // position key to 0. The opened activity, or this one later, reads these keys.
                    settings.putBoolean(
                            getHint(),
                            false);
                    settings.putBoolean(
                            getSubtitle(), true);
                    settings.putInt(
                            getCategory(),
                            selectedAnnotation
                                    .getUniqueID());
                    int subjectId = getTripDao()
                            .getSubjectIdMtrip(
                                    selectedAnnotation
                                            .getUniqueID());
                    settings.putInt(
                                    getCurrentSubjectKey(),
                            subjectId);

                    settings.putInt(
                            getPositionKey(),
                            0);
                    Navigator.getInstance().startGuideActivity(
                            AbstractGuideBrowserMapSKActivity.this,
                            GuideHtmlPoiBrowserActivity.class);

                }
            }
        });
        calloutView.setCustomView(balloonView);
        // Loads tripId, dateMode and the dates before reloadPoiList, because the loader's query
        // reads those fields.
        checkMapDataAvailable();

        reloadPoiList(true, -1);

    }

    @Override
    protected final int getLayoutResId() {
    	return R.layout.guide_browser_map_sk_activity;
    }

    @Override
    protected final void onMapCreated() {
    	calloutView=
				((SKMapSurfaceViewIMap)mapView).getCalloutView();

		((SKMapSurfaceViewIMap)mapView).
				resume();
		((SKMapSurfaceViewIMap)mapView).setMapSurfaceListener(this);
    }

    /**
     * Centres the map, with the work queued on the map surface's event queue. A saved position and
     * zoom are restored only when the coordinate is valid and lies inside the map's region;
     * otherwise the map centres on the region.
     */
    @Override
    protected final void initOverlays() {
    	if(mapView!=null){
    		((SKMapSurfaceViewIMap)mapView).getMapSurfaceView().queueEvent(new Runnable() {

			public void run() {
				MapRegion customRegion = ((SKMapSurfaceViewIMap)mapView).getRegion();
				boolean isValid=false;
				if(customRegion!=null){
					if(hasSavedMapPosition()){
						AppConfig.getInstance(getApplicationContext());
						String suffix=AppConfig.getAppName();
						// The -500 defaults are outside the range of latitudes, so an unsaved
						// position does not pass isValidCoordinate.
						float lat=settings.
								getFloat(getLatitudeKey(suffix), -500);
						float lon=settings
								.getFloat(getLongitudeKey(suffix), -500);
						int z=settings.getInt(getZoomLevelKey(suffix), -1);
						if(GeoUtils.isValidCoordinate(lat, lon)){

							// SKCoordinate takes longitude first, then latitude.
							if(customRegion.containsCoordinate(lat, lon)){
								 ((SKMapSurfaceViewIMap)mapView).setCurrentPosition(
										 new SKCoordinate(lon, lat));
                                 ((SKMapSurfaceViewIMap)mapView).setZoomLevel(z);
									isValid=true;

							}

						}
					}
				}
				if(!isValid){
					if(customRegion!=null){
                        GeoPoint center = customRegion.getCenter();

                        ((SKMapSurfaceViewIMap)mapView).setCurrentPosition(
									new SKCoordinate(center.getLongitude(), center.getLatitude()));
                       // Picks the midpoint zoom, rounded toward gridY (max zoom); for example gridX 4
                       // and gridY 17 give 17 - 13/2 = 17 - 6 = 11.
                       int zoom = customRegion.gridY
                                - (customRegion.gridY - customRegion.gridX)
                                / 2;

						((SKMapSurfaceViewIMap)mapView).setZoomLevel(zoom);

					}
				}
			}
		});

    	}

	}

	/**
	 * Stores the new location and redraws the gallery rows, except in DISTANCE mode. Updates that
	 * arrive while the activity is finishing are ignored.
	 */
	@Override
	public final void onLocationChanged(Location location) {
        if (!isFinishing()) {
            super.onLocationChanged(location);
            currentLocation = location;
            if (adapter2 != null && dateMode != DateMode.DISTANCE) {
                adapter2.notifyDataSetChanged();
            }
        }
    }

	@Override
	protected final void onCursorReady(Cursor cursor) {

	}

	/**
	 * Starts a marker loader thread, at most once per second, using the shared
	 * lastRegionChangeTime. Calls that fall inside the window are dropped, not delayed.
	 */
	protected final void reloadTrip() {
		if (System.currentTimeMillis() - lastRegionChangeTime > 1000) {
            lastRegionChangeTime = System.currentTimeMillis();
            poiLoadTask = new SKMarkerLoaderThread(this);
            poiLoadTask.start();
        }
	}

    /**
     * Cancels both loader threads and destroys loader 0 so that no background work calls back into
     * this activity, then drops the references it holds.
     */
    @Override
	protected void onDestroy() {
        super.onDestroy();
        if (regionLoadTask != null) {
            regionLoadTask.cancel();
            regionLoadTask = null;
        }

        if (poiLoadTask != null) {
            poiLoadTask.cancel();
            poiLoadTask = null;
        }

getSupportLoaderManager().destroyLoader(0);
        if (emptyCursor != null) {
            emptyCursor.close();
            emptyCursor = null;
        }

        if (bannerGallery != null) {
            bannerGallery = null;
        }
        if (adapter2 != null) {
            adapter2 = null;
        }
        currentLocation = null;

        pendingAddButton = null;

        dateMode = null;
        tripName = null;
        tripPeriod = null;

        startDate = null;
        endDate = null;

        inflater2 = null;
        optionPrefix = null;

        layoutInflater = null;

        currentTrip = null;
        cityCenterLabel = null;

        // cursorColumns is emptied and set to null, so nothing may read it after destruction.
        AppUtils.clearArray(cursorColumns);
        cursorColumns = null;

    }

	@Override
	public void onMapRegionChanged(SKCoordinateRegion boundingBox) {

	}

	@Override
	public void onMapRegionChangeStarted(SKCoordinateRegion boundingBox) {

	}

	/**
	 * When a pan or zoom ends, it starts an annotation loader for the new bounding box, throttled
	 * by the same one-second window as reloadTrip.
	 */
	@Override
	public void onMapRegionChangeEnded(SKCoordinateRegion boundingBox) {
		if (System.currentTimeMillis() - lastRegionChangeTime > 1000) {
            lastRegionChangeTime = System.currentTimeMillis();
            regionLoadTask = new SKAnnotationLoaderThread(this, boundingBox, true);
            regionLoadTask.start();
        }

	}

	@Override
	public void onActionPan() {

	}

	@Override
	public void onActionZoom() {

	}

	protected final void refreshMap() {

	}

	/**
	 * Entry point of the map setup chain. It styles the map, then loads the bounding region off
	 * the UI thread before showing it.
	 */
	@Override
	public void onSurfaceCreated(SKMapViewHolder mapSurfaceView) {
		MapOverlays.configureMap(((SKMapSurfaceViewIMap)mapView));
        MarkerFactory.clearBackground(findViewById(R.id.hack_fake_bkg));

    AsyncTask<Void, Void, MapRegion> task = new AsyncTask<Void, Void, MapRegion>() {
        MapRegion queryPoiData() {
            MapRegion region = null;
            // Any failure while reading the bounding box leaves the region null, and the null is
            // passed on to showRegion.
            try {

                region = tripDatabase.getBoundingBox(

                        true, true);
            } catch (Exception ex) {

            }
            return region;
        }

        @Override
        protected MapRegion doInBackground(Void... paramVarArgs) {

            return queryPoiData();
        }

        @Override
        protected void onPostExecute(MapRegion region) {

            super.onPostExecute(region);
            // Runs on the UI thread after the query. The order matters: the region is shown first,
            // then initOverlays centres the map and onMapShown loads data and starts the list, and
            // location tracking is enabled last.
            if (!isFinishing()) {

                ((SKMapSurfaceViewIMap)mapView).showRegion(region, false, false);
                initOverlays();
                onMapShown();
                ((SKMapSurfaceViewIMap)mapView).enableMyLocation();

            }

        }

    };

    task.execute();

	}

	@Override
	public void onInternetConnectionNeeded() {

	}

	@Override
	public void onMapActionDown(SKScreenPoint mapPoint) {

	}

	@Override
	public void onMapActionUp(SKScreenPoint mapPoint) {

	}

	@Override
	public void onDoubleTap(SKScreenPoint mapPoint) {
		((SKMapSurfaceViewIMap)mapView).zoomInAtPoint(mapPoint);

	}

	/**
	 * A tap on empty map space closes any open callout.
	 */
	@Override
	public void onSingleTap(SKScreenPoint mapPoint) {
		if (calloutView != null) {
			calloutView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRotateMap() {

	}

	@Override
	public void onLongPress(SKScreenPoint mapPoint) {

	}

	@Override
	public void onPOIClusterSelected(SKPOICluster poiCluster) {

	}

	@Override
	public void onMapPOISelected(SKMapPOI mapPOI) {

	}

	/**
	 * If the tapped annotation has no gallery page and belongs to another subject, a callout is
	 * filled and shown for it. Otherwise the gallery scrolls to the annotation's page.
	 */
	@Override
	public void onAnnotationSelected(final SKAnnotation skAnnotation) {
		this.selectedAnnotation = skAnnotation;
		final int index =
				((SKMapRowAdapter) bannerGallery.getAdapter())
        .findPositionById(skAnnotation.getUniqueID());
		final PointOfInterest poi = getTripDao().loadAttractionDetails(selectedAnnotation
                .getUniqueID());
		final OsmPoi osmP = getTripDao().loadSubjectEntry(
                poi.subjectId);
		if(index<0&&poi.subjectId!=tripId){
			  // The vertical offset is a quarter of the marker size divided by screen density. For
			  // example, a marker size of 96 and density 2 give 96/4/2 = 12.
			  int markerSize = BalloonFactory.getMarkerSize(getApplicationContext()) / 4;

	                float densety = getResources().getDisplayMetrics().density;

	                calloutView.setVerticalOffset(markerSize / densety);

	                calloutView.showAtLocation(selectedAnnotation.getLocation(), true);
	                final boolean hasNote = getTripDao().showsRating(
	                        poi.subjectId);
	                String title = poi.title;
	                // When the subject shows no rating, -111F is passed instead of the POI's
	                // scale.
	                float scale = hasNote ? poi.scale : -111F;
	                int color2 = osmP.mainColor;
	                String category = osmP.symbol;
	                BalloonFactory.fillBalloonView(title, scale, color2, category,
	                		FontManager.getMtripSubjectsTypeface(getApplicationContext())	, hasNote,calloutView.getRootView());
		}else{
			((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().queueEvent(new Runnable() {

				@Override
				public void run() {
				// The page change is queued on the map surface and then posted back to the UI
				// thread, because the ViewPager must be changed on the UI thread.
				runOnUiThread(new Runnable() {

						@Override
						public void run() {

							bannerGallery.setCurrentItem(index);

						}
					});

				}
			});

		}

	}

	@Override
	public void onObjectSelected(int arg0) {

	}

	@Override
	public void onInternationalisationCalled(int arg0) {

	}

	@Override
	public void onBoundingBoxImageRendered(int arg0) {

	}

	@Override
	public void onGLInitializationError(String arg0) {

	}

	@Override
	public void onCustomPOISelected(SKMapCustomPOI arg0) {

	}

	@Override
	public void onCompassSelected() {

	}

	@Override
	public void onCurrentPositionSelected() {

	}

	/**
	 * The loader runs the guide query in the background with the per-trip category list, tripId,
	 * dateMode and the date bounds. It reads these fields when the loader runs, not when it is
	 * created.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, final Bundle arg1) {
		return new CursorLoaderBase(this) {

            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {

                // A query exception gives a null cursor. The finally block still calls reloadTrip
                // when the bundle flag is set, so the markers are refreshed even after a failed
                // query; this runs on the loader's background thread.
                try {

                   return getPoiDataSource().queryGuides(
                    		AppUtils.splitToList(
                                    settings.getString(
                                            getNote(),
                                            ""), null), tripId, dateMode,
                            startDate, endDate, tripDatabase,
                            null, 1, null,
                            -1);

                } catch (Exception ex) {

                    return null;
                } finally {
                    if (arg1 != null&& arg1
                            .getBoolean("facebook-session")) {
                        reloadTrip();

                    }
                }

            }

        };
	}

	/**
	 * Puts the new cursor into the adapter and selects a page. The selection uses pendingPosition
	 * if it is positive, otherwise initialPosition, and falls back to page 0 when the id is not
	 * found. For example, with pendingPosition -1 and initialPosition 42, the page holding item 42
	 * is shown.
	 */
	public final void bindCursorToGallery(Loader arg0, Cursor data1) {
        autoScrollEnabled = true;
        adapter2.swapCursor(data1);

        boolean validPosition = true;
        int to=0;
        if (pendingPosition > 0) {
            to = adapter2
                    .findPositionById(pendingPosition);

        } else {
            to=adapter2
            .findPositionById(initialPosition);
        }
        if (to < 0) {
            validPosition = false;
        }

        if (!validPosition) {
            bannerGallery.setCurrentItem(0);
        } else {
            bannerGallery.setCurrentItem(to);
        }
        // Both positions are reset to -1 so a later load without a new position does not reselect
        // an old item.
        initialPosition = -1;
        pendingPosition = -1;
        bannerGallery.setVisibility(View.VISIBLE);
        // The gallery is made visible first and then hidden when the cursor has no rows.
        if (bannerGallery.getItemCount() <= 0) {
            bannerGallery.setVisibility(View.GONE);
        }
        if (firstLoad) {
            firstLoad = false;

        }

    }

	@Override
	public void onLoadFinished(Loader arg0, Object arg1) {
		bindCursorToGallery(arg0, (Cursor) arg1);

	}

	/**
	 * The adapter's cursor is released when the loader resets, but not while finishing, because
	 * onDestroy has already cleared adapter2.
	 */
	@Override
	public void onLoaderReset(Loader arg0) {
		if (!isFinishing()&&adapter2!=null) {

            adapter2.swapCursor(null);

        }

	}

	/**
	 * Reloads the list with no pending position, so initialPosition decides which page is
	 * selected.
	 */
	protected final void reloadCursor() {
        reloadPoiList(true, -1);

    }

	/**
	 * The parameter shadows the field, so this.dateMode is needed to store it.
	 */
	private void setDateRange(DateMode dateMode, Date from, Date to) {
        this.dateMode=dateMode;
        this.startDate=from;
        this.endDate=to;

    }

    @Override
    public final void setLevel(float i) {

    }

    @Override
    public final boolean isActive() {
        return false;
    }

}
