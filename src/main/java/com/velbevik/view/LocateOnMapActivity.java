/*
 * Lets the user pick a location by moving a map and reading its center, with a street-name search
 * that recenters the map on a chosen street. Startup values come from the intent extras and the
 * edit session in checkMapDataAvailable, and are kept in fields that onMapShown and the action
 * button read later. onMapShown applies any passed center and zoom, may select a city area, and
 * may geocode the edited place's address to position the map. The action button depends on the
 * LocateMode extra: it saves the place draft at the map center on a background task, returns the
 * center for routing, or returns center, zoom and mode in a bundle.
 */
package com.velbevik.view;

import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.map.MapController;
import com.velbevik.model.OsmFeature;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.views.markers.RouteTrackLayer;
import com.velbevik.session.EditSession;
import com.velbevik.session.PlaceDraft;
import com.velbevik.enums.LocateMode;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.AreaSelectionCallback;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import org.mapsforge.core.model.GeoPoint;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Acts as its own street-search loader callback and as the area-selection callback of the city
 * area fragment.
 */
public class LocateOnMapActivity extends AbstractGeneralMtripMapViewActivity implements LoaderManager.LoaderCallbacks, AreaSelectionCallback {

	Button cancelButton;
	EditText searchEditText;
	/**
	 * Fed by loader 0; cleared when the loader resets and dropped in onDestroy.
	 */
	private StreetSearchCursorAdapter adapter;
	RelativeLayout streetLayout;
	/**
	 * The place being edited, taken from the edit session; null means a save stores nothing and no
	 * geocoding runs.
	 */
	PointOfInterest poi;
	CityAreaSelectorFragment cityAreaFragment;

	String searchMessage;
	// marks a coordinate that was not passed in the intent extras
	final double defaultCoord = -500.0;
	/**
	 * Holds defaultCoord when the extra is missing; a center is applied only when both coordinates
	 * differ from it.
	 */
	private double centerLatitude;
	private double centerLongitude;
	/**
	 * Defaults to -100 when no zoom extra is passed, so onMapShown skips it; any value from 0 up
	 * is applied.
	 */
	private int zoom;
	/**
	 * Starts as the bounding box read in checkMapDataAvailable and is replaced on each
	 * showMapRegion call; onMapShown compares its center with the passed coordinates.
	 */
	private MapRegion currentRegion;
	/**
	 * Defaults to -1; onMapShown looks up a region by this key only when it is above zero.
	 */
	private int tileId;

	@Override
  public final void onAreaSelected() {
		showMapRegion(tripDatabase.findBox(true, true, true, true), true);
  }

	/**
	 * The region is recorded even when the map view does not exist yet, so currentRegion stays
	 * current for the checks in onMapShown.
	 */
	private void showMapRegion(MapRegion region, boolean animate) {
		currentRegion = region;
		if (mapView != null)
			((RouteTrackLayer) mapView).showRegion(region, animate, true);
  }

	@Override
  public void onLoadFinished(Loader loader, Object data) {
	  Cursor cursor = (Cursor) data;
	  // The finishing check keeps a late result from reaching the adapter, which onDestroy drops.
	  if (!isFinishing())
	  adapter.swapCursor(cursor);
  }

	@Override
	protected final int getLayoutResId() {
		return R.layout.locate_on_map_activity;
	}

	@Override
	public final MapController createMapView() {
		return new RouteTrackLayer(getApplicationContext(), getTripDao());
	}

	@Override
	protected final void showLoadingIndicator() {
	}

