/*
 * Shows the trip journal for one day on a map, along with that day's place and picture counts.
 * initViews finds the count views and refreshes the host action bar. createMap builds a
 * SelectionOverlay, which onMapReady adds to the layout with zoom buttons and this fragment as
 * item listener. onMapAttached sets the start position, and refreshMapView shows the day stored
 * under KY_T_J_D. mapView is cast to SelectionOverlay throughout and settings supplies saved
 * state; the host activity must implement JournalFragmentListener.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.map.MapController;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.ItemListener;
import com.velbevik.osm.views.markers.SelectionOverlay;
import com.velbevik.osm.views.overlay.DrawableItemBase;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

import java.util.Date;

public final class TripJournalMapFragment extends MapFragment implements ItemListener {
	private TextView pictureCountView;
	private TextView placeCountView;
	/**
	 * Normalized language of the current locale, set in prepareMapData.
	 */
	String language;
	
	@Override
	protected final int getLayoutId() {
		return  R.layout.map_view;
	}

	@Override
	protected final void setupViews() {
	}

	@Override
	protected final void initViews(final View content) {
		placeCountView = (TextView) content.findViewById(R.id.numberOfPlaceTV);
		pictureCountView = (TextView) content.findViewById(R.id.numberOfPictureTV);
		content.setOnClickListener(new MapClickListener(this));
		// Shows the journal banner that holds the count views.
		content.findViewById(R.id.topBannerJounralLL).setVisibility(View.VISIBLE);
		refreshActionBar();
	}

	@Override
	protected final void onMapReady() {
		//add map view to wrapper
		((LinearLayout)getView().findViewById(R.id.mapContentView)).addView((View) mapView);
		//Let's set the Ui plus and minus listeners
		((SelectionOverlay) mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB), 
				getView().findViewById(R.id.zoomMinusIB));
		((SelectionOverlay) mapView).setItemListener(this);
	}

	@Override
	public final MapController createMap() {
		return new SelectionOverlay(getActivity().getApplicationContext(), getPrimaryDao(), getTertiaryDao());
	}
	
	@Override
	protected final boolean prepareMapData() {
		getPrimaryDao();
		language = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getActivity().getApplicationContext()).getLanguage());
		return true;
	}
	
	@Override
	protected final void onMapAttached() {
		//add the last saved state
		if (hasSavedMapState()) {
			// Saved keys combine the class name and app name, e.g. "latitude_" + class + "_" +
			// app, so each screen and app keeps its own position. Missing keys fall back to the
			// map's start position and start zoom.
			final String layoutKey = getClass().getName();
			AppConfig.getInstance(getActivity().getApplicationContext());
			final String currentApp = AppConfig.getAppName();
			final org.mapsforge.core.model.GeoPoint center = ((SelectionOverlay) mapView).getMapInfo().getStartPosition();
			//get last saved position
			final float latitude = settings.getFloat("latitude_" + layoutKey + "_" + currentApp, (float) center.latitude);
			final float longitude = settings.getFloat("longitude_" + layoutKey + "_" + currentApp, (float) center.longitude);
			final int zoomlevel = settings.getInt("zoomLevel_" + layoutKey + "_" + currentApp, 
					((SelectionOverlay) mapView).getMapInfo().getStartZoomLevel().byteValue());
			final org.mapsforge.core.model.GeoPoint lastPoint = new org.mapsforge.core.model.GeoPoint(latitude, longitude);
			final org.mapsforge.core.model.MapPosition mapState;
			// A saved point outside the map file's bounding box is dropped together with its zoom,
			// and the start position and start zoom are used instead.
			if (((SelectionOverlay) mapView).getMapInfo().getMapFileInfo().boundingBox.contains(lastPoint)) {
				mapState =  new org.mapsforge.core.model.MapPosition(lastPoint, (byte) zoomlevel);
			} else {
				mapState =  new org.mapsforge.core.model.MapPosition(center, ((SelectionOverlay) mapView).getMapInfo().getStartZoomLevel().byteValue());
			}
			((SelectionOverlay) mapView).getPositionController().setMapPosition(mapState);
		} else {
			((SelectionOverlay) mapView).getPositionController().setMapPosition(new org.mapsforge.core.model.MapPosition(((SelectionOverlay) mapView).getMapInfo().getStartPosition(), ((SelectionOverlay) mapView).getMapInfo().getStartZoomLevel().byteValue()));
		}
	}

	@Override
	protected final void refreshMapView() {
		// Falls back to the current time when no journal date is saved.
		showDate(new Date(settings.getLong("KY_T_J_D", System.currentTimeMillis())));
	}

	@Override
	protected final void loadMapData() {
		super.loadMapData();
		// Overlays are added only once the map view exists.
		if (mapView != null) {
			((SelectionOverlay) mapView).addOverlays();
		}
	}
	
	@Override
	public final void onResume() {
		// Refreshes the host action bar before the superclass resume runs.
		refreshActionBar();
		super.onResume();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		pictureCountView = null;
		placeCountView = null;
	}
	
	public final void showDate(Date date) {
		if (date != null) {
			// Index 0 holds the place count and index 1 the picture count for that date.
			final int[] datas = getTertiaryDao().getDayCounts(date.getTime());
			placeCountView.setText("" + datas[0]);
			pictureCountView.setText(datas[1] + "");
			// The counts update even without a map; when the map exists, its overlay shows the
			// same day.
			if (mapView != null) {
				((SelectionOverlay) mapView).showDay(date.getTime());
			}
		}
	}
	
	private void refreshActionBar() {
		final JournalFragmentListener listener = (JournalFragmentListener) getActivity();
		listener.refresh();
	}
	
	@Override
	public final void onItemAction(final RouteNode event) {
		
	}

	/**
	 * Opens the tapped item in the overlay.
	 */
	@Override
	public final void onBalloonOpen(final org.mapsforge.android.maps.overlay.OverlayItem parent, final RouteNode event, final DrawableItemBase item) {
		((SelectionOverlay) mapView).openItem(item);
	}
	
	@Override
	public final void onClose() {
		((SelectionOverlay) mapView).closeBalloon();
	}

	/**
	 * Rounds the rotation to a whole number before passing it to the overlay; e.g. 12.6 becomes
	 * 13.0.
	 */
	@Override
	public final void setLevel(final float screenRotation) {
		((SelectionOverlay) mapView).setCurrentBitmapRouteLocation((float) Math.round(screenRotation));
	}

	@Override
	public final boolean isActive() {
		// True when there is no map, or when no overlay is currently open on it.
		return mapView == null || ((SelectionOverlay) mapView).getCurrentOverlay() == null;
	}
}
