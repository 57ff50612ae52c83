/*
 * Itinerary map screen that plugs an ItineraryMarkerLayer into the base trip-map activity and
 * keeps it in step with the day's items and the gallery. The base class drives these hooks:
 * createMapView builds the layer, onMapCreated adds it to the layout and wires zoom buttons and
 * marker callbacks, initOverlays places the view, and onCursorReady feeds the day's cursor.
 * Opening a marker balloon scrolls the gallery to the same node. mapView is cast to
 * ItineraryMarkerLayer throughout, relying on what createMapView returns.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.velbevik.map.MapController;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.ItemListener;
import com.velbevik.osm.views.markers.ItineraryMarkerLayer;
import com.velbevik.osm.views.overlay.DrawableItemBase;
import com.velbevik.util.AppConfig;
import com.quito.guide.R;

import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;

/*
 *  Itinerary map view activity
 */
public class TripMapActivity extends AbstractTripMapActivity implements ItemListener {

	@Override
	public final MapController createMapView() {
		return new ItineraryMarkerLayer(this, this.tripDatabase);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.trip_map_activity;
	}

	@Override
	protected final void onMapCreated() {
		((LinearLayout) this.findViewById(R.id.mapContentView)).addView((View) this.mapView);
		((ItineraryMarkerLayer) this.mapView).setZoomButtons(this.findViewById(R.id.zoomPlusIB), this.findViewById(R.id.zoomMinusIB));
		((ItineraryMarkerLayer) this.mapView).setItemListener(this);
	}

	@Override
	protected final void initOverlays() {
		// Restores the last saved view; any missing coordinate or zoom falls back to the map's
		// start position and zoom.
		if (this.hasSavedMapPosition()) {
			AppConfig.getInstance(this.getApplicationContext());
			final String appName = AppConfig.getAppName();
			final GeoPoint center = ((ItineraryMarkerLayer) mapView).getMapInfo().getStartPosition();
			final float latitude = settings.getFloat(this.getLatitudeKey(appName), (float) center.latitude);
			final float longitude = settings.getFloat(this.getLongitudeKey(appName), (float) center.longitude);
			// The start zoom level is narrowed to a byte to serve as the int default.
			final int zoomLevel = settings.getInt(this.getZoomLevelKey(appName),
					((ItineraryMarkerLayer) mapView).getMapInfo().getStartZoomLevel().byteValue());

			final GeoPoint savedGeoPoint = new GeoPoint(latitude, longitude);
			MapPosition mapPosition = null;

			// A saved point outside the map file's bounding box is replaced by the start position
			// and zoom, so the view never opens off the map.
			if (((ItineraryMarkerLayer) mapView).getMapInfo().getMapFileInfo().boundingBox.contains(savedGeoPoint)) {
				mapPosition = new MapPosition(savedGeoPoint, (byte) zoomLevel);
			} else if (center != null) {
				mapPosition = new MapPosition(center, ((ItineraryMarkerLayer) mapView)
						.getMapInfo().getStartZoomLevel());
			}

			if (mapPosition != null) {
				((ItineraryMarkerLayer) mapView).getMapPosition().setMapPosition(mapPosition);
			}
		} else {
			((ItineraryMarkerLayer) mapView).getMapPosition().setMapPosition(
					new MapPosition(((ItineraryMarkerLayer) mapView).getMapInfo().getStartPosition(),
							((ItineraryMarkerLayer) mapView).getMapInfo().getStartZoomLevel().byteValue()));
		}
	}

	@Override
	protected final void onLayersLoaded() {
		super.onLayersLoaded();
		if (mapView != null) {
			((ItineraryMarkerLayer) mapView).refreshOverlays();
		}
	}

	@Override
	public final void setLevel(final float newLevel) {
		((ItineraryMarkerLayer) this.getMapView()).setLevel(
				(float) Math.round(newLevel));
	}

	@Override
	public final boolean isActive() {
		return mapView == null || ((ItineraryMarkerLayer) getMapView()).getMapSource() == null || !this.loaded;
	}

	@Override
	public final void onItemAction(final RouteNode node) {

	}

	@Override
	public final void onBalloonOpen(final org.mapsforge.android.maps.overlay.OverlayItem layer, final RouteNode node, final DrawableItemBase item) {
		if (!this.isFinishing() && node != null && layer != null) {
			// A negative position means the node has no gallery entry, and then the gallery is
			// left as it is.
			final int position = ((TripMapAdapter) this.gallery.getAdapter()).findPositionById(node.nodeId);
			if (position >= 0) {
				this.runOnUiThread(new Runnable() {

					@Override
					public final void run() {
						gallery.setCurrentItem(position);
					}
				});
			}
		}
	}

	@Override
	public final void onClose() {
		if (mapView != null) {
			((ItineraryMarkerLayer) mapView).closeBalloon();
		}
	}

	@Override
	protected final void onCursorReady(final Cursor cursor) {
		if (mapView != null) {
			((ItineraryMarkerLayer) mapView).setCursor(cursor, this.getDayNumber(), this.tripDatabase);
			// The selection is passed to the layer only in the alternate layout, and only when the
			// item's dbId is not -8 and its title is not the city center's name; otherwise the
			// layer's selection is cleared.
			if (hasAltLayout && this.selectedItem != null && this.selectedItem.dbId != -8
					&& !this.cityCenterName.equalsIgnoreCase(this.selectedItem.title)) {
				((ItineraryMarkerLayer) mapView).setSelectedItem(this.selectedItem);
			} else {
				((ItineraryMarkerLayer) mapView).setSelectedItem((PointOfInterest) null);
			}
		}
	}
}