	/**
	 * Shared key: the text watcher stores the query under it and the loader reads it back from the
	 * same bundle.
	 */
	public static String getSearchKey() {
		return "user_message_key";
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void configureMapLoading() {

		getTripDao();
		getSettingsDao();
		// The extra must hold the exact name of a LocateMode constant; valueOf throws
		// IllegalArgumentException otherwise.
		final LocateMode mode = LocateMode.valueOf(getIntent().getExtras().getString("MODE_KEY"));

		streetLayout = (RelativeLayout) findViewById(R.id.streetRL);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.setHint(R.string.Search_streets_by_name);
		cancelButton = (Button) findViewById(R.id.cancelSearchBtn);
		// Stays hidden until the search field is tapped or typed into.
		cancelButton.setVisibility(View.GONE);

		searchEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelButton.setVisibility(View.VISIBLE);
				streetLayout.setVisibility(View.VISIBLE);
				searchEditText.requestFocus();
			}
		});

		findViewById(R.id.cleanITV).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");

			}
		});

		ListView streetList = (ListView) findViewById(R.id.streetsLV);
		adapter = new StreetSearchCursorAdapter(getApplicationContext());
		streetList.setAdapter(adapter);

		streetList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Object tag = view.getTag();
				// Rows whose tag is not a StreetRowViewHolder, or whose poiId is negative, are
				// ignored and the list stays open.
				if (tag != null && (tag instanceof StreetRowViewHolder)) {
					int poiId = ((StreetRowViewHolder) tag).poiId;
					if (poiId >= 0) {
						streetLayout.setVisibility(View.GONE);
						((RouteTrackLayer) mapView).showStreet(getTripDao().getStreetById(poiId, getApplicationContext()));

					}
				}

			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty edit restarts loader 0 with the new text, replacing the previous
				// query; clearing the text hides the list but leaves the cancel button shown.
				if (s.length() > 0) {
					cancelButton.setVisibility(View.VISIBLE);
					streetLayout.setVisibility(View.VISIBLE);
					Bundle b = new Bundle();
					b.putString(getSearchKey(), s.toString());
					getSupportLoaderManager().restartLoader(0, b, LocateOnMapActivity.this);
				} else {
					streetLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Do nothing

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
				streetLayout.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}
		});

		Button routeBtn = (Button) findViewById(R.id.routeBtn);

		// The two routing modes fall through to the Route label; every other mode gets Save.
		switch (mode) {

			case FOR_ROUTAGE_POI_DETAIL:

			case FOR_ROUTAGE_TRIP:
				routeBtn.setText(R.string.Route);
				break;
			default:
				routeBtn.setText(R.string.Save);
				break;
		}

		// Worked out once when the screen is configured and passed to savePlace on every save.
		final String gttLocale = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getApplicationContext()).getLanguage());
		routeBtn.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void onClick(View v) {

				// The center is read when the button is pressed, so it is wherever the user left
				// the map.
				GeoPoint center = ((RouteTrackLayer) mapView).getMapPosition().getCenter();
				switch (mode) {
					case ADD_A_PLACE:
						// Saving touches the database and may copy a picture, so it runs off the
						// UI thread; the result is a status code: 0 saved, -1 failed.
						new AsyncTask() {

							// Set only when a new accommodation is saved and a matching attraction
							// is found.
							private int foundId;

							@Override
							protected Object doInBackground(Object[] params) {

								return savePoi();
							}

							@Override
							protected void onPreExecute() {
								showLoading(95);

							}

							@Override
							protected void onPostExecute(Object result) {
								Integer status = (Integer) result;
								if (!isFinishing()) {
									hideLoading(95);
									// A status of -1 matches no case: the indicator is hidden but
									// the screen stays open with no message.
									switch (status) {
										case 0:
											MtripUtils.showShortToast(LocateOnMapActivity.this, R.string.Added_to_your_Favorites);
											setResult(RESULT_OK);
											finish();
											break;
										case 1:
											Navigator.getInstance();
											UploadPhotoDialog.show(getSupportFragmentManager(), foundId);
											break;
									}
								}
							}

							private Integer savePoi() {
								try {
									// With no place in the session nothing is stored, yet 0 is
									// returned, so the screen closes as if saved.
									if (poi != null) {

										MapRegion region = null;
										// With the guide enabled, the region from findBox is kept
										// only if it contains the map center; otherwise the region
										// at the center point is looked up.
										if (tripDatabase.isGuideEnabled()) {
											region = getTripDao().findBox(false, true, true, false);
											if (!region.containsCoordinate(center.latitude, center.longitude)) {

												region = null;
											}
										}
										if (region == null)
											region = tripDatabase.getRegionAtMapPoint(center);
										poi.region = new OsmFeature(region);
										poi.setLatitude(center.latitude);
										poi.setLongitude(center.longitude);
										// The city id comes from the region's subregionId; if that
										// is not positive and the region has an OSM id, it is
										// looked up from the area id instead.
										if (region != null)
											poi.cityDbId = region.subregionId;
										if (poi.cityDbId <= 0) {
											if (region != null && poi.region.hasOsmId)
												poi.cityDbId = tripDatabase.getCityIdByAreaId(poi.region.id);
										}

										// An optional picture path; it is stored under a fresh
										// local name such as local_ plus a random UUID plus .jpg,
										// and becomes the icon only if saveFromUri reports
										// success.
										String fname = getIntent().getStringExtra("URL_PICTURE");
										if (fname != null && fname.length() > 0) {
											File file = new File(fname);
											Uri picturePreviewURI = Uri.fromFile(file);
											if (picturePreviewURI != null) {
												String photoUrl = "local_" + UUID.randomUUID().toString() + ".jpg";
												File f = new File(StringUtils.getPathFromUri(picturePreviewURI, LocateOnMapActivity.this));
												PoiUpload eu = new PoiUpload();
												eu.name = photoUrl;
												eu.isLocal = true;
												eu.isNew = true;
												eu.id = tripDatabase.getPictureId(photoUrl);
												// The picture's timestamp is the file's
												// last-modified time; its location is then read with
												// fetchLocation.
												eu.setNormalizedTime(f.lastModified());
												eu.fetchLocation(getApplicationContext());
												if (settingsDao.saveFromUri(picturePreviewURI, eu, getApplicationContext(), false, tripDatabase, false)) {
													poi.iconUrl = photoUrl;
												}
											}
										}
										// After a successful save, representative pictures are
										// refreshed; for a new accommodation, an attraction with
										// the same title is looked up and, when its id is above
										// zero, processAllDays runs for it.
										if (tripDatabase.savePlace(poi, false, gttLocale, true, LocateOnMapActivity.this)) {
											tripDatabase.refreshRepresentativePictures();
											String fr = poi.title;
											if (!PlaceDraft.getInstance().editing && poi.subjectId == TripDao.SUBJECT_ACCOMMODATION) {
												foundId = tripDatabase.getAttractionIdByName(fr);
												if (foundId > 0)
													tripDatabase.processAllDays(foundId, LocateOnMapActivity.this);
											}

										} else {
											return -1;
										}
									}
								} catch (Exception e) {
									// Any exception during the save becomes status -1, so the
									// failure is not shown beyond the screen staying open.
									return -1;
								}

								// Status 1 is never returned here, so the picture dialog branch
								// below does not run from this task.
								return 0;
							}
						}.execute();

						break;
					case FOR_ROUTAGE_POI_DETAIL:

					// Both routing modes return the center as start_lat and start_lon and close
					// the screen.
					case FOR_ROUTAGE_TRIP:
						Intent intent = new Intent();
						intent.putExtra("start_lat", center.latitude);
						intent.putExtra("start_lon", center.longitude);
						LocateOnMapActivity.this.setResult(RESULT_OK, intent);
						finish();
						break;
					case LOCATION_ON_PICTURE:

					// Both modes return center, zoom and mode under the same keys
					// checkMapDataAvailable reads, wrapped in one bundle under
					// LOCATION_BUNDLE_KEY.
					case MODIFY_A_PLACE:
						Intent intent2 = new Intent();
						Bundle zoomLevelBundle = new Bundle();
						zoomLevelBundle.putDouble("center_latitude_key", center.latitude);
						zoomLevelBundle.putDouble("center_longitude_key", center.longitude);
						zoomLevelBundle.putInt("com.velbevik.osm.views.zoom", ((RouteTrackLayer) mapView).getMapPosition().getZoomLevel());
						zoomLevelBundle.putString("MODE_KEY", mode.toString());
						intent2.putExtra("LOCATION_BUNDLE_KEY", zoomLevelBundle);
						LocateOnMapActivity.this.setResult(RESULT_OK, intent2);
						finish();
						break;
					default:
						break;
				}// end switch
			}
		});

		// Null if the layout has no such fragment; onMapShown and the geocoding result check or
		// catch that.
		cityAreaFragment = (CityAreaSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.cityAreaFragment);
	}

	@Override
	public final boolean isActive() {
		// Reports true while there is no map view yet or the map view has no map file.
		return mapView == null || ((RouteTrackLayer) getMapView()).getMapFile() == null;
	}

	@Override
  public final String getSubtitle() {
	  return null;
  }

	@Override
  public final String getPositionKey() {
	  return null;
  }

	 /**
	  * The zoom change is rounded to a whole step: 1.6 zooms by 2, -0.4 by 0.
	  */
	 @Override
	  public final void setLevel(float dif) {
		 ((RouteTrackLayer) getMapView()).zoomBy((float) Math.round(dif));
	  }

	@Override
	protected final void onMapCreated() {
		((LinearLayout) findViewById(R.id.mapContentView)).addView((View) mapView);
		((RouteTrackLayer) mapView).setZoomButtons(findViewById(R.id.zoomPlusIB), findViewById(R.id.zoomMinusIB));
	}

	@Override
	protected final boolean checkMapDataAvailable() {
		// Missing extras fall back to markers: coordinates to defaultCoord, tile to -1, zoom to
		// -100.
		Bundle b = getIntent().getExtras();
		searchMessage = b.getString("MESSAGE_KEY_OF_SEARCH");
		poi = EditSession.getInstance().currentPoi;
		centerLatitude = b.getDouble("center_latitude_key", defaultCoord);
		centerLongitude = b.getDouble("center_longitude_key", defaultCoord);
		tileId = b.getInt("com.velbevik.osm.views.tile", -1);
		currentRegion = getTripDao().getBoundingBox(true, true);
		zoom = b.getInt("com.velbevik.osm.views.zoom", -100);
		return true;
	}

	@Override
	protected final void initOverlays() {

		// A saved position is used only if it lies inside the map file's bounding box; otherwise
		// the map's start position and start zoom are used.
		if (hasSavedMapPosition()) {
			float lat;
			float lng;
			AppConfig.getInstance(getApplicationContext());

			String appName = AppConfig.getAppName();

			final GeoPoint defaultGeoPoint = ((RouteTrackLayer) mapView).getMapInfo().getStartPosition();

			lat = settings.getFloat(getLatitudeKey(appName), (float) defaultGeoPoint.latitude);
			lng = settings.getFloat(getLongitudeKey(appName), (float) defaultGeoPoint.longitude);

			int zoomLevel = settings.getInt(getZoomLevelKey(appName), ((RouteTrackLayer) mapView).getMapInfo().getStartZoomLevel().byteValue());

			org.mapsforge.core.model.MapPosition position = null;

			final GeoPoint initialPosition = new GeoPoint(lat, lng);
			if (((RouteTrackLayer) mapView).getMapInfo().getMapFileInfo().boundingBox.contains(initialPosition)) {

				position = new org.mapsforge.core.model.MapPosition(initialPosition, (byte) zoomLevel);
			} else {
				if (defaultGeoPoint != null) {
					position = new org.mapsforge.core.model.MapPosition(defaultGeoPoint, ((RouteTrackLayer) mapView).getMapInfo().getStartZoomLevel());
				}
			}
			if (position != null) {
				((RouteTrackLayer) mapView).getMapPosition().setMapPosition(position);
			}
		} else {
			((RouteTrackLayer) mapView).getMapPosition().setMapPosition(new org.mapsforge.core.model.MapPosition(
					((RouteTrackLayer) mapView).getMapInfo().getStartPosition(), ((RouteTrackLayer) mapView).getMapInfo().getStartZoomLevel().byteValue()));

		}

	}

	@Override
	protected final void onMapShown() {
		// Passed zoom and center are applied after the restored position, so they take precedence
		// over it.
		if (zoom >= 0)
			((RouteTrackLayer) mapView).getMapPosition().setZoomLevel((byte) zoom);
		if (centerLatitude != defaultCoord && centerLongitude != defaultCoord)
			((RouteTrackLayer) mapView).getMapPosition().setCenter(new org.pellatec.track.GeoPoint(centerLatitude, centerLongitude));
		TripSettings gs = TripSettings.getInstance(tripDatabase);
		// When this setting flag is on, the area is chosen by tile key, then by the passed point,
		// then the overall bounding box; any exception leaves the map unchanged.
		if (gs.facebookCaError && cityAreaFragment != null) {
			try {
				MapRegion rd = null;
				if (tileId > 0)
					rd = tripDatabase.findBoxByPk(tileId);
				if (rd == null) {
					if (centerLatitude != defaultCoord && centerLongitude != defaultCoord)
						rd = tripDatabase.findBoxByPoint(new org.pellatec.track.GeoPoint(centerLatitude, centerLongitude));
					else
						rd = tripDatabase.getBoundingBox(true, true);
				}
				cityAreaFragment.setArea(rd);
				showMapRegion(rd, false);
			} catch (Exception e) {
			}
		}

		// Geocoding runs only when online with a place loaded, and when no center was passed or
		// the passed center equals the current region's center, which may have just changed above.
		if (StringUtils.isOnline(getApplicationContext()) && (poi != null && (centerLatitude == defaultCoord && centerLongitude == defaultCoord
				|| (new org.pellatec.track.GeoPoint(centerLatitude, centerLongitude)).equals(currentRegion.getCenter())))) {
			final ProgressBar bar = (ProgressBar) findViewById(R.id.waitingGeolocPB);
			bar.setVisibility(View.VISIBLE);
			new AsyncTask<String, Void, org.pellatec.track.GeoPoint>() {

				@Override
				protected org.pellatec.track.GeoPoint doInBackground(String... notused) {
					return findLocation();
				}

				private org.pellatec.track.GeoPoint findLocation() {
					try {
						Geocoder coder = new Geocoder(getApplicationContext(), Locale.getDefault());
						List<Address> addresses = null;
						// Asks for at most two matches and uses the first with both coordinates;
						// no match or any exception yields null.
						addresses = coder.getFromLocationName(poi.houseNumber + " " + poi.street + " " + poi.zipCode + " "
								+ poi.district + " " + poi.country, 2);
						if (addresses != null) {
							Iterator<Address> it = addresses.iterator();
							while (it.hasNext()) {
								Address address = it.next();
								if (address != null && address.hasLatitude() && address.hasLongitude())
									return new org.pellatec.track.GeoPoint(address.getLatitude(), address.getLongitude());
							}
						}
					} catch (Exception e) {
					}

					return null;

				}

				@Override
				protected void onPostExecute(org.pellatec.track.GeoPoint result) {
					if (!isFinishing()) {
						try {
							bar.setVisibility(View.GONE);
							// With the guide enabled, the region comes from the geocoded point,
							// else from the district name, else the whole bounding box; only a
							// found region is set on the area fragment.
							if (tripDatabase.isGuideEnabled()) {
								MapRegion region = null;
								if (result != null)
									region = tripDatabase.findBoxByPoint(result);
								else if (poi.district != null)
									region = tripDatabase.getRegionByName(poi.district);
								if (region == null)
									showMapRegion(tripDatabase.getBoundingBox(true, true),
											false);
								else {
									cityAreaFragment.setArea(region);
									showMapRegion(region, false);
								}
								((RouteTrackLayer) mapView).refreshOverlays();
							} else if (searchMessage != null && searchMessage.length() > 0)
								searchEditText.setText(searchMessage);
						} catch (Exception e) {
						}
						super.onPostExecute(result);

					}

				}
			}.execute();

		} else if (searchMessage != null && searchMessage.length() > 0)
			searchEditText.setText(searchMessage);
	}

	@Override
	protected final void onLayersLoaded() {
		// The base class finishes its loading first, then the layers are redrawn.
		super.onLayersLoaded();
		if (mapView != null)
			((RouteTrackLayer) mapView).invalidateLayers();
	}

	@Override
  protected void onDestroy() {
	  super.onDestroy();
	  // Loader 0 is the only loader this screen starts.
	  getSupportLoaderManager().destroyLoader(0);
	  if (streetLayout != null) {
	  	streetLayout.removeAllViews();
	  	streetLayout = null;
	  }
	  cancelButton = null;
	  if (adapter != null)
	  	adapter = null;

	  poi = null;
	  searchMessage = null;
	  searchEditText = null;
	  cityAreaFragment = null;
  }

	@Override
  protected final void handleBack() {
		// Leaving by back always reports a cancelled result.
		setResult(RESULT_CANCELED);
	  finish();
  }

	@Override
	public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
		return new CursorLoaderBase(LocateOnMapActivity.this) {

			@Override
			public Object loadInBackground() {
				return loadCursor();
			}

			@Override
			public Cursor loadCursor() {
				return tripDatabase.searchStreets(
						args.getString(getSearchKey()));
			}

		};
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Releases the old cursor from the adapter unless the screen is closing.
		if (!isFinishing())
			adapter.swapCursor(null);
	}

	@Override
	public final boolean hasSelection() {
		return true;
	}

	@Override
	public final String getCategory() {

		return null;
	}

	@Override
	public final String getCurrentSubjectKey() {
		return null;
	}

	@Override
	public final String getHint() {
		return null;
	}

	@Override
  public final void onPhotoSelected(final int cmd, final String fn) {
	  // The base handling runs before this screen reacts to the command.
	  super.onPhotoSelected(cmd, fn);
	  switch (cmd) {
		// UploadPhotoDialog.DIALOG_ID closes the screen as a saved favorite, the same as a successful save.
		case UploadPhotoDialog.DIALOG_ID:
				MtripUtils.showShortToast(this, R.string.Added_to_your_Favorites);
				setResult(RESULT_OK);
				finish();
			break;

		default:
			break;
		}
	  
  }

}
