/*
 * Shows the device position as three layers, an accuracy circle, a rotatable heading graphic and
 * an icon, which draw paints only after enable has set active. updateLocation moves all three to
 * each new fix, sizes the circle from the fix's accuracy and requests a redraw when the fix is on
 * screen; setHeading only turns the heading graphic. Positions and flags are read and written
 * under the instance lock, while redraw requests are made outside it.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import org.mapsforge.android.maps.MapView;

public final class LocationOverlay implements org.mapsforge.android.maps.overlay.Overlay {

	private final org.mapsforge.android.maps.overlay.Marker iconOverlay;
	private final org.mapsforge.android.maps.overlay.Circle accuracyCircle;
	private final MapView mapView;
	private RotatableDrawableItem headingOverlay;

	/**
	 * False until enable is called, so draw paints nothing before then.
	 */
	private boolean active;
	/**
	 * When true, the next accepted fix recentres the map and clears the flag.
	 */
	private boolean centerOnNextFix;

	private Location lastLocation;

	public LocationOverlay(Context context, MapView mapView, Drawable locationMarker) {
		// Both paints are blue; the fill has alpha 48 and the outline alpha 128, so the circle's
		// edge is more opaque than its interior.
		this(context, mapView, locationMarker, createPaint(Paint.Style.FILL, 48), createPaint(Paint.Style.STROKE, 128));
	}

	private LocationOverlay(Context context, MapView mapView, Drawable locationMarker, Paint circleFill, Paint circleOutline) {
		super();
		// The outline is 2 dp wide, converted to pixels for the current screen.
		circleOutline.setStrokeWidth(StringUtils.dpToPx(2));
		this.mapView = mapView;
		this.iconOverlay = new org.mapsforge.android.maps.overlay.Marker(locationMarker);
		this.accuracyCircle = new org.mapsforge.android.maps.overlay.Circle(circleFill, circleOutline);
		// boundCenter centres the heading graphic on its point, so rotating it turns it around the
		// device position.
		headingOverlay = new RotatableDrawableItem(org.mapsforge.android.maps.overlay.Marker.boundCenter(context.getResources().getDrawable(
				R.drawable.orientation_gps_new)));
	}

	/**
	 * The int argument is used as the alpha value; the colour itself is always blue.
	 */
	private static Paint createPaint(Paint.Style style, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(style);
		paint.setColor(Color.BLUE);
		paint.setAlpha(color);
		return paint;
	}

	@Override
	public final synchronized void draw(org.mapsforge.core.model.BoundingBox _boundingBox, byte _zoomLevel, Canvas _canvas) {

		if (active) {
			double _centerPixelX = org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(_boundingBox.minLongitude, _zoomLevel);
			double _centerPixelY = org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(_boundingBox.maxLatitude, _zoomLevel);
			final org.mapsforge.core.model.Point _canvasPosition = new org.mapsforge.core.model.Point(_centerPixelX, _centerPixelY);

			// Drawing order sets the stacking: the circle at the bottom, the heading graphic above
			// it, the icon on top.
			accuracyCircle.draw(_zoomLevel, _canvas, _canvasPosition);
			headingOverlay.draw(_zoomLevel, _canvas, _canvasPosition);
			iconOverlay.draw(_zoomLevel, _canvas, _canvasPosition);
		}
	}

	@Override
	public final boolean onTap(MotionEvent event, MapView mapView) {
		return false;
	}

	/**
	 * Enables the location overlay.
	 * 
	 * @return always true.
	 */
	public synchronized boolean enable() {
		active = true;
		centerOnNextFix = false;
		return true;
	}

	public synchronized Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Sets a new position for the location overlay.
	 * 
	 * @param location
	 *            the new position.
	 */
	public void updateLocation(Location location) {
		if (location != null) {

			synchronized (this) {
				// A fix that GeoUtils.isSameFix judges equal to the last one is dropped before any
				// state change or redraw.
				if (GeoUtils.isSameFix(lastLocation, location)) return;
				lastLocation = location;

				org.mapsforge.core.model.GeoPoint newLocation = new org.mapsforge.core.model.GeoPoint(location.getLatitude(), location.getLongitude());

				this.iconOverlay.setGeoPoint(newLocation);

				this.accuracyCircle.setGeoPoint(newLocation);
				// Location.getAccuracy is in metres, so the circle's radius tracks the reported
				// uncertainty of the fix.
				this.accuracyCircle.setRadius(location.getAccuracy());

				this.headingOverlay.setItem(newLocation);

				if (this.centerOnNextFix) {
					this.centerOnNextFix = false;
					mapView.getMapViewPosition().setCenter(newLocation);
				}
			}

			// The redraw is requested only when the new fix lies inside the visible bounding box,
			// and only after the lock is released.
			if (mapView.getMapViewPosition().getBoundingBox().contains(location)) {
				mapView.getOverlayController().redrawOverlays();
			}
		}
	}

	/**
	 * Neither synchronized nor followed by a redraw; the new rotation appears on the next draw.
	 */
	public void setHeading(float degrees) {
		this.headingOverlay.setRotation(degrees);
	}

}
