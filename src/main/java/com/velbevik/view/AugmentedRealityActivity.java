/*
 * Shows the points of interest around the user as markers over the camera view, with a detail
 * toolbar for the one the base activity selects. Location fixes, distance-slider moves and subject
 * taps all go through scheduleUpdate. It reposts updateTask on the activity's Handler, and
 * updateTask queries the trip database for points of the selected subject within the slider's
 * range, builds PoiMarker objects with per-subject cached bitmaps and hands the list to ArData.
 * The base activity calls showPoi for a chosen marker, and resetView undoes it. Subject chips are
 * built on an AsyncTask in initServices and colored through a view tag. Sensor accuracy callbacks
 * toggle a calibration warning.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.ar.ArData;
import com.velbevik.ar.AugmentedActivity;
import com.velbevik.ar.views.ArMarker;
import com.velbevik.ar.views.PoiMarker;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.OsmFeature;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.HtmlUtils;
import com.velbevik.util.StringConstants;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Augmented reality view of the points of interest around the user
 */
public class AugmentedRealityActivity extends AugmentedActivity {

	/** Format to be used to display distances */
	private DecimalFormat distanceFormat;
	/** Marker cache */
	SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();
	/** Use metric units */
	private boolean useMetric;
	/**
	 * Milliseconds scheduleUpdate waits before running updateTask; a new request inside this
	 * window cancels the pending one, so a burst of location or slider events leads to a single
	 * query.
	 */
	private static final int RESET_POI_VIEW_DELAY = 400;
	/** Views to toggle */
	private LinearLayout infoToolbar ;
	ScrollView descriptionScroll;
	/**
	 * Title of the point last rendered in the toolbar; showPoi skips rebuilding the views when a
	 * point with the same title, ignoring case, is shown again.
	 */
	private String lastPoiName;
	TextView selectedSubjectView = null;
	private TextView distanceView;
	ViewGroup subjectContainer;
	private Handler handler = new Handler();
	/**
	 * Subject whose points are queried; -1 until read from settings, or until loadSubjectViews
	 * adopts the first subject that is not free_text.
	 */
	int subjectId;
	private String languageCode;
	private boolean hasFullGuide;
	/** Bar with the upgrade button */
	private View previousBarView;
	/** Shown when the sensors are not calibrated */
	private View notCalibrateView;
	
