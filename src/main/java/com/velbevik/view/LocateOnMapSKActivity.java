/*
 * Lets the user pick a point on an offline map by moving the map under its center and confirming
 * it. The point is handled in one of three ways chosen by the LocateMode string in the MODE_KEY
 * extra: returned as a route start, saved as a new place, or returned with zoom and mode to the
 * caller. checkMapDataAvailable must run before onMapShown, because it reads the intent extras
 * into the center, zoom, place and search-text fields that onMapShown uses. The point for a new
 * place can also be set by geocoding its address or by picking a street search result.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.session.EditSession;
import com.velbevik.session.PlaceDraft;
import com.velbevik.enums.LocateMode;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.OsmFeature;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.fragment.SearchCallback;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.search.SKSearchResult;

import org.pellatec.track.GeoPoint;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class LocateOnMapSKActivity extends AbstractSKActivity implements AreaSelectionCallback, SearchCallback {

	private MapRegion mapCenter;

	// marks a coordinate that was not given
	final double defaultCoordinate = -500.0;
	/**
	 * Both stay at defaultCoordinate unless the intent supplied them, and every check here tests
	 * both together before treating the center as known.
	 */
	private double centerLatitude, centerLongitude;
	/**
	 * Taken from the intent with -100 as its default. Only values of 0 or more are applied to the
	 * map.
	 */
	private int zoomLevel;
	PointOfInterest place;
	CityAreaSelectorFragment cityAreaSelector;
	String searchMessage;
	TextView searchEditText;
	private RelativeLayout streetLayout;

	@Override
	protected final int getLayoutResId() {
		return R.layout.locate_on_map_sk_activity;
	}
	
	@Override
	protected final void configureMapLoading() {
		getTripDao();
		getSettingsDao();

		Bundle b = getIntent().getExtras();
		// valueOf throws if MODE_KEY is missing or does not name a LocateMode constant, so every
		// caller must supply it.
		final LocateMode modeType = LocateMode.valueOf(b.getString("MODE_KEY"));

		//specify streets selection with a search bar
		streetLayout = (RelativeLayout) findViewById(R.id.streetRL);
		findViewById(R.id.searchLL_ref).setOnClickListener(new View.OnClickListener() {
			
			public final void onClick(View view) {
				Navigator.showSearchResults(searchMessage, getSupportFragmentManager());
			}
		});
		searchEditText = (TextView)findViewById(R.id.searchEditText);
		searchEditText.setHint(R.string.Search_streets_by_name);
		
		Button routeBtn = (Button) findViewById(R.id.routeBtn);

		// Both routing modes label the button Route. Every other mode, including the ones that
		// return a location, labels it Save.
		switch (modeType) {
		case FOR_ROUTAGE_TRIP:
		case FOR_ROUTAGE_POI_DETAIL:
			routeBtn.setText(R.string.Route);
			break;
		default:
			routeBtn.setText(R.string.Save);
			break;
		}

		final String modeName = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getApplicationContext()).getLanguage());

		routeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {

				// The map's current center is the chosen point in every mode, read once when the
				// button is pressed.
				final org.mapsforge.core.model.GeoPoint centerPoint = ((SKMapSurfaceViewIMap)mapView).getMapPoint();

				switch (modeType) {
				case FOR_ROUTAGE_TRIP:
				case FOR_ROUTAGE_POI_DETAIL:
					Intent resultIntent = new Intent();

					resultIntent.putExtra("start_lat", centerPoint.latitude);
					resultIntent.putExtra("start_lon", centerPoint.longitude);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();

					return;
				case ADD_A_PLACE:

					// Saving runs off the UI thread because it writes to the database and may copy
					// a photo. onPostExecute only acts on the returned code.
					new AsyncTask<Void, Void, Integer>() {

						/*
						 * 0: OK
						 * 1: show upload dialog
						 * -1: fail
						 */

						@Override
						protected final void onPreExecute() {
							showLoading(95);
						}

						private int addedPlaceId;

						@Override
						protected final Integer doInBackground(Void... params) {
							return savePlace();
						}

						private Integer savePlace() {
							try {
								// With no place in the edit session nothing is saved, yet the
								// method still returns 0, so the success toast shows and the
								// screen finishes.
								if (place != null) {

									MapRegion mr = null;

									// A guide region is used only when it contains the chosen
									// point. Otherwise the region found at that point takes its
									// place, and that region may be null.
									if (tripDatabase.isGuideEnabled()) {
										mr = getTripDao().findBox(false, true, true, false);
										if (!mr.containsCoordinate(centerPoint.latitude, centerPoint.longitude))
											mr = null;
									}

									if (mr == null)
										mr = tripDatabase.getRegionAtMapPoint(centerPoint);

									place.region = new OsmFeature(mr);
									place.setLatitude(centerPoint.latitude);
									place.setLongitude(centerPoint.longitude);
									if (mr != null)
										place.cityDbId = mr.sourceIndex;
									// When the region has no positive sourceIndex but has an OSM
									// id, the district id is looked up by the region's name
									// instead.
									if (place.cityDbId <= 0 && mr != null && place.region.hasOsmId) {
										place.cityDbId = tripDatabase.findDistrictId(place.region.name);
									}

									//upload a photo if found
									String urlPicture = getIntent().getStringExtra("URL_PICTURE");
									if (urlPicture != null && urlPicture.length() > 0) {
										Uri photoUri = Uri.fromFile(new File(urlPicture));
										if (photoUri != null) {
											// The photo is stored under a fresh name such as
											// local_<random UUID>.jpg. The place's iconUrl points
											// to it only if saveFromUri reports success, so a
											// failed copy still lets the place be saved.
											String fileName = "local_" + UUID.randomUUID().toString() + ".jpg";
											File f = new File(StringUtils.getPathFromUri(photoUri, LocateOnMapSKActivity.this));
											PoiUpload p = new PoiUpload();
											p.name = fileName;
											p.isLocal = true;
											p.isNew = true;
											p.path = settingsDao.getFilePath(fileName);
											p.setNormalizedTime(f.lastModified());
											p.fetchLocation(getApplicationContext());
											if (settingsDao.saveFromUri(photoUri, p, getApplicationContext(), false, tripDatabase, false))
												place.iconUrl = fileName;
										}
									}

									if (tripDatabase.savePlace(place, false, modeName, true, LocateOnMapSKActivity.this)) {
										tripDatabase.refreshRepresentativePictures();

										String placeTitle = place.title;
										// For a new accommodation, not an edited draft, the stored
										// id is found again by title. processAllDays runs only
										// when that lookup returns a positive id.
										if (!PlaceDraft.getInstance().editing) {
											if (place.subjectId == TripDao.SUBJECT_ACCOMMODATION) {
												addedPlaceId = tripDatabase.getAttractionIdByName(placeTitle);
												if(addedPlaceId > 0) {
													tripDatabase.processAllDays(addedPlaceId, LocateOnMapSKActivity.this);
												}
											}
										}
									} else {
										return -1;
									}
								}
							} catch (Exception e) {
								return -1;
							}
							return 0;
						}

						@Override
						protected final void onPostExecute(Integer messageId) {
							// The task can finish after the screen is closing, so it skips the UI
							// work then.
							if (isFinishing()) {
								return;
							}
							hideLoading(95);
							switch (messageId) {
							case 0:
								MtripUtils.showShortToast(LocateOnMapSKActivity.this, R.string.Added_to_your_Favorites);
								setResult(Activity.RESULT_OK);
								finish();
								break;
							case 1:
								// show upload dialog
								Navigator.closeDialogs();
								UploadPhotoDialog.show(getSupportFragmentManager(), addedPlaceId);
								break;

							// On -1 the loading indicator is hidden and the screen stays open with
							// no message.
							default:
								break;
							}
						}

					}.execute();

					break;

				case MODIFY_A_PLACE:
				case LOCATION_ON_PICTURE:

					// Unlike the routing modes, this result wraps its values in a bundle under
					// LOCATION_BUNDLE_KEY and adds the zoom and the mode, so the caller can reopen
					// the map the same way.
					Intent resultIntent2 = new Intent();
					Bundle resultBundle = new Bundle();

					resultBundle.putDouble("center_latitude_key", centerPoint.latitude);
					resultBundle.putDouble("center_longitude_key", centerPoint.longitude);
					resultBundle.putInt("com.velbevik.osm.views.zoom", ((SKMapSurfaceViewIMap)mapView).getZoom());
					resultBundle.putString("MODE_KEY", modeType.toString());
					resultIntent2.putExtra("LOCATION_BUNDLE_KEY", resultBundle);

					setResult(Activity.RESULT_OK, resultIntent2);
					finish();

					return;
				default:
					return;
				}
			}
		});

		cityAreaSelector = (CityAreaSelectorFragment)	getSupportFragmentManager().findFragmentById(R.id.cityAreaFragment);
	}
	
	@Override
	protected final boolean checkMapDataAvailable() {
		// Always returns true. Its real job is filling the fields that onMapShown reads later.
		Bundle b = getIntent().getExtras();
		searchMessage = b.getString("MESSAGE_KEY_OF_SEARCH");
		place = EditSession.getInstance().currentPoi;
		centerLatitude = b.getDouble("center_latitude_key", defaultCoordinate);
		centerLongitude = b.getDouble("center_longitude_key", defaultCoordinate);

		mapCenter = getTripDao().getBoundingBox(true, true);	// initialize with default city

		// A center from the intent picks the guide box around it only when a guide is enabled.
		// Without both, the default bounding box is used.
		if (tripDatabase.isGuideEnabled() && centerLatitude != defaultCoordinate && centerLongitude != defaultCoordinate) {
			mapCenter = tripDatabase.findBoxByPoint(new GeoPoint(centerLatitude, centerLongitude));
		} else {
			mapCenter = tripDatabase.getBoundingBox(true, true);
		}

		//adapt the map on the current place
		zoomLevel = b.getInt("com.velbevik.osm.views.zoom", -100);
		return true;
	}

	@Override
	protected final void onMapShown() {
		// Zoom is applied before centering, and each is applied only when the intent provided it.
		if (zoomLevel >= 0) {
			((SKMapSurfaceViewIMap)mapView).setZoomLevel((byte)zoomLevel);
		}
		if (centerLatitude != defaultCoordinate && centerLongitude != defaultCoordinate) {
			((SKMapSurfaceViewIMap)mapView).centerOn(centerLatitude, centerLongitude);
		}

		// show first, best guess of area for POIs
		if (TripSettings.getInstance(tripDatabase).facebookCaError) {
			try {
				if (cityAreaSelector != null) {
					if (centerLatitude != defaultCoordinate && centerLongitude != defaultCoordinate) {
						MapRegion city = tripDatabase.findBoxByPoint(new GeoPoint(centerLatitude, centerLongitude));
						cityAreaSelector.setArea(city);
						showLayer(city, false);
					} else {
						MapRegion city = tripDatabase.getBoundingBox(true, true);
						showLayer(city, false);
					}
				}
			} catch (Exception ex) {
			}
		}

		// Geocoding runs only when the network is up, a place is being edited, and the map center
		// is not a user-chosen point. That means either no center came in, or the given center
		// equals the center of mapCenter, i.e. just the default region's center.
		if (StringUtils.isNetworkAvailable(getApplicationContext())
				&& place != null
				&& (centerLatitude == defaultCoordinate && centerLongitude == defaultCoordinate 
				|| new GeoPoint(centerLatitude, centerLongitude).equals(mapCenter.getCenter()))) {

			final ProgressBar waitingGeolocPB = (ProgressBar)findViewById(R.id.waitingGeolocPB);
			waitingGeolocPB.setVisibility(View.VISIBLE);

			new AsyncTask<String, Void, GeoPoint>() {

				@Override
				protected final void onPostExecute(GeoPoint resultGeoPoint) {
					if (isFinishing())
						return;

					try {
						waitingGeolocPB.setVisibility(View.GONE);

						// With a guide, the geocoded point picks the city. Without a point, the
						// place's district name is tried, and the default bounding box is the last
						// fallback. Without a guide, the stored search text goes into the search
						// field instead.
						if (tripDatabase.isGuideEnabled()) {
							MapRegion city = null;

							if (resultGeoPoint != null) {
								city = tripDatabase.findBoxByPoint(resultGeoPoint);
							} else {
								//we want at least to good approximation of the selected area
								if (place.district != null) {
									city = tripDatabase.getRegionByName(place.district);
								}
							}

							if (city == null) {
								MapRegion mrl = tripDatabase.getBoundingBox(true, true);
								showLayer(mrl, false);
							} else {
								//we set it in the selector fragment
								cityAreaSelector.setArea(city);
								showLayer(city, false);
							}
						} else {
							if (searchMessage != null && searchMessage.length()>0 ) {
								searchEditText.setText(searchMessage);
							}
						}

					} catch (Exception ex) {
					}

					super.onPostExecute(resultGeoPoint);
				}

				@Override
				protected final GeoPoint doInBackground(String... params) {
					return geocodeAddress();
				}

				// Builds one query from house number, street, district and zip code and asks for
				// at most two matches. It returns the first match that has both latitude and
				// longitude, and null on no match or on any exception.
				private GeoPoint geocodeAddress() {
					try {
						final Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
						String streetAddress = place.houseNumber + " " + place.street
								+ " " + place.district + " " + place.zipCode;
						List<Address> addresses = geocoder.getFromLocationName(streetAddress, 2);

						if (addresses == null)
							return null;

						for (Address addr : addresses) {
							if (addr!= null && addr.hasLatitude() && addr.hasLongitude()) {
								return new GeoPoint(addr.getLatitude(), addr.getLongitude());
							}
						}			
					} catch (Exception e) {
					}

					return null;
				}

			}.execute();

		} else {
			// Without geocoding, a non-empty search message is shown and its results are opened at
			// once.
			if (searchMessage != null && searchMessage.length()>0 ) {
				searchEditText.setText(searchMessage);

				//we need to auto-search
				Navigator.showSearchResults(searchMessage, getSupportFragmentManager());
			}
		}
	}
	
	@Override
	public final void onItemSelected(int startId, int endId, int delta, String searchMessage) {
		if (mapView != null) {
			// startId is treated as an attraction id. SKCoordinate is built longitude first, as
			// this call passes it.
			PointOfInterest p = getTripDao().loadAttractionDetails(startId);
			((SKMapSurfaceViewIMap)mapView).centerOnCoordinate(new SKCoordinate(p.getLongitude(), p.getLatitude()));
		}
		Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
	}

	@Override
	public void onMapRegionChanged(SKCoordinateRegion region) {
		
	}

	@Override
	public void onSingleTap(SKScreenPoint location) {
		
	}
	
	@Override
	public final void onSearchResultSelected(final SKSearchResult result, String searchMessage) {
		((SKMapSurfaceViewIMap)mapView).getMapSurfaceView().queueEvent(new Runnable() {
		    public final void run() {
		    	if (isFinishing()) {
					return;
				}
				moveToCoordinate(result.getLocation());
		    }
		});
		Navigator.popBackStackOrContinue(this, getSupportFragmentManager());
	}

	@Override
	public final String getQueryText() {
		// Reads the same preference key that getSearchMessageKey returns, giving an empty string
		// when it is unset.
		return settings.getString("user_message_key", "");
	}

	public final String getSearchCategory() {
		return null;
	}

	public final String getSearchType() {
		return null;
	}

	public final String getSearchMessageKey() {
		return "user_message_key";
	}

	public final String getSearchCity() {
		return null;
	}

	public final String getSearchDistrict() {
		return null;
	}

	public final String getSearchTag() {
		return null;
	}

	@Override
	protected void onDestroy() {
		// Releases views and references so the activity does not keep the layout, edit-session
		// place or fragment alive after destruction.
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(0);
		if(streetLayout != null) {
			streetLayout.removeAllViews();
			streetLayout = null;
		}
		place = null;
		searchMessage = null;
		searchEditText = null;
		cityAreaSelector = null;
	}
	
	@Override
	public final boolean hasSelection() {
		return true;
	}
	
	@Override
	protected final void handleBack() {
		// The screen is cancelled and closed only when popBackStackOrContinue returns true.
		// Otherwise back stays on this screen.
		if (Navigator.popBackStackOrContinue(this, getSupportFragmentManager())) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	public final boolean isActive() {
		return false;
	}

	@Override
	public final void onAreaSelected() {
		// select the current region
		showLayer(tripDatabase.findBox(true, true, true, true), true);
	}
	
	@Override
	public final void onPhotoSelected(int itemId, String previousFullImageUrl) {
		super.onPhotoSelected(itemId, previousFullImageUrl);

		// UploadPhotoDialog.DIALOG_ID marks the photo dialog's completion, which ends this screen
		// the same way a finished save does.
		if (itemId == UploadPhotoDialog.DIALOG_ID) {
			MtripUtils.showShortToast(LocateOnMapSKActivity.this, R.string.Added_to_your_Favorites);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		
	}
}
