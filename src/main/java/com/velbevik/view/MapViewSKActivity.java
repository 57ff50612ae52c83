/*
 * Drives a map screen that shows attraction markers for the visible region and opens details from
 * a tapped marker's balloon. checkMapDataAvailable reads the map mode and a source id from
 * preferences. onMapShown then centres the map on a location, a POI passed in the intent, a saved
 * start position or a drawn route, and adds an accommodation marker. Database work runs on a
 * background thread, and map changes are posted to the GL thread with runOnGlThread. Region
 * loading is cancelled when a pan starts and restarted when it ends, and resetMap clears all
 * annotations and reloads the current region. selectedAnnotation is set when a marker is tapped
 * and cleared by a plain map tap, and the balloon's click handler reads it.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.map.MapController;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.enums.MapMode;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.velbevik.view.fragment.DataLoadListener;
import com.velbevik.view.fragment.EditNameDialogFragment;
import com.velbevik.view.fragment.OnSubjectClickListener;
import com.velbevik.view.fragment.SearchCallback;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.search.SKSearchResult;

import org.pellatec.track.GeoPoint;

/**
 * usage: map view acivity only
 */
public class MapViewSKActivity extends AbstractSKActivity implements AreaSelectionCallback, DataLoadListener, SearchCallback, OnSubjectClickListener, BrowserListCallbacks {

	/**
	 * Overlay found in configureMapLoading, hidden there, and hidden again on a click only when
	 * checkNetworkOrPrompt succeeds.
	 */
	View shadowLayout = null;
	/**
	 * custom balloon view
	 */
	private View balloonView = null;
	/**
	 * the currently selected annotation
	 */
	SKAnnotation selectedAnnotation = null;
	/**
	 * Set in checkMapDataAvailable and read by onMapShown and handleBack; onDestroy sets it back
	 * to null.
	 */
	private MapMode navigationMode;
	/**
	 * Preference value read in checkMapDataAvailable; a value above zero makes onMapShown start
	 * from a saved position or draw a route.
	 */
	int mapSourceId;

	/**
	 * Returns the same view that findMapSurfaceView looks up by id, so both methods give the base
	 * class one instance.
	 */
	@Override
	public final MapController createMapView() {
		return findMapSurfaceView();
	}

	@Override
	protected final int getLayoutResId() {
		// The layout depends on the AppConfig category flag; both layouts must contain every view
		// id this class looks up.
		return AppConfig.isCategoryPoiTranslated(getApplicationContext()) ? R.layout.map_view_exploration_activity_sk_pre : R.layout.map_view_exploration_activity_sk;
	}