	/**
	 * Rebuilds the whole marker list on each run: refresh the location, query nearby points, turn
	 * each row into a PoiMarker and publish the list. Any exception is swallowed, and ArData is
	 * then left as it was before this run.
	 */
	private Runnable updateTask =  new Runnable() {
		public void run() {
			Cursor poiCursor = null;
			try {
				if (!isFinishing()) {
					List<ArMarker> overlays = new ArrayList<ArMarker>();
					ArData.refreshLocation();
					final Location location = ArData.getCurrentLocation();	
					// Without a location there is nothing to query around, so the run ends without
					// touching ArData.
					if (location != null) {
						try {
							poiCursor = tripDatabase.queryAttractionsNear(
									subjectId,
									new org.pellatec.track.GeoPoint(location.getLatitude(), location.getLongitude()),
									distanceSeekBar.getProgress()); 
							final Context applicationContext = getApplicationContext();

							// The isFinishing check lets a long cursor walk stop as soon as the
							// activity is closing.
							while (poiCursor != null && poiCursor.moveToNext() && !(isFinishing())) {
								try {
									// Columns are looked up by name on every row; a missing column
									// or a bad value throws, and the catch below drops only this
									// row.
									final PointOfInterest poi = new PointOfInterest(poiCursor.getInt(poiCursor.getColumnIndex("_id")));
									poi.setLatitude(poiCursor.getDouble(poiCursor.getColumnIndex("ZA_ZLATITUDE")));
									poi.setLongitude(poiCursor.getDouble(poiCursor.getColumnIndex("ZA_ZLONGITUDE")));
									poi.rating	= poiCursor.getDouble(poiCursor.getColumnIndex("ZA_ZDURATION"));
									poi.scale	= poiCursor.getFloat(poiCursor.getColumnIndex("ZA_ZRATING"));
									poi.title	= poiCursor.getString(poiCursor.getColumnIndex("ZA_ZNAME"));
									poi.imageUrl	= poiCursor.getString(poiCursor.getColumnIndex("ZA_ZPICTURE"));
									OsmFeature osmFeature = new OsmFeature();

									osmFeature.isClosed = true;
									osmFeature.id = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZCITYAREA"));
									poi.categoryId = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZCATEGORY"));

									poi.subjectId = poiCursor.getInt(poiCursor.getColumnIndex("ZIDMTRIP"));
									poi.mainColor = StringUtils.parseColor(poiCursor.getString(poiCursor.getColumnIndex("ZA_MAINCOLOR")));
									poi.symbol = poiCursor.getString(poiCursor.getColumnIndex("ZSYMBOL"));
									poi.categoryName = poiCursor.getString(poiCursor.getColumnIndex("ZCATEGORY_ZNAME"));
									osmFeature.name = poiCursor.getString(poiCursor.getColumnIndex("ZCITYAREA_ZNAME"));
									poi.region	= osmFeature;
									// Stored as an integer flag; only exactly 1 counts as true.
									poi.usedInTrip = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
									poi.rank = poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZNUMBEROFVOTES"));
									poi.priceRange	= poiCursor.getInt(poiCursor.getColumnIndex("ZA_ZPRICERANGE"));
	
									// This local shadows the subjectId field. The cache key is the
									// row's subject mtrip id, not the selected subject.
									final int subjectId = poi.subjectId;
									// Markers with the same subject id reuse whichever bitmap was
									// built first for that id, so the drawable is rendered once
									// per subject. For example, 30 points spread over 2 subjects
									// create 2 bitmaps.
									Bitmap markerBitmap = bitmapCache.get(subjectId);
									if (markerBitmap == null) {
										Drawable markerDrawable = BalloonFactory.createMarkerDrawable(poi.mainColor, poi.symbol, applicationContext, null);
										markerBitmap = toBitmap(markerDrawable);
										bitmapCache.put(subjectId, markerBitmap);
									}
									
									final PoiMarker marker = new PoiMarker(
											poi.title, 
											poi.getLatitude(), 
											poi.getLongitude(), 
											markerBitmap,	
											FontManager.getOpenSansRegularTypeface(getApplicationContext()),
											poi.dbId);
									marker.poi = poi;									
									// Each marker gets the location used in this run; showPoi
									// later reads the marker's distance through getDistance.
									marker.setUserLocation(location);
									overlays.add(marker);
								} catch (Exception ignore) {
									// continue with the next point of interest 
								}
							} // Loop

							// The list is published only while the activity is alive, so a run
							// that ends during finishing is discarded.
							if (!isFinishing()) {
								ArData.setMarkers(overlays);
							}
						} finally {
							// Closing in finally releases the cursor even when the loop or the
							// query fails.
							if (poiCursor != null) {
								poiCursor.close();
								poiCursor = null;
							}
						}
					}
				}
			} catch (Exception e) {
				//Don't fail if an exception occurs
			}
		}
	};

