/*
 * Fetches the user's trips and saved places from the server through a support-library loader,
 * saves the places and their photos locally, and lists the trips to pick from. initServices sets
 * up the list, starts loader 0 and wires a refresh button that restarts it. The loader does the
 * network and database work off the main thread and returns trip summaries. onLoadFinished puts
 * them into a TripListAdapter, and tapping a row hands that TripSummary to a TripLoadTask.
 * onDestroy destroys the loader before nulling the views it touches.
 */
package com.velbevik.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.data.FacebookLoginTask;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.TripSummary;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

import com.quito.guide.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideLoadTripActivity extends AbstractMtripActivity 
implements LoaderManager.LoaderCallbacks<ArrayList<TripSummary>>{

	
	SimpleDateFormat dateFormat;
	ListView tripList;
	View emptyView;
	View selectTripView;


	@Override
	protected final void initServices(Bundle inStateBundle) {
		super.initServices(inStateBundle);
		setContentView(R.layout.guide_load_trip_activity);
		getSettingsDao();
		getTripDao();
		
		tripList = (ListView)findViewById(R.id.itemsLV);
		emptyView = findViewById(R.id.no_itinerarie_found_ll);
		selectTripView =findViewById(R.id.selectItiTV);
		emptyView.setVisibility(View.GONE);
		//initialize the loader
		LoaderManager lm = getSupportLoaderManager();
		// Loader id 0 is shared by initLoader here, restartLoader on refresh and destroyLoader in
		// onDestroy. initLoader reuses an existing loader with that id instead of starting a new
		// one.
		lm.initLoader(0, null, this);
		
		// The pattern comes from a string resource. If SimpleDateFormat rejects it, the fixed
		// English-style pattern is used instead.
		try {
			dateFormat = new SimpleDateFormat(getString(R.string.MMM___d_yyyy));
		} catch (Exception error){
			dateFormat = new SimpleDateFormat("MMM. d yyyy");
		}
		
		tripList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			/* (non-Javadoc)
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Any failure, such as a tap before any adapter has been set, is swallowed and the
				// tap does nothing.
				try {
					TripListAdapter adapter = (TripListAdapter)tripList.getAdapter();
					TripSummary trip = adapter.getItem(position);
					TripLoadTask task = new TripLoadTask(GuideLoadTripActivity.this);
					task.execute(trip);
				} catch (Exception error){
				}
			}
		});
		
		View refreshBtn = findViewById(R.id.refreshBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				GuideLoadTripActivity.this.getSupportLoaderManager().restartLoader(0, null, GuideLoadTripActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(0);
		tripList = null;
		dateFormat = null;
		selectTripView = null;
		emptyView = null;
	}

	@Override
	public Loader<ArrayList<TripSummary>> onCreateLoader(int arg0, Bundle arg1) {
		
		AsyncTaskLoader<ArrayList<TripSummary>> loader = new AsyncTaskLoader<ArrayList<TripSummary>>(this) {

			@Override
			public ArrayList<TripSummary> loadInBackground() {
				return loadTripsAndPois();
			}
			
			@Override
			protected void onStartLoading() {
				// Runs on the main thread, so it resets the empty and hint views and sends message
				// 93 before forceLoad starts loadInBackground. Without forceLoad, the
				// AsyncTaskLoader would not load.
				super.onStartLoading();
				emptyView.setVisibility(View.GONE);
				selectTripView.setVisibility(View.INVISIBLE);
				sendHandlerMessage(93);
				forceLoad();
			}
			
			private ArrayList<TripSummary> loadTripsAndPois() {
				ArrayList<TripSummary> tripList = new ArrayList<TripSummary>();
				try {
					// Server timestamps are parsed in the device's default time zone. A trip whose
					// start or end date fails to parse is dropped by the inner catch.
					SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					FacebookLoginTask task = new FacebookLoginTask(GuideLoadTripActivity.this.getApplicationContext(), getTripDao());
					JSONObject mainResponse = task.fetchTrips(GuideLoadTripActivity.this.getApplicationContext());
					// A 203 result clears the stored user data through AppPreferences and returns
					// null instead of a list.
					if (mainResponse.optInt("result") == 203){
						AppPreferences prefs = AppPreferences.getInstance(GuideLoadTripActivity.this.getApplicationContext());
						prefs.clearUserData(GuideLoadTripActivity.this.getApplicationContext(), getMainDao(), getTripDao(), getJournalDao());
						return null;
					}
					JSONArray trips = mainResponse.optJSONArray("trips");
					if (trips != null){
						int count = trips.length();
						// The loops stop early once the activity is finishing, keeping what has
						// been read so far.
						for (int i = 0; i < count && !(isFinishing()); i++) {
							TripSummary summary = new TripSummary();
							try {
								JSONObject tripObject = trips.getJSONObject(i);
								summary.tripId = tripObject.optInt("id");
								summary.title = tripObject.optString("name");
								summary.startDate = inFormat.parse(tripObject.optString("start_date"));
								summary.endDate = inFormat.parse(tripObject.optString("end_date"));
								summary.imageUrl = tripObject.optString("nb_hours");
								summary.description = tripObject.optString("nb_minutes");
								summary.dayCount = tripObject.optInt("user_id");
								summary.days = tripObject.optJSONArray("visits");
								summary.location = tripObject.optString("identifier");
								tripList.add(summary);
							} catch (Exception error){
							}
						}
						
					}
					JSONArray pois = mainResponse.optJSONArray("user_pois");
					if (pois != null){
						int count = pois.length();
						for (int i = 0; i < count  && !(isFinishing()); i++) {
							try {
								JSONObject poiObject = pois.getJSONObject(i);
								PointOfInterest poi = PointOfInterest.fromJson(poiObject, getTripDao());
								JSONArray uploads = poiObject.optJSONArray("pictures");
								if (uploads != null){
									
									try {
										int photoCount = uploads.length();
										for (int photoPosition = 0; photoPosition < photoCount && !(isFinishing()); photoPosition++) {
											PoiUpload upload = new PoiUpload();
											JSONObject photoObject = uploads.optJSONObject(photoPosition);
											// The photo's place id is looked up first by poi_id.
											// When that gives 0 or less, it is looked up by
											// user_poi_id through tripDatabase.
											upload.attractionId = getTripDao().findPrimaryKey(photoObject.optInt("poi_id"), "zattraction");
											if (upload.attractionId <= 0){
												upload.attractionId = tripDatabase.getIdByShareIdBound(photoObject.optInt("user_poi_id"), "zattraction");
											}
											upload.setDate(inFormat.parse(photoObject.optString("date_picture"))); 
											upload.userId = photoObject.optInt("user_id");
											upload.tripId = photoObject.optInt("id");
											upload.dbVersion = photoObject.optInt("trip_id");
											upload.name = photoObject.optString("image_file_name");
											upload.latitude = photoObject.optDouble("latitude");
											upload.longitude = photoObject.optDouble("longitude");
											// An explicit position key wins, then is_main gives 1,
											// otherwise 0. For example, {is_main:true} with no
											// position key gives 1. A photo with position 0 that
											// saves becomes the place's iconUrl.
											int position = 0;
											if (photoObject.has("position")){
												position = photoObject.optInt("position");
											} else if (photoObject.optBoolean("is_main")){
												position = 1;
											}
											upload.position = position;
											upload.isActive = false;
											upload.shareOnFacebook = false;
											InputStream photoStream = AppUtils.openHttpStream(photoObject.optString("image_path"));
											Bitmap bitmap;
											try {
												bitmap = BitmapFactory.decodeStream(photoStream);
											} finally {
												if (photoStream != null){
													photoStream.close();
												}
											}
											if (settingsDao.save(upload, bitmap)){
												if (upload.position == 0){
													poi.iconUrl = upload.name;
												}
											}
											getTripDao().saveMedia(upload, false);
										}
									} catch (Exception error){
										
									}
									
								}
								// The place is saved after its photos, so an iconUrl set from a
								// position-0 photo is stored with it.
								tripDatabase.savePlace(poi, true, settings.locale.getLanguage(), false, null);
							} catch (Exception error){}
						}
					}
				} catch (Exception error){
					
				}
				// Errors while fetching or parsing are swallowed, so a failure returns the trips
				// collected so far, possibly an empty list that leads to the empty view.
				return tripList;
			}
		};
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<TripSummary>> arg0, ArrayList<TripSummary> result) {
		try {
			if (GuideLoadTripActivity.this.isFinishing()){
				return;
			}
			// A non-empty list shows the hint and the adapter, and an empty list shows the empty
			// view. A null result from the 203 path raises inside the try and is swallowed, so
			// neither view changes. The finally still sends delayed message 93 in every case, even
			// when finishing.
			if (result.size()>0){
				selectTripView.setVisibility(View.VISIBLE);
				tripList.setAdapter(new TripListAdapter(this, result));
			} else{
				emptyView.setVisibility(View.VISIBLE);
				selectTripView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception error){
			
		} finally {
			sendDelayedMessage(93);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<TripSummary>> arg0) {
		try {
			// Empties the current adapter. A list with no adapter yet throws here, and that is
			// swallowed.
			if (!GuideLoadTripActivity.this.isFinishing() && tripList != null){
				TripListAdapter adapter = (TripListAdapter)tripList.getAdapter();
				adapter.clear();
			}
		} catch (Exception error){}
	}
	
	
	
	@Override
	protected final void handleBack() {
		finish();
	}
}
