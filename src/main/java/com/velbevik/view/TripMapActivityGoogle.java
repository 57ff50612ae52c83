/*
 * Shows one day of the current trip's itinerary as numbered markers joined by a red polyline on a
 * Google map, with a swipeable gallery of the same stops below. checkMapDataAvailable first reads
 * the saved selection and zoom from settings and loads the trip; onMapCreated then registers the
 * marker listener and starts a load. getListItems builds markers and the polyline from the day's
 * query, and setListItems draws them, fits the camera and re-queries the same day in an AsyncTask
 * whose cursor fills the gallery through onCursorLoaded. Map and gallery stay in step through the
 * poi id at the start of each marker snippet and the adapter's findPositionById, while
 * skipPageSelect lets one programmatic page change pass without moving the camera.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.Navigator;
import com.velbevik.data.IndexedCursor;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.AppConstants;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.calendar.DateSelectionListener;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class TripMapActivityGoogle extends AbstractGoogleMtripActivity implements GoogleMap.OnMarkerClickListener, DateSelectionListener,
		PoiVisitActionListener  {

	/**
	 * Trip loaded in checkMapDataAvailable; its dayNumber selects the rows of both the marker
	 * query and the gallery query, and it is null after onDestroy.
	 */
	protected Trip tripState;
	/**
	 * Poi id, not a page index, read from settings and looked up by id once the gallery cursor
	 * arrives; set to -1 after that single use.
	 */
	protected int pendingPosition;
	
	PointOfInterest selectedVisit;

	/**
	 * Set by scheduleMapLoad before a load starts and cleared in setListItems once the overlays
	 * are drawn.
	 */
	private boolean pendingMapRefresh;

	BannerGallery poiGallery;

	private TripMapRowAdapter poiAdapter;
	private TripDateFragment dateFragment;
	private ImageView shadowView;

	/**
	 * Marker size less one eighth, computed with integer division: markerSize 64 gives 64 - 8 =
	 * 56, markerSize 20 gives 20 - 2 = 18.
	 */
	int markerPadding;
	/**
	 * While true, the next onPageSelected call only resets this flag and does nothing else; it
	 * starts true so the first selection made by the adapter is swallowed.
	 */
	boolean skipPageSelect = true;

	private String[] mapColumns = new String[] { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME",
			"ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", "ZA_ZLATITUDE", "ZA_ZLONGITUDE",
			"ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", "ZCITYAREA_ZNAME", "ZA_ZSUBJECT" };

	private LinkedList<Object> pendingRequests = new LinkedList<Object>();

	/**
	 * Copied from TripSettings.accessError; decides whether the trip is loaded for writing and
	 * where handleBack navigates.
	 */
	private boolean readOnly;

	LayoutInflater layoutInflater;
	protected int savedZoom;

	@Override
	public final void onPrevious(int currentDay) {
	}

	@Override
	public final void onNext(int currentDay) {
	}

	@Override
	public final void onDateSelected(int currentDay) {
		// Picking a day in the date fragment stores it in the trip and redraws the map for that
		// day.
		syncVisit();
	}

	/** Stores the selected day in the trip and reloads the map */
	private void syncVisit() {
		// Without a trip only the reload runs and the stored day is left unchanged.
		if (tripState != null) {
			tripState.dayNumber = dateFragment.getDayNumber();
			tripDatabase.setCurrentDay(tripState.dayNumber, tripState.tripId,
					tripState.position);
		}

		// Set before reloading so the page change caused by refilling the gallery does not animate
		// the camera, unless onCursorLoaded finds the pending id and clears it.
		skipPageSelect = true;
		scheduleMapLoad();
	}


	/**
	 * The flag is raised before the base-class load starts, so setListItems can clear it when the
	 * overlays arrive.
	 */
	private void scheduleMapLoad() {
		pendingMapRefresh = true;
		startLoadTask();
	}

	@Override
	public final boolean hasOfflineMode() {
		return true;
	}

	@Override
	protected final Object[] getListItems() {

		Object[] result = null;
		// A null result makes setListItems return at once, so nothing is drawn for a closing
		// activity.
		if (isFinishing()) {
			return result;
		}

		ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		PolylineOptions polyLineOptions = new PolylineOptions();
		// Semi-transparent red: alpha 100 of 255, 5 pixels wide.
		polyLineOptions.color(Color.argb(100, 255, 0, 0));
		polyLineOptions.width(5);
		polyLineOptions.visible(true);
		
		try {							
			Cursor cursor = null;
			try {
				// Same query as the gallery uses, for the trip's current day; columns are read by
				// name, so each name must exist in its result.
				cursor = new IndexedCursor().queryGuides(null, -1, null, null, null, tripDatabase, null, tripState.dayNumber, null, -1);


				while (cursor != null && cursor.moveToNext()) {
					// Cursor positions start at 0, so the first stop is labelled 1 and the fourth
					// row gets 4.
					int position = cursor.getPosition()+1;
	
					int poiId = cursor.getInt(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
					int idMtrip = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
	
					// A fresh balloon bitmap is made for each row and the stop number is drawn on
					// it at a 20 dp size.
					android.graphics.drawable.BitmapDrawable itineraryMarker = BalloonFactory.createItineraryMarker(getApplicationContext());
					Bitmap circleMarker = GeoUtils.drawTextOnBitmap(itineraryMarker, String.valueOf(position), StringUtils.dpToPx(20, this.getResources()
							.getDisplayMetrics()));
					
					BitmapDescriptor icon =  BitmapDescriptorFactory.fromBitmap(circleMarker);
	
					LatLng geoPoint = new LatLng(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")), 
												 cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
	
					// Marker data: id, rating, mtrip id, main color, symbol
					String snippet = poiId+","+
							cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"))+ "," + 
							idMtrip + "," + StringUtils.formatColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"))) +
							"," + cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
						
					// The snippet's first field, the poi id, is what onMarkerClick and
					// onMarkerInfoClick split out to find the matching gallery page.
					MarkerOptions markerOptions =  new MarkerOptions().position(geoPoint)
						.icon(icon)
						.snippet(snippet)
						.title(name) ;
					 
						markers.add(markerOptions);						
						// Points are added in cursor order, so the polyline joins the stops in
						// itinerary order.
						polyLineOptions.add(geoPoint); 						
				}
				
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The order markers then polyline must match the casts of items[0] and items[1] in
			// setListItems.
			result = new Object[]{markers, polyLineOptions};

		} catch (Exception e) {
		}

		
		return result;
	}

	@Override
	protected final void setListItems(Object[] items) {

		// mapView is null after onDestroy, so a load finishing late draws nothing.
		if (isFinishing() || items == null || mapView==null) {
			return;
		}

		try {
			@SuppressWarnings("unchecked")
			ArrayList<MarkerOptions> markers = (ArrayList<MarkerOptions>) items[0]; // markers
			PolylineOptions polyLineOptions = (PolylineOptions) items[1];
			
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
						
			// Each marker is added to the map and its position widens the bounds used to frame the
			// camera.
			for (MarkerOptions currentItem : markers) {
				((GoogleMtripMap)mapView).addMarkerOverlay(currentItem);			
				boundsBuilder.include(currentItem.getPosition());
			}
			
			// LatLngBounds.Builder.build throws when no point was included, so the camera moves
			// only when markers exist; 100 is the padding in pixels around the fitted bounds.
			if(!markers.isEmpty()){
				((GoogleMtripMap)mapView).moveCamera(
						CameraUpdateFactory.newLatLngBounds(boundsBuilder
								.build(), 100));
			}
			
			((GoogleMtripMap)mapView).addPolylineOverlay(polyLineOptions);
			
			if (pendingMapRefresh) {					
				pendingMapRefresh = false;
			}
		} catch (Exception e) {			
		}

		
		// load the cursor
		final int dayNumber = tripState.dayNumber;
		// The gallery gets its own cursor for the captured dayNumber; onPostExecute runs on the UI
		// thread and hands it over only while the activity is not finishing.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				Cursor cursor = new IndexedCursor().queryGuides(null, -1, null, null, null, tripDatabase,
					null, dayNumber, null, -1);
				return cursor;
			}

			@Override
			protected void onPostExecute(Object result) {
				Cursor cursor = (Cursor) result;
				
				if (!isFinishing() && cursor != null) {					
					onCursorLoaded(cursor);
				}

			}
		}.execute();
	}

	/**
	 * Gives the new cursor to the adapter, then selects the page of the pending poi id or the
	 * first page.
	 */
	public final void onCursorLoaded(Cursor cursor) {
		poiAdapter.swapCursor(cursor);
		
		// select an item
		int position = poiAdapter.findPositionById(this.pendingPosition);
		// When the id is not found, skipPageSelect keeps its value, so a pending skip swallows the
		// page-0 callback; when found, the flag is cleared so the selection moves the camera to
		// that stop.
		if (position < 0) {	
			poiGallery.setCurrentItem(0);
		} else {
			skipPageSelect = false;
			poiGallery.setCurrentItem(position);
		}
		pendingPosition = -1;

		poiGallery.setVisibility(View.VISIBLE);
		// Shown first and hidden again when the cursor has no rows, so an empty day leaves no
		// empty gallery.
		if (poiGallery.getItemCount() <= 0) {
			poiGallery.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void refreshItems() {		
		// Clears every marker and polyline from the map before new items are drawn.
		if(mapView != null){
			((GoogleMtripMap)mapView).getMap().clear();
		}
	}

	@Override
	protected final void onMapCreated() {
		super.onMapCreated();

		// The marker listener is set before the first load so clicks on the new markers reach
		// onMarkerClick.
		if(mapView != null){
			((GoogleMtripMap)mapView).getMap().setOnMarkerClickListener(this);
		}

		scheduleMapLoad();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		layoutInflater = null;
		mapView = null;
		tripState = null;
		selectedVisit = null;
		AppUtils.clearArray(mapColumns);
		mapColumns = null;

		layoutInflater = null;
		// The adapter is detached from the gallery before the gallery reference is dropped.
		if (poiGallery != null) {
			poiGallery.setAdapter(null);
			poiGallery = null;
		}
		dateFragment = null;

		if (poiAdapter != null) {
			poiAdapter = null;
		}
		selectedVisit = null;

		AppUtils.clearArray(mapColumns);
		mapColumns = null;

		if (pendingRequests != null) {
			pendingRequests.clear();
			pendingRequests = null;
		}

		tripState = null;

		shadowView = null;
		settings = null;
	}

	@Override
	public final Class getActivityClass() {
		// Reports the list activity class, not this map class.
		return TripMapActivity.class;
	}

	@Override
	protected final boolean isInfoWindowEnabled() {
		return super.isInfoWindowEnabled();
	}

	@Override
	protected final void onMarkerInfoClick(Marker item) {
		
		//pin info window was clicked.
		String snippet = item.getSnippet();
		// The first snippet field is the poi id written by getListItems; a non-numeric value makes
		// Integer.valueOf throw.
		String[] split = snippet.split(",");
		final int position = ((TripMapRowAdapter) poiGallery.getAdapter()).findPositionById(Integer.valueOf(split[0]));
		
		if (position >= 0) {
			// The page change is posted to the UI thread because the gallery is a view.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					poiGallery.setCurrentItem(position);
				}
			});		
		}
	}
	
	
	@Override
	public boolean onMarkerClick(Marker item) {
		String snippet = item.getSnippet();
		String[] split = snippet.split(",");
		
		boolean handled=false;		
		int position = ((TripMapRowAdapter) poiGallery.getAdapter()).findPositionById(Integer.valueOf(split[0]));
		
		// Returning false when the id has no gallery page lets the map apply its default marker
		// behaviour, moving the camera and opening the info window.
		if (position >= 0) {
			poiGallery.setCurrentItem(position);
			handled=true;			
		}
		
		return handled;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.trip_map_google_activity;
	}


	@Override
	protected final void configureMapLoading() {
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dateFragment = (TripDateFragment) getSupportFragmentManager().findFragmentById(R.id.tripDateFragment);

		shadowView = (ImageView) findViewById(R.id.masqueShadowIV);
		
		// Consumes all touches on the shadow
		shadowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	
		poiGallery = (BannerGallery) findViewById(R.id.horzListView1);		
		poiGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean initialPage = true;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Consumes one pending skip; only the next selection runs the camera move.
				if (skipPageSelect) {
					skipPageSelect = false;
				} else {
					// Views in the gallery are tagged with their page index, and the entry is
					// stored under key -111; findViewWithTag returns null when the page view is
					// not attached, and then no entry is read.
					View page = poiGallery.findViewWithTag(poiGallery.getCurrentItem());
					// Page views are found by their index tag, and their entry sits under the tag
					// key -111.
					ItineraryEntry entry = page == null ? null : (ItineraryEntry) page.getTag(-111);
					if (entry != null) {
						
						double latitude = entry.latitude;
						double longitude = entry.longitude;
									
						if (GeoUtils.isValidCoordinate(latitude, longitude)) {						

							if (!skipPageSelect) {
								((GoogleMtripMap)mapView).animateCamera(
									CameraUpdateFactory.newLatLngZoom(
											new LatLng(latitude, longitude), AppConstants.DEFAULT_ZOOM));
							}

							// The chosen poi id is saved under the category key, which
							// checkMapDataAvailable reads back as pendingPosition on the next
							// start.
							settings.putInt(getCategory(), entry.id);
							skipPageSelect = false;
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		if (poiAdapter == null) {
			poiAdapter = new TripMapRowAdapter(this);
		}
		poiGallery.setAdapter(poiAdapter);

		LinearLayout.LayoutParams params = new TableLayout.LayoutParams();
		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		params.height = LinearLayout.LayoutParams.FILL_PARENT;

		// The list button turns off edit mode and opens the trip activity.
		findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitEditMode();
			}
		});

		initToolbar();
	}

	@Override
	protected final boolean checkMapDataAvailable() {

		// Runs before the map loads; saved keys must be read before they are removed a few lines
		// below.
		selectedVisit = tripDatabase.loadAccommodation(-1, -1, true);
		
		// We are now a map instead of a list
		settings.putBoolean("IS_MAP_MODE", true);
		settings.putBoolean("KY_IS_DETAIL_VIEW_OPEN", false);
		savedMode = settings.rotation;
		
		// A missing zoom value yields -1.
		pendingPosition = settings.getInt(getCategory());		
		savedZoom = settings.getInt(getZoomKey(), -1);
	
		
		// Clear state
		settings.removeKeys(new String[] { getCategory(), getZoomKey() });

		TripSettings build = TripSettings.getInstance(tripDatabase);
		
		markerPadding = build.markerSize - (build.markerSize / 8);
		readOnly = build.accessError;

		// The third argument is false when access is restricted.
		tripState = tripDatabase.loadTrip(true, true, !readOnly);
		
		
		return true;
	}
	
	@Override
	protected final void initOverlays() {
		//No loading during init
	}

	@Override
	protected final void onMapShown() {
	}

	public static String getZoomKey() {
		// The key uses TripActivity's class name, so this activity and that one share it.
		return "id_poi_zoom_key_of_br_" + TripActivity.class.getName();
	}

	final int getDayNumber() {
		// Falls back to day 1 when no trip is loaded.
		return tripState == null ? 1 : tripState.dayNumber;
	}

	/**
	 * Shows a row picture: the bundled thumbnail when billing is required, otherwise the cached
	 * picture. A picture that does not fit in memory is skipped.
	 */
	final void loadPicture(ImageView view, String picture) {
		try {
			view.setVisibility(View.VISIBLE);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			if (isBillingRequired()) {
				getUiComponent().displayThumbnail(picture, "pictures", view, getApplicationContext());
			} else {
				getUiComponent().display(picture, view, settingsDao, getApplicationContext(), false, false, false);
			}
		} catch (OutOfMemoryError e) {
			// the picture is skipped when memory runs out
		}
	}

	protected void exitEditMode() {
		// Clears edit mode before opening the trip activity, so that screen opens outside edit
		// mode.
		settings.putBoolean("trip_is_edit_mode", false);

		Navigator.getInstance().startTripActivity((Context) this, true);
	}

	protected void initToolbar() {
		ToolBarFragment toolbar = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		toolbar.selectTab(R.id.myTripRL);
	}

	@Override
	protected final ImageLoader createUiComponent() {
		getResources().getColor(R.color.bkg_no_image);

		// White is the colour the image loader is built with.
		return new ImageLoader(getResources().getColor(R.color.white));
	}

	@Override
	protected void handleBack() {

		// Drops the per-screen keys first; the destination then depends only on readOnly and
		// whether the trip is available in the database.
		settings.removeKeys("KY_IS_DETAIL_VIEW_OPEN", getCategory(), getZoomKey(), getTitleKey(),
				getCurrentSelectionKey(), getPositionKey(), getHint(), getSubtitle());

		if (tripState.isAvailableIn(tripDatabase)) {
			if (readOnly) {
				Navigator.getInstance().startSuggestedItinerary(this);
			} else {
				// Go straight to the guide...
				getApplicationContext();
				MtripUtils.isAlwaysEnabled();
				Navigator.getInstance().startGuide((Context) this);
			}

		} else {
			if (readOnly) {
				Navigator.getInstance().startSuggestedItinerary(this);
			} else {
				Navigator.getInstance().startTripFromDao((Context) this, tripDatabase);
			}
		}
	}

	@Override
	public final void onPhotoSelected(int code, String data) {
		super.onPhotoSelected(code, data);

		// Request code 48 carries the poi id as text in data; an empty value does nothing.
		if (code == 48 && !StringUtils.isEmpty(data)) {
			int poiId = Integer.valueOf(data);
			int selectedDay = tripState.firstDay;
			int dayNumber = tripState.dayNumber;

			boolean removed;
			// On an accommodation period for the first day, all visits of the trip are deleted and
			// the accommodation is reloaded; if none remains, the old selected visit is marked
			// with dbId -8.
			if (getTripDao().isAccommodationPeriodType(selectedDay)) {
				removed = getTripDao().deleteVisitsForTrip(tripState.tripId);

				if (removed) {
					// If it was removed, clear selected visit...
					PointOfInterest tempSelectedVisit = getTripDao().loadAccommodation(-1, -1, true);
					if (tempSelectedVisit == null && selectedVisit != null) {
						selectedVisit.dbId = -8;
					}
					selectedVisit = tempSelectedVisit;
				}
			} else {
				removed = tripDatabase.removeVisit(poiId, dayNumber, selectedDay, true, true,
						tripState.tripId, true, this);
			}

			// The map reloads whatever the outcome; after a removal a toast is shown and it
			// reloads again.
			syncVisit();
			if (removed) {
				MtripUtils.showShortToast(TripMapActivityGoogle.this, R.string.Removed_from_your_itinerary);
				syncVisit();
			}
		}
	}

	@Override
	public final boolean isValidPlace(String category, String subject, String subtitle) {
		return false;
	}

	@Override
	public final boolean trackEvent(String category, String subject, String subtitle, boolean showVisitAreas) {
		return false;
	}

	@Override
	public final boolean trackScreenName(String screenName) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			// Only an OK result for request 645 restarts the load; every result is also passed to
			// the base class.
			case 645:
				startLoadTask();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void setLevel(float level) {		
	}

	@Override
	public final boolean isActive() {		
		return false;
	}

	@Override
	public final void showMoreInfo(int blockIndex, int poiId) {
		Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiTripActivity.class);
	}

	@Override
	public final void markVisited(int poiDbId) {
		// Toggles the visited state; the visited dialog is shown only when the poi becomes
		// visited.
		boolean visited = tripDatabase.isVisitedInActiveTrip(poiDbId);
		if (!visited) {
			getTripDao().saveVisit(true, poiDbId, tripState.tripId);
			Navigator.getInstance();
			PoiVisitedDialogFragment.newInstance(getSupportFragmentManager(), poiDbId);
		} else {
			getTripDao().saveVisit(false, poiDbId, tripState.tripId);
		}
	}

	@Override
	public final void rateVisit(int poiDbId) {
		Navigator.getInstance();
		Navigator.startRateReview(this, poiDbId, true, false);
	}

	@Override
	public final void showDirections(int blockIndex) {
		// Asking for directions reloads the map items.
		startLoadTask();		
	}
	
}
