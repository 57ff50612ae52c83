/*
 * Wraps a single mapsforge Marker and draws it once it has a position. updateLocation and
 * setLocation both move the marker under the instance lock, recentre the map on it and then
 * request a redraw; setLocation also replaces the drawable. LabelOverlay builds on this class.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import org.mapsforge.android.maps.MapView;

public class MarkerOverlay implements org.mapsforge.android.maps.overlay.Overlay {

	protected final MapView mapView;
	protected final org.mapsforge.android.maps.overlay.Marker marker;

	public MarkerOverlay(MapView mapView, Drawable marker) {
		super();
		this.mapView = mapView;
		this.marker = new org.mapsforge.android.maps.overlay.Marker(marker);
	}

	@Override
	public synchronized void draw(org.mapsforge.core.model.BoundingBox _boundingBox,
			byte _zoomLevel, Canvas _canvas) {
		// Nothing is drawn until a GeoPoint has been set.
		if (marker != null && marker.getGeoPoint() != null) {
			// The bounding box's top-left corner in world pixels becomes the canvas origin that
			// Marker.draw subtracts.
			double _centerPixelX = org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(_boundingBox.minLongitude,
					_zoomLevel);
			double _centerPixelY = org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(_boundingBox.maxLatitude,
					_zoomLevel);
			final org.mapsforge.core.model.Point _canvasPosition = new org.mapsforge.core.model.Point(
					_centerPixelX, _centerPixelY);
			marker.draw(_zoomLevel, _canvas, _canvasPosition);
		}
	}

	@Override
	public final boolean onTap(MotionEvent event, MapView mapView) {
		return false;
	}

	public final void updateLocation(Location location) {
		synchronized (this) {
			org.mapsforge.core.model.GeoPoint newLocation = toGeoPoint(location);
			this.marker.setGeoPoint(newLocation);
			this.mapView.getMapViewPosition().setCenter(newLocation);
		}
		mapView.getOverlayController().redrawOverlays();
	}

	/**
	 * The location must not be null; only its latitude and longitude are copied.
	 */
	public static org.mapsforge.core.model.GeoPoint toGeoPoint(Location location) {
		return new org.mapsforge.core.model.GeoPoint(location.getLatitude(), location.getLongitude());
	}

	public void setLocation(Location location, Drawable drawable) {
		synchronized (this) {
			org.mapsforge.core.model.GeoPoint newPoint = toGeoPoint(location);
			marker.setGeoPoint(newPoint);
			marker.setDrawable(drawable);
			this.mapView.getMapViewPosition().setCenter(newPoint);
		}
		mapView.getOverlayController().redrawOverlays();
	}
}
