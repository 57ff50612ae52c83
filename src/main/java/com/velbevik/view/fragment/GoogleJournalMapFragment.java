/*
 * Shows the journal entries of one day as markers on a Google map and shows that day's place and
 * picture counts. The day comes from the "KY_T_J_D" setting, which defaults to the current time.
 * refreshMapView updates the counts, then starts a DataLoadTask after a one-second delay. The base
 * class is expected to call buildItems, which makes the markers with one icon per category, and
 * bindData, which adds them to the map and fits the camera. The host activity must implement
 * JournalFragmentListener, because the fragment calls its refresh when the views are set up and on
 * every resume.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.PoiItem;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractGoogleMtripActivity;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class GoogleJournalMapFragment extends BaseMapFragment {

	private TextView pictureCountView;
	private TextView placeCountView;
	private LayoutInflater inflater;
	String language;

	// Caches the marker icons to avoid unnecessary creation of the same icon.
	// Multiple markers of the same category can use the same icon if stored in
	// this cache.
	private SparseArray<BitmapDescriptor> markerIcons = new SparseArray<BitmapDescriptor>();

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_google;
	}

	/**
	 * Keeps the two count views for updateCounts, then asks the host activity to refresh.
	 */
	@Override
	protected final void initViews(final View rootView) {
		this.placeCountView = (TextView) rootView
				.findViewById(R.id.numberOfPlaceTV);
		this.pictureCountView = (TextView) rootView
				.findViewById(R.id.numberOfPictureTV);
		notifyActivity();
	}

	@Override
	protected final boolean prepareMapData() {
		language = AppPreferences.normalizeLanguage(AppPreferences
				.getLocale(getActivity().getApplicationContext())
				.getLanguage());
		return true;
	}

	/**
	 * Reads the same day key that buildItems uses, so the counts and the markers describe the same
	 * day.
	 */
	@Override
	protected final void refreshMapView() {
		long day = settings
				.getLong("KY_T_J_D", System.currentTimeMillis());
		this.updateCounts(new Date(day));
	}

	/**
	 * Tells the activity to refresh before the base class resumes.
	 */
	@Override
	public void onResume() {
		notifyActivity();
		super.onResume();
	}

	public void updateCounts(final Date day) {
		if (day != null) {
			// Index 0 of the result is used as the place count and index 1 as the picture count.
			final int[] result = getTertiaryDao().getDayCounts(day.getTime());
			// The views are null before initViews and after onDestroy, so the counts are only
			// written while the views exist.
			if (this.placeCountView != null && this.pictureCountView != null) {
				this.placeCountView.setText("" + result[0]);
				this.pictureCountView.setText("" + result[1]);
			}
			// The handler posts to the looper of the calling thread, so this needs a thread that
			// has a looper, such as the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cancels any load still running, so quick refreshes leave only one
					// DataLoadTask active and it reloads the latest day.
					if (GoogleJournalMapFragment.this.presenter != null) {
						StringUtils
								.cancelTask(GoogleJournalMapFragment.this.presenter);
					}
					GoogleJournalMapFragment.this.presenter = new DataLoadTask(
							GoogleJournalMapFragment.this);
					GoogleJournalMapFragment.this.presenter
							.execute(new Integer[] {});
				}
			}, 1000);
		}
	}

	private void notifyActivity() {
		((JournalFragmentListener) getActivity()).refresh();
	}

	/**
	 * Returns null when the activity is gone or the outer block fails. Otherwise it returns a
	 * two-slot array whose slot 0 is the marker list and whose slot 1 is unused.
	 */
	@Override
	protected final Object[] buildItems() {
		Object[] result;
		if (isActivityGone()) {
			result = null;
		} else {
			result = null;
			try {
				final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
				// Markers built before a failure are still returned.
				try {
					final long day = settings.getLong("KY_T_J_D",
							System.currentTimeMillis());
					for (PoiItem poi : this.getTertiaryDao()
							.getEntriesOfDay(day)) {
						final int categoryId = poi.categoryId;
						final BitmapDescriptor bitmap;
						// The icon is drawn from the rank and note of the first entry seen in each
						// category and reused for later entries of that category. Category 900002
						// gets the app typeface, and every other category passes null.
						if (markerIcons.indexOfKey(categoryId) < 0) {
							bitmap = BitmapDescriptorFactory
									.fromBitmap(AbstractGoogleMtripActivity
											.toBitmap(BalloonFactory
													.createMarkerDrawable(poi.rank, poi.note,
															getActivity().getApplicationContext(),
															categoryId == 900002 ? FontManager
																	.getMtripTypeface(getActivity()
																			.getApplicationContext())
																	: null)));
							markerIcons.put(categoryId, bitmap);
						} else {
							bitmap = markerIcons.get(categoryId);
						}
						// The snippet is a comma-joined record for the marker: id, the constant
						// 4.0, category, rank, note, trip, photo path and type. A comma inside a
						// note or path would shift the later fields.
						final MarkerOptions marker = new MarkerOptions()
								.position(new LatLng(poi.latitude, poi.longitude))
								.icon(bitmap)
								.snippet(
										poi.id + ",4.0," + poi.categoryId + ","
												+ poi.rank + "," + poi.note + ","
												+ poi.tripId + "," + poi.photoPath
												+ "," + poi.typeId).title(poi.city);
						markers.add(marker);
					}
				} catch (Exception e) {
				}
				result = new Object[] { markers, null };
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Expects slot 0 of data to hold the List of MarkerOptions made by buildItems.
	 */
	@Override
	protected final void bindData(final Object[] data) {
		if (!isActivityGone()) {
			if (data != null) {
				if (!isActivityGone()) {
					if (mapView != null) {
						final List<MarkerOptions> markers;
						MarkerOptions marker;
						markers = (List<MarkerOptions>) data[0];
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for (int i = 0, j = markers.size(); i < j; i++) {
							marker = markers.get(i);
							// Anchors the info window at the horizontal centre of the icon's
							// bottom edge.
							marker.infoWindowAnchor(0.5f, 1.0f);
							((GoogleMtripMap) this.mapView).addMarkerOverlay(marker);
							builder.include(marker.getPosition());
						}
						// The map needs a laid-out view to fit the bounds. It pads the box by 100
						// pixels on each side.
						try {
							((GoogleMtripMap) this.mapView).moveCamera(CameraUpdateFactory
									.newLatLngBounds(builder.build(), 100));
						} catch (IllegalStateException e) {
							// Runs when the bounds cannot be used. For example, an empty day
							// includes no points, so builder.build() throws. It also runs when the
							// map is not yet laid out.
							final Context ctx = getActivity()
									.getApplicationContext();
							// Falls back to a stored region and animates to its centre, using
							// gridX as the zoom level.
							final MapRegion r = getPrimaryDao().findBoxOrDefault(
									false, false);
							if (r != null) {
								final org.pellatec.track.GeoPoint p = r.getCenter();

								if (p != null) {
									((GoogleMtripMap) this.mapView)
											.animateCamera(CameraUpdateFactory
													.newLatLngZoom(new LatLng(
															p.latitude, p.longitude),
															r.gridX));
									// Once the fallback camera move is made, the install flag and
									// the map reset flag are both set to false.
									final AppPreferences prefs = AppPreferences
											.getInstance(ctx);
									AppConfig.getInstance(ctx);
									prefs.putSecureBoolean(
											AppConfig.getInstallKey(),
											false);
									AppPreferences
											.setResetGmap(ctx, false);
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected final void reload() {
		// Removes all markers, circles and other shapes from the map so that the next bind starts
		// from an empty map.
		if (this.mapView != null) {
			((GoogleMtripMap) this.mapView).getMap().clear();
		}
	}

	@Override
	public void onDestroy() {
		// Drops the view references and the icon cache. Any later updateCounts call skips the text
		// views.
		super.onDestroy();
		this.inflater = null;
		this.pictureCountView = null;
		this.placeCountView = null;
		if (markerIcons != null) {
			markerIcons.clear();
			markerIcons = null;
		}

	}

	/**
	 * Zoom changes are ignored by this fragment.
	 */
	@Override
	public void setLevel(float zoom) {
	}

	@Override
	public boolean isActive() {
		return false;
	}

}