	/**
	 * Cast {@link Drawable} into {@link Bitmap}
	 * @param drawable to be cast into a bitmap 
	 * @return resulting bitmap
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		Bitmap resultingBitmap;
		// A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn onto a new
		// ARGB_8888 bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			resultingBitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			// Intrinsic sizes of 0 or -1 (no size) fall back to 1, because createBitmap rejects
			// non-positive sizes. For example, a drawable with no intrinsic size yields a 1x1
			// bitmap.
			width = (width > 0) ? width : 1;
			int height = drawable.getIntrinsicHeight();
			height = (height > 0) ? height : 1;
			resultingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultingBitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return resultingBitmap;
	}

	 //Activity event handling //////////////////////////////////////////////////////// 

	@Override
	protected final void initServices(Bundle savedInstanceState)  {
		try {
			// Base setup runs first; distanceSeekBar, settings, tripDatabase and
			// calibrationRequired used in this class are inherited from it.
			super.initServices(savedInstanceState);
			trackScreenChecked("Augmented_Reality", true);
			getTripDao();
			final Context context = getApplicationContext();
			
			notCalibrateView = findViewById(R.id.notCalibrateLL);
			notCalibrateView.setVisibility(View.GONE);
			
			// used  to display the precision of a distance
			distanceFormat = new DecimalFormat();
			// Setting both limits to 2 makes every distance show exactly two decimals, so 1.5
			// becomes 1.50.
			distanceFormat.setMaximumFractionDigits(2);
			distanceFormat.setMinimumFractionDigits(2);
			useMetric = AppPreferences.usesMetricUnits(context);
			
			languageCode = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getApplicationContext()).getLanguage());
			
			// When hasFullGuide is true, the upgrade bar is shown and its button is wired to the
			// purchase flow; otherwise the bar is hidden.
			hasFullGuide = isBillingRequired();
			previousBarView = findViewById(R.id.previousBarLL_ref);
			if (previousBarView != null) {
				if (!hasFullGuide) {
					previousBarView.setVisibility(View.GONE);
				} else {
					previousBarView.setVisibility(View.VISIBLE);
					final View upgradeBtn =  findViewById(R.id.upgradeBtn);
					final Context appContext = getApplicationContext();
					AppConfig.getInstance(appContext);
					final int freeLimitValue = AppPreferences.getMapModeWithUserPoi(
							AppConfig.getAppPackage(appContext), appContext);
					final TextView moreItemTextView = (TextView) findViewById(R.id.moreItemTV);
					// A stored limit of 0 or less makes the text quote 1000 places instead.
					moreItemTextView.setText(
						getString(
							R.string.Get__STRING_places_in_the_full_guide_with_additional_features, 
							(freeLimitValue > 0) ? freeLimitValue : 1000));
					upgradeBtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							final Context appContext = getApplicationContext();
							AppConfig.getInstance(appContext);
							AugmentedRealityActivity.this.launchPurchaseFlow(
									AppConfig.getAppPackage(appContext), true);
						}
					});
				}
			}
			
			subjectContainer = ((ViewGroup) findViewById(R.id.arSubjectLL));

			distanceView = (TextView) findViewById(R.id.distancePoiViewTV);
			showDistance(distanceSeekBar.getProgress(), useMetric);

			descriptionScroll = (ScrollView) findViewById(R.id.descriptionScrollView);;
			descriptionScroll.setVisibility(View.GONE);
			// Caps the description panel at half the display height minus 20 pixels; a 1920-pixel
			// display gives 940.
			descriptionScroll.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight()/2 - 20;

			infoToolbar = (LinearLayout) findViewById(R.id.arInfoToobarLL);
			// INVISIBLE rather than GONE keeps the toolbar's space in the layout while nothing is
			// selected.
			infoToolbar.setVisibility(View.INVISIBLE);
			
			final LinearLayout.LayoutParams viewChipLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewChipLayoutParams.setMargins(2, 1, 2, 1);
			viewChipLayoutParams.gravity = Gravity.CENTER;

			// A value of -1 means no saved subject, and loadSubjectViews then picks the first
			// usable one.
			subjectId = settings.getInt("com.velbevik.pref.key.ar.subject", -1);
			// Chips are built in doInBackground and attached in onPostExecute on the main thread;
			// the chip matching subjectId is highlighted once all of them are added.
			new AsyncTask<Void, Void, ArrayList<View>>() {
				@Override
				protected ArrayList<View> doInBackground(Void... params) {
					return loadSubjectViews();
				}

				@Override
				protected void onPostExecute(ArrayList<View> result) {
					super.onPostExecute(result);
					// A null or empty result, or a finishing activity, leaves the container
					// without chips.
					if (!isFinishing() && result != null && !result.isEmpty() && subjectContainer != null) {
						try  {
							for (View viewChip : result) {
								subjectContainer.addView(viewChip,viewChipLayoutParams );
							}
							subjectContainer.invalidate();
							highlightSubject(selectedSubjectView);
						} catch (Exception e) {
							//Don't fail if  highlight fails
						}
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				/**
				 * Load ViewChips content
				 * @return the subject views, or null if there are none
				 */
				private ArrayList<View> loadSubjectViews() {
					Cursor arSubjectCursor = null;
					try {
						ArrayList<View> views = new ArrayList<View>();
						arSubjectCursor = getTripDao().getSubjectsCursor(false);
						if (arSubjectCursor != null && arSubjectCursor.getCount() > 0) {
							LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							while (arSubjectCursor.moveToNext()) {
								try {
									// Column 0 holds the subject id; columns 2 and 4 below are
									// read by position as the color and the label.
									int arSubjectId = arSubjectCursor.getInt(0);
									String arSubjectTypeName = arSubjectCursor.getString(arSubjectCursor.getColumnIndex("ZTYPE"));
									// Free-text subjects get no chip and can never become the
									// default subject.
									if ("free_text".equalsIgnoreCase(arSubjectTypeName)) {
										continue;
									}
									// When no subject was saved, the first subject that gets a
									// chip becomes the selection.
									if (subjectId == -1) {
										subjectId = arSubjectId;
									}
									final String arSubjectColor = arSubjectCursor.getString(2);
									final String label = arSubjectCursor.getString(4);
									final TextView subjectView = (TextView) layoutInflater.inflate(
											R.layout.guide_browser_around_subject, subjectContainer, false);
									subjectView.setText(StringUtils.isEmpty(label) ? StringConstants.DEFAULT_LABEL : label);
									subjectView.setOnClickListener(new ArTextClickListener(AugmentedRealityActivity.this, arSubjectId));
									if (arSubjectId == subjectId) {
										selectedSubjectView = subjectView;
									}
									subjectView.setBackgroundColor(getResources().getColor(R.color.TGUltraLightGreyColor));
									// The highlight color is the subject's own color, or
									// ultra-light grey when that color is blank; it is stored as a
									// view tag for highlightSubject.
									final int color = StringUtils.isEmpty(arSubjectColor)?getResources().getColor(R.color.TGUltraLightGreyColor):StringUtils.parseColor(arSubjectColor);

									subjectView.setTextColor(Color.WHITE);
									subjectView.setTag(R.string.hack_tag_sticky, color);
									views.add(subjectView);
								} catch (Exception e) {
									// NOP try next subject
								}
							} // Subject loop
						} else {
							// A cursor with no rows returns null, which onPostExecute treats like
							// an empty list.
							return null;
						}
						return views;
					} catch (Exception e) {
						// NOP
						return null;
					} finally {
						if (arSubjectCursor != null) {
							arSubjectCursor.close();
							arSubjectCursor = null;
						}
					}
				}
			}.execute();
			
			findViewById(R.id.closeToolBarInfoIM)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {						
						resetView();
					}
			});		
			findViewById(R.id.cancelARBtn).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handleBack();
				}
			});

			if (distanceSeekBar == null) {
				settings.putInt("com.velbevik.pref.key.ar.distance", distanceSeekBar.getProgress());
			}
			// Initial state of the views
			resetView();
			showDistance(distanceSeekBar.getProgress(), useMetric);
		} catch (Exception e) {
			//Don't fail if HUD fails to be created
		}
	}

	@Override
	protected void onDestroy() {
		// References are dropped after the base class tears down. With handler and updateTask
		// null, any later scheduleUpdate call does nothing, and the bitmap cache is emptied.
		super.onDestroy();
		
		notCalibrateView = null;
		handler = null;
		updateTask = null;
		distanceView = null;
		infoToolbar = null;
		descriptionScroll = null;
		lastPoiName = null;
		selectedSubjectView = null;
		subjectContainer = null;
		languageCode  = null;
		distanceFormat= null;
		previousBarView = null;
		notCalibrateView = null;
		if (bitmapCache != null) {
			bitmapCache.clear();
			bitmapCache = null;
		}
	}

	@Override
	protected final void onDistanceChanged()  {
		super.onDistanceChanged();
		if (distanceSeekBar != null) {
			// The new range is persisted, the current selection and toolbar are cleared, the label
			// is refreshed, and a delayed requery is queued.
			settings.putInt("com.velbevik.pref.key.ar.distance", distanceSeekBar.getProgress());
			resetView();
			showDistance(distanceSeekBar.getProgress(), useMetric);
			scheduleUpdate();
		}
	}

	//AugmentedActivity Methods /////////////////////////////////////////////////////////////////////
	@Override
	protected final void showPoi(ArMarker overlay)  {
		if (overlay != null && overlay != null && overlay.poi != null) {
			// The distance text is recomputed on every call, but the toolbar views are rebuilt
			// only when the title differs from lastPoiName.
			overlay.poi.updateDistance(getApplicationContext(),overlay.getDistance(), useMetric);
			//Update display 
			//Only if new
			final PointOfInterest poi = overlay.poi;			
			if (poi != null) {
				if (lastPoiName == null || (lastPoiName != null && !lastPoiName.equalsIgnoreCase(poi.title))) {
					((TextView) findViewById(R.id.poiNameTV)).setText(poi.title);
					((TextView) findViewById(R.id.categoryNameTV)).setText(poi.categoryName);

					final RatingTextView ratingBar  = (RatingTextView)findViewById(R.id.arRatingBar);
					ratingBar.setRating(poi.scale,true);
					
					final PriceIconTextView priceIV = (PriceIconTextView) findViewById(R.id.arPriceIV);
					// A price level of 0 or less hides the icon while keeping its space.
					if (poi.priceRange > 0) {
						priceIV.setLevel(poi.priceRange,false);
						priceIV.setVisibility(View.VISIBLE);
					} else {
						priceIV.setVisibility(View.INVISIBLE);				
						priceIV.setText("");
					}

					View descriptionView = findViewById(R.id.arIconDescriptionIV);
					String description = getTripDao().findDescriptionHtml(poi.dbId, languageCode);
					descriptionScroll.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(description)) {
						descriptionView.setVisibility(View.VISIBLE);
						TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTV);
						// If HTML parsing throws, the raw text is shown with its <br/> tags turned
						// into line breaks.
						try {
							descriptionTextView.setText(android.text.Html.fromHtml(description));
						} catch (Exception e) {
							descriptionTextView.setText(description.replaceAll("<br/>", "\n"));
						}

						// One toggle listener is shared by the text, the icon and the description
						// row, so a tap on any of them opens or closes the scroll panel.
						OnClickListener descriptionListener = new OnClickListener() {
							public void onClick(View v) {
								if (descriptionScroll.getVisibility() == View.VISIBLE) {
									descriptionScroll.setVisibility(View.GONE);
								} else {
									descriptionScroll.setVisibility(View.VISIBLE);
								}
							}
						};
						descriptionTextView.setOnClickListener(descriptionListener);
						descriptionView.setOnClickListener(descriptionListener);
						findViewById(R.id.arDescripLL).setOnClickListener(descriptionListener);
					} else {
						descriptionView.setVisibility(View.GONE);
					}

					final StringBuffer openAndDistanceBuffer = new StringBuffer();
					final TextView arOpenAndDistanceTextView = (TextView) findViewById(R.id.openAndDistanceTV);
					// getTime returns the current instant; the GMT zone of the calendar does not
					// change it. isOpenOn decides open or closed from this instant and the trip
					// database.
					Calendar timeNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					Date localHour =  timeNow.getTime();
					getApplicationContext();
					boolean isOpen = poi.isOpenOn(localHour, tripDatabase);

					if (isOpen) {
						openAndDistanceBuffer.append(getString(R.string.Open) )
						.append("\n");
					} else {
						openAndDistanceBuffer.append(getString(R.string.Close) )
						.append("\n");
					}

					// The distance line is added only when updateDistance produced a text.
					if (poi.distanceText != null) {
						openAndDistanceBuffer.append(getString(R.string.STRING_away, poi.distanceText));
					}
					arOpenAndDistanceTextView.setText(openAndDistanceBuffer.toString());
					lastPoiName = poi.title;
				}
				// The toolbar is shown on every call, even when its contents were kept, and it
				// takes the place of the upgrade bar when that bar is in use.
				infoToolbar.setVisibility(View.VISIBLE);
				if (hasFullGuide && previousBarView != null) {
					previousBarView.setVisibility(View.GONE);
				}
			}
			// Tells ArData which marker is selected; resetView writes -1 to clear it.
			ArData.setSelectedId(overlay.poi.dbId);
		}
	}

	@Override
	protected final void onDataCleared() {
		resetView();
	}

	//Internal method ////////////////////////////////////////////////////
	final void resetView()  {
		// Undoes showPoi: clears the selection, hides the toolbar and description, and shows the
		// upgrade bar again only when hasFullGuide is set. infoToolbar and descriptionScroll are
		// used without null checks, so the views must already have been found in initServices.
		ArData.setSelectedId(-1);
		infoToolbar.setVisibility(View.INVISIBLE);
		descriptionScroll.setVisibility(View.GONE);
		//Only when the upgrade bar is used
		if (previousBarView != null && hasFullGuide) {
			if (hasFullGuide) {
				previousBarView.setVisibility(View.VISIBLE);				
			} else {
				previousBarView.setVisibility(View.GONE);	
			}
		}
	}

	private void showDistance(double distance, boolean isMetric)  {
		// The slider's value is passed straight in as the distance, and GeoUtils formats it in
		// metric or imperial units. Nothing happens before the view is found or after onDestroy.
		if (distanceView != null) {
			distanceView.setText(
					getString(R.string.Max_distance_tow_points__STRING,GeoUtils.formatDistance(getApplicationContext(),distance, isMetric)));
		}
	} 

	final void scheduleUpdate()  {
		// Removing the pending task before reposting collapses calls made within 400 ms of each
		// other into one run, 400 ms after the last call.
		if (handler != null && updateTask != null && !isFinishing()) {
			handler.removeCallbacks(updateTask);
			handler.postDelayed(updateTask, RESET_POI_VIEW_DELAY);
		}
	}

	@Override
	protected final void handleBack()  {
		Navigator.getInstance().startGuide((Context) this);
	}
	
	@Override
	public void onLocationChanged(Location location)  {
		super.onLocationChanged(location);
		// Each location fix queues a delayed requery rather than running one at once.
		scheduleUpdate();
	}

	/**
	 * Selects the subject of the points shown and refreshes them
	 * @param id subject id, ignored unless positive
	 * @param textView view of the subject
	 */
	void selectSubject(int id, TextView textView) {
		// Ids of 0 or less leave the selection, the stored preference and the markers unchanged.
		if (id > 0) {
			subjectId = id;
			settings.putInt("com.velbevik.pref.key.ar.subject", id);
			highlightSubject(textView);
			scheduleUpdate();
		}
	}

	/**
	 * Highlight activated category text
	 * @param textView
	 */
	private void highlightSubject(TextView textView)  {
		if ( textView != null ) {
			selectedSubjectView = textView;
			// The chosen chip gets its own subject color from the tag set in loadSubjectViews, and
			// every other TextView child turns light grey.
			selectedSubjectView.setBackgroundColor((Integer) selectedSubjectView.getTag(R.string.hack_tag_sticky));
			final int childCount = subjectContainer.getChildCount();
			View aView;
			for (int i = 0; i < childCount; i++) {
				aView = subjectContainer.getChildAt(i);
				if (aView instanceof TextView && aView != textView) {
					aView.setBackgroundColor(getResources().getColor(R.color.TGLightGreyColor));
				}
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)  {
		if (sensor != null) {
			// The warning is hidden only when no calibration is pending and the sensor is neither
			// magnetometer nor accelerometer, or its accuracy is above low; otherwise it is shown.
			// For example, a magnetometer reporting SENSOR_STATUS_ACCURACY_LOW shows it.
			if (!calibrationRequired && ( ( sensor.getType() != android.hardware.Sensor.TYPE_MAGNETIC_FIELD && sensor.getType() != android.hardware.Sensor.TYPE_ACCELEROMETER) ||  
					(accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE && accuracy != SensorManager.SENSOR_STATUS_ACCURACY_LOW) ) ) {
				if (notCalibrateView != null) {
					notCalibrateView.setVisibility(View.GONE);
				}
			} else {
				if (notCalibrateView != null) {
					notCalibrateView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