	@Override
	protected final void configureMapLoading() {
		shadowLayout = findViewById(R.id.shadowLL);
		shadowLayout.setVisibility(View.GONE);
		shadowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				// When checkNetworkOrPrompt returns false, the click returns early and the overlay
				// stays visible.
				if (!checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
					return;
				}
				shadowLayout.setVisibility(View.GONE);
			}
		});
		setupDisplayOptionButton();
		
		// Marks the map tab as selected in the shared toolbar fragment.
		final ToolBarFragment toolbarfragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		toolbarfragment.selectTab(R.id.mapRL);

		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Navigator.showSearch(getSupportFragmentManager());
			}
		});

		final View view = findViewById(R.id.focusOnMapBtn);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mapView != null) {
					// Fits the stored region's box, using latMax/lonMin as one corner and
					// latMin/lonMax as the other with padding 4 and 4, then loads markers for the
					// region actually shown after fitting.
					MapRegion region = ((SKMapSurfaceViewIMap) mapView).getRegion();
					if (region != null) {
						((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().fitBoundingBox(new SKBoundingBox(region.latMax, region.lonMin, region.latMin, region.lonMax), 4, 4);
						startRegionTask(((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().getCurrentMapRegion(), false);
					}
				}
			}
		});
		view.setVisibility(View.VISIBLE);

		// Inflated with no parent and kept for reuse; onMapShown attaches it to the callout only
		// when no POI id came with the intent.
		balloonView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_balloon_overlay_osm, null);
		balloonView.findViewById(R.id.arrowBallon1).setVisibility(View.GONE);
		balloonView.findViewById(R.id.mainViewBubble).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedAnnotation is null after a plain map tap, because onSingleTap clears it,
				// so the balloon is hidden instead of opening details.
				if (selectedAnnotation == null) {
					calloutView.setVisibility(View.GONE);
				} else {
					// These settings are written before the guide activity starts, so that
					// activity can read the selected annotation's id, its mapped subject id and a
					// position of 0.
					settings.putBoolean(getHint(), false);
					settings.putBoolean(getSubtitle(), true);
					settings.putInt(getCategory(), selectedAnnotation.getUniqueID());
					settings.putInt(getCurrentSubjectKey(), getTripDao().getSubjectIdMtrip(selectedAnnotation.getUniqueID()));
					settings.putInt(getPositionKey(), 0);
					Navigator.getInstance().startGuideActivity(MapViewSKActivity.this, GuideHtmlPoiNavigationMapActivity.class);
				}
			}
		});
	}

	@Override
	public final void onLoadStart() {
		// Each load start and end clears the markers and reloads the current region.
		resetMap();
	}

	@Override
	public final void onLoadEnd(boolean succ) {
		resetMap();
	}

	@Override
	public final void onReset() {
		// Only shows a toast; the map is not reloaded here.
		MtripUtils.showShortToast(this, R.string.Download_finish);
	}

	/* * * Map * */

	@Override
	protected final void showLoadingIndicator() {
	}

	@Override
	protected final void onMapUnavailable() {
		// no available map, so there's nothing special (as show prompts)
	}

	@Override
	protected final boolean checkMapDataAvailable() {
		final Context ctx = getApplicationContext();
		// The mode falls back to EXPLORATION's value when none is stored; always returns true, so
		// map data is never reported missing.
		navigationMode = MapMode.fromValue(AppPreferences.getMapMode(ctx, MapMode.EXPLORATION.value));
		mapSourceId = AppPreferences.getStreetUserEntry(ctx);
		return true;
	}

	// show the map
	@Override
	protected final void onMapShown() {
		// In the around-me mode, a recent device location takes priority over every other start
		// option, and the method returns early.
		if (navigationMode == MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
			final Location location = GeoUtils.findRecentLocation(getApplicationContext());
			// With no known location the method falls through to the intent extra checks below.
			if(location != null){
				SKCoordinate skCoordinate = new SKCoordinate();
				skCoordinate.setLongitude(location.getLongitude());
				skCoordinate.setLatitude(location.getLatitude());
				((SKMapSurfaceViewIMap) mapView).centerOnCoordinate(skCoordinate);
				return;
			}
		}
		// if has additional parameters: center in poi
		int id = getIntent().getIntExtra("ID_POI_KEY_TO_CENTER", -1);
		// Ids of zero or less, including the default -1 when the extra is absent, take the
		// reset-and-load path instead.
		if (id > 0) {
			// In journal mode the id is looked up as a journal entry rather than as an attraction.
			if (navigationMode == MapMode.LOCATE_POI_TRIP_JOURNAL) {
				final PointOfInterest poi = new PointOfInterest(getJournalDao().getEntry(id), getTripDao());
				((SKMapSurfaceViewIMap)mapView).centerOnPoi(poi);
				return;
			}
			((SKMapSurfaceViewIMap) mapView).centerOnCoordinate(tripDatabase.loadAttractionSummary(id));
		} else {
			// Starts marker loading for the current region before the background work begins.
			resetMap();
			// Preference reads, route drawing and database queries run off the main thread; any
			// map change is posted back with runOnGlThread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// isFinishing is checked again inside each posted runnable, because the
					// activity can finish between posting and running.
					if (!isFinishing()) {
						if (mapSourceId > 0) {
							// special entry: start from the saved start position
							if (mapSourceId == 12111111) {
								// Invalid coordinates skip the move, so the map stays where it is.
								double startLat=AppPreferences.getStartLat(getApplicationContext());
								double startLon=AppPreferences.getStartLon(getApplicationContext());
								if(GeoUtils.isValidCoordinate(startLat,startLon)){
									final SKCoordinate start = new SKCoordinate(startLon,startLat);
									((SKMapSurfaceViewIMap) mapView).runOnGlThread(new Runnable() {
										@Override
										public void run() {
											if (!isFinishing()) {
												moveToCoordinate(start);
											}
										}
									});
								}
							} else {
								// Any other positive source id is handed to the DAO to draw a
								// route on the map.
								getTripDao().drawNodeRoute(mapSourceId, getApplicationContext(), ((SKMapSurfaceViewIMap) mapView));
							}
						}
						// Runs after either source branch and also when no source id is set.
						if (!isFinishing()) {
							final TripDao dao = tripDatabase;
							final SKMapSurfaceView mapSurfaceView = ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView();
							try {
								// Any exception from the lookup or the marker creation is
								// swallowed, and the map is simply left without the accommodation
								// marker.
								final PointOfInterest poi = dao.loadAccommodation(-1, -1, true);
								if (poi != null) {
									final OsmPoi subject = dao.loadSubjectEntry(poi.subjectId);
									if (subject != null) {
										((SKMapSurfaceViewIMap) mapView).runOnGlThread(new Runnable() {
											@Override
											public void run() {
												if (isFinishing()) {
													return;
												}
												// The marker view uses the subject's colour and
												// symbol, and the annotation takes the POI's
												// database id as its unique id.
												try {
													final View markerView = BalloonFactory.createMarkerView(subject.mainColor, subject.symbol, dao.context, R.layout.marker_layout);
													mapSurfaceView.addAnnotation(MarkerFactory.createAnnotation(poi.dbId, poi.getLatitude(), poi.getLongitude(), markerView), SKAnimationSettings.ANIMATION_NONE);
												} catch (Exception e) {
													// ignored
												}
											}
										});
									}
								}
							} catch (Exception e) {
								// ignored
							}
						}
					}
					return null;
				}
			}.execute();
			this.calloutView.setCustomView(balloonView);
		}
	}


	@Override
	public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {
		// Paired with onMapRegionChangeStarted: panning cancels the running load, and only the
		// region where the pan ends is loaded.
		this.startRegionTask(skCoordinateRegion, false);
	}

	@Override
	public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {
		this.cancelTask();
	}

	@Override
	protected final boolean hasSavedMapPosition() {
		final String appName = AppConfig.getInstance(getApplicationContext()).getAppName();
		// True only when latitude, longitude and zoom keys all exist under the current app name;
		// one missing key counts as no saved position.
		return settings.hasKey(getLatitudeKey(appName)) && 
			settings.hasKey(getLongitudeKey(appName)) && 
			settings.hasKey(getZoomLevelKey(appName));
			
	}

	/* * * Activity Management * */

	@Override
	public final Class getActivityClass() {
		// Returns MapViewActivity's class rather than this class.
		return MapViewActivity.class;
	}

	/* * * Internals * */

	/**
	 * move the map so that it shows the given region
	 */
	@Override
	protected final void showLayer(final MapRegion region, final boolean zoomOut) {
		if (mapView != null) {
			SKMapSurfaceView mapSurfaceView = ((SKMapSurfaceViewIMap) mapView).getMapSurfaceView();
			// The region is centred on the region's centre and sized by its gridY value; the
			// zoomOut flag is not used.
			final SKCoordinateRegion newRegion = new SKCoordinateRegion(region.getCenter(), region.gridY);
			mapSurfaceView.changeMapVisibleRegion(newRegion, StringUtils.getDefaultAnimationSettings());
		}
	}

	/**
	 * cancel the running task, remove all annotations and start loading the current region
	 */
	private void resetMap() {
		// Cancelling first stops a running task from adding markers after the annotations are
		// deleted.
		cancelTask();
		((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().deleteAllAnnotationsAndCustomPOIs();
		startRegionTask(((SKMapSurfaceViewIMap) mapView).getMapSurfaceView().getCurrentMapRegion(), false);
	}

	@Override
	public final SKMapSurfaceViewIMap findMapSurfaceView() {
		// Casts the glSurface view, so the layout must declare that id with an
		// SKMapSurfaceViewIMap.
		return (SKMapSurfaceViewIMap) findViewById(R.id.glSurface);
	}

	@Override
	protected void onDestroy() {
		// References are released only after the superclass has finished its own teardown.
		super.onDestroy();
		navigationMode = null;
		shadowLayout = null;
		balloonView = null;
		selectedAnnotation = null;
	}

	/**
	 * The marker always uses id -400, so removing that id first keeps at most one such marker
	 * before the map recentres on it.
	 */
	@Override
	public final void moveToCoordinate(final SKCoordinate coordinate) {
		((SKMapSurfaceViewIMap) mapView).removeAnnotation(-400);
		((SKMapSurfaceViewIMap) mapView).addMapAnnotation(MarkerFactory.createMarker(-400, coordinate.getLatitude(),
				coordinate.getLongitude(), getApplicationContext()));
		((SKMapSurfaceViewIMap) mapView).centerOnCoordinate(coordinate);
	}
	
	@Override
    public void onSingleTap(final SKScreenPoint skScreenPoint) {
		// Clearing the selection makes a later balloon click hide the callout instead of opening a
		// guide.
		super.onSingleTap(skScreenPoint);
		selectedAnnotation = null;
	}

	@Override
	protected final void handleBack() {
		// Only when popBackStackOrContinue returns true does the activity clear the saved start
		// position and leave.
		if (Navigator.popBackStackOrContinue(this, getSupportFragmentManager())) {
			AppPreferences.clearStartPosition(getApplicationContext());
			// STREETS stores a new map mode and then falls through to startTripFromDao; around-me
			// returns after startAroundMe; every other mode goes straight to startTripFromDao.
			switch (navigationMode) {
				case STREETS: {
					AppPreferences.setMapMode(2, -1, getApplicationContext());
				}
				break;
				case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME: {
					Navigator.getInstance().startAroundMe(this);
				}
				return;
			}
			Navigator.getInstance().startTripFromDao(this, getTripDao());
		}
	}

	@Override
	public void onAnnotationSelected(SKAnnotation skAnnotation) {
		// The annotation's unique id is the key used to load the POI details and then its subject.
		selectedAnnotation = skAnnotation;
		final PointOfInterest poi = getTripDao().loadAttractionDetails(selectedAnnotation.getUniqueID());
		final OsmPoi subject = getTripDao().loadSubjectEntry(poi.subjectId);
		final boolean isFavourite = getTripDao().showsRating(poi.subjectId);
		final String name = poi.title;
		// A rating is shown only when showsRating is true for the subject; otherwise the fixed
		// value -111.0F is passed on.
		final float rating = isFavourite ? poi.scale : -111.0F;
		final int categoryId = subject.mainColor;
		final String idcLabel = subject.symbol;
		BalloonFactory.fillBalloonView(name, rating, categoryId, idcLabel, FontManager.getMtripSubjectsTypeface(getApplicationContext()), isFavourite, balloonView);
		final int markerHeight = ((SKMapSurfaceViewIMap) mapView).getMarkerId();
		// Offset is the annotation's y offset minus half of getMarkerId with integer division,
		// e.g. offset 60 with 41 gives 60 − 20 = 40.
		calloutView.setVerticalOffset((skAnnotation.getOffset().getY() - markerHeight / 2));
		calloutView.showAtLocation(selectedAnnotation.getLocation(), true);
	}

	@Override
	public final void onSubjectPicked(final int menuId, final int attrId) {
		Navigator.getInstance().startEditPoi(menuId, attrId, this);
	}

	@Override
	public final void onAreaSelected() {
		// Does nothing when findBox returns null.
		final MapRegion region = tripDatabase.findBox(true, true, true, true);
		if (region != null) {
			showLayer(region, true);
		}
	}

	@Override
	public final boolean hasSelection() {
		// Always reports a selection.
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 550 with RESULT_OK refreshes the search list; every other result is
		// ignored.
		if (requestCode == 550) {
			if (resultCode == Activity.RESULT_OK) {
				((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchPoiFragment)).refreshAdapter();
				return;
			}
		}
	}

	@Override
	public final void onItemSelected(final int id, final int categoryId, final int location, final String sublocation) {
		// The move runs on the GL thread, while the back stack is popped right away on the calling
		// thread.
		if (mapView != null) {
			((SKMapSurfaceViewIMap) mapView).runOnGlThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						moveToCoordinate(getTripDao().loadAttractionSummary(id));
					}
				}
			});
			// Pops the back stack without waiting for the posted move to run.
			Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
		}
	}

	@Override
	public final void onSearchResultSelected(final SKSearchResult skSearchResult, final String str) {
		((SKMapSurfaceViewIMap) mapView).runOnGlThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					moveToCoordinate(skSearchResult.getLocation());
				}
			}
		});
		// As in onItemSelected, the pop does not wait for the move; unlike that method, mapView is
		// not checked for null first.
		Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
	}

	@Override
	public final String getQueryText() {
		// Returns an empty string when no query has been stored.
		return settings.getString(getMessageKey(), "");
	}

	@Override
	public final void onSubjectClick(int categoryId) {
		final FragmentManager fm = getSupportFragmentManager();
		// Opens the dialog for the clicked category under a fixed fragment tag.
		EditNameDialogFragment.newInstance(categoryId).show(fm, "fragment_edit_name2");
	}
}
