/*
 * Shows a calculated route on a Skobbler map surface, with a swipeable banner gallery of turn
 * advices, an estimated-time label and the destination name. Start and destination ids, saved
 * start coordinates and the last selected advice index are read from AppPreferences in
 * checkMapDataAvailable. Once the surface exists, refreshMap clears overlays and calculateRoute
 * runs SKRouteCalculator on a worker thread. Results arrive in routeListener, which posts adapter,
 * marker and banner updates to the UI thread and camera fitting to the GL thread. The selected
 * advice is written back in onPause, and onDestroy releases the calculator and nulls the views
 * that queued runnables check before touching them.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.enums.MapMode;
import com.velbevik.data.RouteAdviceListener;
import com.velbevik.data.SKRouteCalculator;
import com.velbevik.map.MapController;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.velbevik.view.fragment.DataLoadListener;
import com.velbevik.view.fragment.EditNameDialogFragment;
import com.velbevik.view.fragment.OnPageSelectedListener;
import com.velbevik.view.fragment.OnSubjectClickListener;
import com.velbevik.view.fragment.SearchCallback;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.routing.SKRouteAdvice;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.search.SKSearchResult;

import org.pellatec.track.GeoPoint;
import org.mapsforge.geo.util.BoundingBoxUtils;

import java.util.ArrayList;
import java.util.List;

public class MapViewSKRoutingActivity extends AbstractSKActivity
        implements DataLoadListener, SearchCallback, OnSubjectClickListener,
        OnPageSelectedListener, BrowserListCallbacks {
    /**
     * Start coordinate read from preferences; -500 in either value means no coordinate was saved,
     * which getStartLocation and getStartCoordinate test for.
     */
    private double savedLatitude;
    private double savedLongitude;
    TextView estimatedTimeText;
    ViewGroup bottomBannerContainer;
    SKAnnotation selectedAnnotation;
    SKCoordinate anchorLocation;
    View destinationInfoView;
    /**
     * Both ids come from AppPreferences in checkMapDataAvailable, with -1 meaning no point of
     * interest; startLocationId is read from the end POI preference and destinationLocationId from
     * the start one.
     */
    private int startLocationId;
    private int destinationLocationId;
    /**
     * Set on the first onSurfaceCreated and not cleared afterwards in this class.
     */
    private boolean mapSurfaceReady;
    BannerGallery directionBannerGallery;
    /**
     * Created lazily by calculateRoute against the map surface and reused, so each new calculation
     * can cancel the previous one; onDestroy releases it and sets it to null.
     */
    SKRouteCalculator routeCalculator;
    /**
     * calculateRoute hands this listener to startRouting from a worker thread, so every UI change
     * below is posted with runOnUiThread; onDestroy sets the listener to null.
     */
    RouteAdviceListener routeListener = new RouteAdviceListener() {

        @Override
        public final void onAdvices(final List<SKRouteAdvice> advices, final int mResultTimeInSeconds) {
            // A result arriving after onDestroy finds the gallery null and is dropped.
            if (isFinishing() || directionBannerGallery == null) {
                return;
            }

            // This adapter reset is posted to the UI thread.
            if (advices == null || advices.isEmpty()) {
                // A null or empty advice list only clears the gallery, leaving banners, marker and
                // camera as they are.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (directionBannerGallery != null) {
                            directionBannerGallery.setAdapter(null);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().deleteAnnotation(-Integer.MAX_VALUE);

                        // Checked again inside the runnable because onDestroy may have run between
                        // posting and execution.
                        if (directionBannerGallery == null || isFinishing()) {
                            return;
                        }
                        final boolean modifiedByUser = settings.getBoolean(
                                "KEY_ROUTE_MODIFY_BY_USER");
                        bottomBannerContainer.setVisibility(View.VISIBLE);
                        destinationInfoView.setVisibility(View.VISIBLE);
                        if (mResultTimeInSeconds > 90) {
                            estimatedTimeText.setText("");
                        } else {
                            estimatedTimeText.setText(StringUtils.formatDuration(mResultTimeInSeconds, getApplicationContext()));
                        }
                        // Counts each non-empty route result handled on the UI thread; the field
                        // is public.
                        routeUpdateCount++;

                        if (advices == null || advices.isEmpty()) {
                            directionBannerGallery.setAdapter(null);
                        } else {
                            directionBannerGallery.setAdapter(new SkRouteAdviceAdapter(MapViewSKRoutingActivity.this, advices));
                            // Restores the saved index only when it fits the new list: with 5
                            // advices a saved index of 3 selects item 3 and gets the marker, while
                            // a saved 7, or -1, falls through to advice 0.
                            if (pendingAdviceIndex >= 0
                                    && directionBannerGallery.getAdapter() != null
                                    && directionBannerGallery.getAdapter().getCount() > pendingAdviceIndex) {
                                directionBannerGallery.setCurrentItem(pendingAdviceIndex);

                                final SKRouteAdvice adviceTmp = advices.get(pendingAdviceIndex);

                                if (adviceTmp != null) {
                                    final SKCoordinate location = adviceTmp.getAdvicePosition();
                                    ((SKMapSurfaceViewIMap) mapView).addMapAnnotation(MarkerFactory.createMarker(-Integer.MAX_VALUE,
                                            location.getLatitude(), location.getLongitude(),
                                            getApplicationContext()));
                                }
                            } else {
                                // Default selection is the first advice, with the marker placed at
                                // its position.
                                final SKRouteAdvice adviceTmp = advices.get(0);

                                if (adviceTmp != null) {
                                    final SKCoordinate location = adviceTmp.getAdvicePosition();
                                    ((SKMapSurfaceViewIMap) mapView).addMapAnnotation(MarkerFactory.createMarker(-Integer.MAX_VALUE,
                                            location.getLatitude(), location.getLongitude(),
                                            getApplicationContext()));

                                    directionBannerGallery.setCurrentItem(0);
                                }

                            }
                        }

                        // Cleared after the first result, so later recalculations, such as those
                        // from onPageSelected or onLoadStart, start again at advice 0 instead of
                        // the restored index.
                        pendingAdviceIndex = -1;
                    }
                });


                // Fitting the whole route is skipped once the user has swiped past the first
                // banner, which sets this flag in the gallery listener, so a recalculation does
                // not move the view they chose.
                if (!settings.getBoolean(
                        "KEY_ROUTE_MODIFY_BY_USER")) {
                    ((SKMapSurfaceViewIMap) mapView).runOnGlThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (directionBannerGallery == null || isFinishing()) {
                                return;
                            }
                            // Padding keeps the route clear of the banner: a gallery 120 high
                            // gives max(120, 80) + 80 = 200, and one not yet measured (height 0)
                            // gives 160.
                            final int padding = Math.max(directionBannerGallery.getMeasuredHeight(), 80) + 80;

                            ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().fitBoundingBox(BoundingBoxUtils.fromAdvices(advices), padding, padding);
                        }

                    });
                }

            }


        }

        @Override
        public final void onRouteError(final SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {
            // On any routing error the saved advice index is reset to -1 and the map reopens in
            // exploration mode, the same steps the cancel button takes.
            MtripUtils.showToastMessage(MapViewSKRoutingActivity.this,
                    getString(R.string.We_cannot_calculate_the_routing_between_the_specified_locations));

            AppPreferences.setCurrentDirection(-1, getApplicationContext());
            final Navigator nav = Navigator.getInstance();
            nav.startMapWithMode(MapMode.EXPLORATION, MapViewSKRoutingActivity.this);
        }
    };
    /**
     * Advice index to select when the next route result arrives; loaded from preferences in
     * checkMapDataAvailable and reset to -1 once applied.
     */
    int pendingAdviceIndex;
    public int routeUpdateCount;

    @Override
    public final MapController createMapView() {
        return findMapSurfaceView();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.map_view_routing_activity_sk;
    }

    @Override
    protected final void configureMapLoading() {
        estimatedTimeText = (TextView) findViewById(R.id.estimatedTime);
        setupDisplayOptionButton();

        // Cancel clears the saved advice index before switching to exploration mode, so the next
        // routing screen does not restore it.
        findViewById(R.id.cancelIV).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                final Navigator nav = Navigator.getInstance();
                AppPreferences.setCurrentDirection(-1, getApplicationContext());
                nav.startMapWithMode(MapMode.EXPLORATION, MapViewSKRoutingActivity.this);
            }
        });

        ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
        // Marks the map tab as current in the toolbar fragment.
        toolBarFragment.selectTab(R.id.mapRL);

        // The bottom banners start gone and destinationInfoView invisible; onAdvices and the
        // destination-name task in onMapShown make them visible.
        directionBannerGallery = findViewById(R.id.directionBannerGallery1);
        bottomBannerContainer = findViewById(R.id.bottomBannerLL);
        bottomBannerContainer.setVisibility(View.GONE);
        destinationInfoView = findViewById(R.id.destinationInfoLL);
        destinationInfoView.setVisibility(View.INVISIBLE);

        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Navigator.showSearch(getSupportFragmentManager());
            }
        });

        // Re-frames the camera on the region from getRegion, passing its corners as latMax,
        // lonMin, latMin, lonMax with the same banner padding as route results; nothing happens if
        // the map, region or gallery is missing.
        final View focusOnMapBtn = findViewById(R.id.focusOnMapBtn);
        focusOnMapBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (mapView != null) {
                    final MapRegion region = ((SKMapSurfaceViewIMap) mapView).getRegion();

                    if (region != null && directionBannerGallery != null) {
                        final int padding = Math.max(directionBannerGallery.getMeasuredHeight(), 80) + 80;
                        ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().fitBoundingBox(new SKBoundingBox(region.latMax, region.lonMin, region.latMin, region.lonMax), padding, padding);
                    }
                }
            }
        });

        focusOnMapBtn.setVisibility(View.VISIBLE);

        directionBannerGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(final int state) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Any swipe past the first banner marks the route as user-modified, which stops
                // onAdvices from re-fitting the whole route on later results.
                if (position > 0) {
                    settings.putBoolean("KEY_ROUTE_MODIFY_BY_USER", true);
                }

                // The cast relies on onAdvices, which only sets a SkRouteAdviceAdapter or null.
                final SkRouteAdviceAdapter adapter = (SkRouteAdviceAdapter) directionBannerGallery.getAdapter();
                final SKRouteAdvice advice = adapter.getAdvice(position);

                if (advice == null) {
                    return;
                }

                // Moves the advice marker to this advice, reusing the id deleted in onAdvices.
                final SKCoordinate location = advice.getAdvicePosition();
                ((SKMapSurfaceViewIMap) mapView).addMapAnnotation(MarkerFactory.createMarker(-Integer.MAX_VALUE,
                        location.getLatitude(), location.getLongitude(),
                        getApplicationContext()));

                final List<SKCoordinate> adviceLocations = new ArrayList<>();
                final int padding = Math.max(directionBannerGallery.getMeasuredHeight(), 80) + 80;

                // Frames the leg leading to the selected advice: for advice 0 it spans the start
                // coordinate and that advice, for advice 3 it spans advices 3 and 2.
                if (position == 0) {
                    adviceLocations.add(getStartCoordinate());
                    adviceLocations.add(location);
                    ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().fitBoundingBox(BoundingBoxUtils.fromCoordinates(adviceLocations), padding, padding);
                } else if (position > 0 && position - 1 >= 0) {
                    adviceLocations.add(location);
                    adviceLocations.add(adapter.getAdvice(position - 1).getAdvicePosition());
                    ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().fitBoundingBox(BoundingBoxUtils.fromCoordinates(adviceLocations), padding, padding);
                }
            }
        });


    }

    @Override
    protected final boolean checkMapDataAvailable() {
        // Always reports data as available after reading routing inputs; pendingAdviceIndex
        // receives the index saved in onPause, or -1 after cancel or a routing error.
        Context c = getApplicationContext();
        startLocationId = AppPreferences.getEndPoiId(c);
        destinationLocationId = AppPreferences.getStartPoiId(c);

        savedLatitude = AppPreferences.getStartLat(c);
        savedLongitude = AppPreferences.getStartLon(c);

        pendingAdviceIndex = AppPreferences.getCurrentDirection(c);
        return true;
    }

    @Override
    public final boolean onVisitUpdated() {
        return false;
    }

    @Override
    protected final void onMapShown() {

        // Installs the balloon layout as the callout's custom view, then loads the destination
        // title in the background.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View balloonView = inflater.inflate(R.layout.custom_balloon_overlay_osm, null);

        View balloonMainView = balloonView.findViewById(R.id.mainViewBubble);
        balloonMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selected annotation the click only hides the callout; otherwise the
                // annotation's unique id and flags are stored under the keys from getHint,
                // getSubtitle, getCategory, getCurrentSubjectKey and getPositionKey before
                // GuideHtmlPoiNavigationMapActivity is started.
                if (selectedAnnotation == null) {
                    calloutView.setVisibility(View.GONE);
                } else {
                    settings.putBoolean(getHint(), false);
                    settings.putBoolean(getSubtitle(), true);
                    settings.putInt(getCategory(), selectedAnnotation.getUniqueID());
                    // No subject is passed, and the navigation screen pages over this one POI
                    // only, so its index is 0.
                        settings.putInt(getCurrentSubjectKey(), 0);
                    settings.putInt(getPositionKey(), 0);
                    final Navigator nav = Navigator.getInstance();
                    nav.startGuideActivity(MapViewSKRoutingActivity.this, GuideHtmlPoiNavigationMapActivity.class);
                }
            }
        });
        calloutView.setCustomView(balloonView);

        // Loads the destination name off the UI thread
        new AsyncTask<Integer, Integer, Object>() {

            @Override
            protected Object doInBackground(final Integer... params) {
                return loadDestinationName();
            }

            private Object loadDestinationName() {
                // A missing POI or any exception while loading yields null, which leaves the
                // banners untouched in onPostExecute.
                try {
                    final PointOfInterest poi = getStartLocation();
                    if (poi != null) {
                        return poi.title;
                    }
                } catch (final Exception ignored) {
                }
                return null;
            }

            @Override
            protected final void onPostExecute(Object result) {
                try {
                    if (isFinishing()) {
                        return; // to prevent about to be destroyed activity from showing the view
                    }
                    // Shows the title and reveals the banners, even before any route result
                    // arrives.
                    if (result != null) {
                        ((TextView) findViewById(R.id.destinationFinalTV)).setText((result).toString());
                        bottomBannerContainer.setVisibility(View.VISIBLE);
                        destinationInfoView.setVisibility(View.VISIBLE);
                    }
                } catch (final Exception ignored) {
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        // Saves the selected banner so checkMapDataAvailable can restore it as pendingAdviceIndex
        // when the screen is opened again.
        if (directionBannerGallery != null) {
            AppPreferences.setCurrentDirection(directionBannerGallery.getCurrentItem(), getApplicationContext());
        }

        super.onPause();
    }

    // -500 marks a coordinate that was not set
    public final PointOfInterest getStartLocation() {
        // Both branches load the POI with startLocationId; the first applies when a start
        // coordinate was saved, the second when both ids are set. Example: ids 12 and 40 with
        // coordinates at -500 load POI 12, while an id of -1 gives null.
        if (savedLatitude != -500.000000 && savedLongitude != -500.000000 && startLocationId != -1l) {
            return tripDatabase.loadAttractionDetails(startLocationId);
        } else if (startLocationId != -1 && destinationLocationId != -1) {
            return tripDatabase.loadAttractionDetails(startLocationId);
        }

        return null;
    }

    /**
     * Prefers the saved coordinate; without it, and with both ids set, it uses the position of the
     * POI with destinationLocationId, or null if that POI does not load. onPageSelected uses it as
     * the first point when framing advice 0.
     */
    public final GeoPoint getStartCoordinate() {
        if (savedLatitude != -500.000000 && savedLongitude != -500.000000 && startLocationId != -1) {
            return new GeoPoint(savedLatitude, savedLongitude);
        } else if (startLocationId != -1 && destinationLocationId != -1) {
            final PointOfInterest poi = tripDatabase.loadAttractionDetails(destinationLocationId);
            return poi == null ? null : new GeoPoint(poi.getLatitude(), poi.getLongitude());
        }
        return null;
    }

    @Override
    public final SKMapSurfaceViewIMap findMapSurfaceView() {
        return findViewById(R.id.glSurface);
    }

    @Override
    protected final void onMapCreated() {
        super.onMapCreated();
    }

    @Override
    protected void onDestroy() {
        // Releasing the calculator and nulling the listener and views lets queued UI and GL
        // runnables see null and return instead of touching this destroyed screen.
        super.onDestroy();
        if (routeCalculator != null) {
            routeCalculator.release();
            routeCalculator = null;
        }
        routeListener = null;
        getSupportLoaderManager().destroyLoader(0);
        if (directionBannerGallery != null) {
            directionBannerGallery.setAdapter(null);
            directionBannerGallery = null;
        }
        if (bottomBannerContainer != null) {
            bottomBannerContainer.removeAllViews();
            bottomBannerContainer = null;
        }
        destinationInfoView = null;
        estimatedTimeText = null;

        // Clears the listener on the SKRouteManager singleton so no route callback remains set for
        // this activity.
        SKRouteManager.getInstance().setRouteListener(null);
    }

    @Override
    public void onSurfaceCreated(final SKMapViewHolder mapSurfaceViewHolder) {
        super.onSurfaceCreated(mapSurfaceViewHolder);

        // Each surface creation clears overlays and recalculates the route through refreshMap.
        refreshMap();

        if (!mapSurfaceReady) {
            mapSurfaceReady = true;
        }
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    private void refreshMap() {
        // Runs on the UI thread and swallows any exception from clearing overlays or routing; a
        // visible callout is shown again at the last selected annotation's location.
        runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                try {
                    ((SKMapSurfaceViewIMap) mapView).clearOverlays();
                    calculateRoute();
                    if (calloutView != null && calloutView.getVisibility() == View.VISIBLE) {
                        if (anchorLocation != null) {
                            calloutView.showAtLocation(anchorLocation, true);
                        }
                    }
                } catch (final Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onMapRegionChangeEnded(final SKCoordinateRegion mapRegion) {
        startRegionTask(mapRegion, true);
    }

    final void calculateRoute() {
        if (isFinishing()) {
            return; // to prevent about to be destroyed activity from performing this action
        }

        if (routeCalculator == null) {
            routeCalculator = new SKRouteCalculator(((SKMapSurfaceViewIMap) getMapView()).getMapSurfaceView());
        }
        // Cancels the previous calculation before starting a new one.
        routeCalculator.cancel();

        // Routing runs on a new worker thread with the route mode from settings (default 1); the
        // null check covers onDestroy releasing the calculator before the thread runs.
        new Thread(new Runnable() {

            @Override
            public final void run() {
                if (routeCalculator != null) {
                    routeCalculator.startRouting(getApplicationContext(), getStartLocation(), getStartCoordinate(),
                            getTripDao(), settings.getInt("KEY_ROUTE_MODE", 1),
                            routeListener);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 550 with RESULT_OK refreshes the search fragment's list; other results
        // are ignored here.
        if (requestCode == 550 && resultCode == Activity.RESULT_OK) {
            SearchFragment searchFragment =
                    (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchPoiFragment);
            searchFragment.refreshAdapter();
        }
    }

    @Override
    public final void onPageSelected(final int pageIndex) {
        // Each page selection reported through OnPageSelectedListener recalculates the route.
        calculateRoute();
    }

    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        try {
            // Remembers the annotation for the balloon click and refreshMap; the balloon is filled
            // only when both the POI and its subject entry load, and any exception leaves it
            // unchanged.
            anchorLocation = annotation.getLocation();
            selectedAnnotation = annotation;

            PointOfInterest poi = getTripDao().loadAttractionDetails(annotation.getUniqueID());

            if (poi != null) {
                OsmPoi osmPoi = getTripDao().loadSubjectEntry(poi.subjectId);
                if (osmPoi != null) {
                    final boolean marked = getTripDao().showsRating(poi.subjectId);
                    // When showsRating is false, the fixed -111.0f is passed instead of poi.scale.
                    BalloonFactory.fillBalloonView(poi.title, marked ? poi.scale : -111.0f, osmPoi.mainColor,
                            osmPoi.symbol, FontManager.getMtripSubjectsTypeface(getApplicationContext()), marked,
                            calloutView.getRootView());
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected final void handleBack() {
        // Starts the trip screen only when popBackStackOrContinue returns true.
        if (Navigator.popBackStackOrContinue(this, getSupportFragmentManager())) {
            Navigator.getInstance().startTripFromDao(this, getTripDao());
        }
    }


    @Override
    public final void onItemSelected(final int poiId,
                                     final int pageId,
                                     final int pageOrdinal,
                                     final String pageQuery) {
        if (mapView != null) {
            // Centers the map on the chosen POI before the back stack is popped.
            PointOfInterest poi = getTripDao().loadAttractionDetails(poiId);
            ((SKMapSurfaceViewIMap) mapView).centerOnCoordinate(new SKCoordinate(poi.getLongitude(), poi.getLatitude()));
        }
        Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
    }

    @Override
    public final void onSearchResultSelected(final SKSearchResult result, final String query) {
        ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().queueEvent(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    moveToCoordinate(result.getLocation());
                }
            }
        });

        Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
    }

    @Override
    public final String getQueryText() {
        // Returns the string stored under getMessageKey, or an empty string when none is stored.
        return settings.getString(getMessageKey(), "");
    }

    @Override
    public final void onSubjectPicked(final int pageId, final int pageIndex) {
        Navigator.getInstance();
        Navigator.startEditPoi(pageId, pageIndex, this);
    }

    @Override
    public final void onLoadStart() {
        // A data load clears overlays and recomputes the route.
        refreshMap();
    }

    @Override
    public final void onLoadEnd(final boolean refreshedPages) {
    }

    @Override
    public final void onSubjectClick(final int poiId) {
        // Opens the rename dialog for the clicked POI under the tag fragment_edit_name2.
        final EditNameDialogFragment editNameDialogFragment = EditNameDialogFragment.newInstance(poiId);
        editNameDialogFragment.show(getSupportFragmentManager(), "fragment_edit_name2");
    }

}
