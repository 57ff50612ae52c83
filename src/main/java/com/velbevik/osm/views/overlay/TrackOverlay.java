/*
 * Rebuilds a Path from the shared point list on every draw, holding the list's lock so the points
 * cannot change during the walk. When tailPoint is valid, the path both starts and ends there and
 * passes through every non-null point in between; otherwise it starts at the first point. The
 * shared paint is recoloured just before the path is stroked.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Path;

import com.velbevik.osm.geo.RouteNode;

import java.util.Collection;

/**
 * Draws a collection of points as a track onto a {@link Canvas}, optionally ending at a tail point.
 * 
 */
public final class TrackOverlay extends PolylineOverlay {

	/**
	 * Public and assigned without the points lock; draw reads it twice, at the start and at the
	 * end of the path.
	 */
	public RouteNode tailPoint;

	public TrackOverlay(Collection<org.pellatec.track.GeoPoint> _points) {
		super(_points);
	}

	@Override
	protected final void draw(Canvas _canvas, byte _zoomLevel, org.mapsforge.core.model.Point _canvasPosition) {
		synchronized (points) {
			// With fewer than two points nothing is drawn, even when a tail point is set.
			if (points.size() >= 2) {
				Path path = new Path();
				boolean first = true;
				path.reset();
				if (tailPoint != null && tailPoint.isValid()) {
					float firstY = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(tailPoint.latitude, _zoomLevel) - _canvasPosition.y);
					float firstX = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(tailPoint.longitude, _zoomLevel) - _canvasPosition.x);
					path.moveTo(firstX, firstY);
					first = false;
				} else if (points.size() > 0) {
					org.pellatec.track.GeoPoint gp = points.get(0);
					float firstY = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(gp.latitude, _zoomLevel) - _canvasPosition.y);
					float firstX = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(gp.longitude, _zoomLevel) - _canvasPosition.x);
					path.moveTo(firstX, firstY);
					first = false;
				}
				for (org.pellatec.track.GeoPoint geoPoint : points) {

					// Null entries are skipped, joining their neighbours directly.
					if (geoPoint != null) {
						float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(geoPoint.latitude, _zoomLevel) - _canvasPosition.y);
						float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.longitude, _zoomLevel) - _canvasPosition.x);
						if (first) {
							path.moveTo(x, y);
						} else {
							path.lineTo(x, y);
						}
					}
				}
				if (tailPoint != null && tailPoint.isValid()) {
					float lastY = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(tailPoint.latitude, _zoomLevel) - _canvasPosition.y);
					float lastX = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(tailPoint.longitude, _zoomLevel) - _canvasPosition.x);
					path.lineTo(lastX, lastY);
				}
				// setAlpha replaces the alpha of 100 with 120. The colour is written into the
				// inherited paint, so it stays in effect after this draw.
				paint.setARGB(100, 153, 102, 51);
				paint.setAlpha(120);
				_canvas.drawPath(path, paint);
			}
		}
	}
}
