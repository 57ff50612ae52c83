/*
 * Renders several separate polylines from geographic points. The constructor fixes one translucent
 * purple, round-capped stroke and takes a synchronized copy of the outer list. draw projects each
 * point list to canvas pixels at the current zoom and strokes it as its own path. The point lists
 * stay shared with the caller, so edits to their points show on the next draw, but adding or
 * removing whole lists in the caller's outer list after construction does not.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.velbevik.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws lists of points as polylines onto a {@link Canvas}.
 */
public final class MultiPolylineLayer implements org.mapsforge.android.maps.overlay.OverlayItem {
	/**
	 * A synchronized wrapper around a private copy of the outer list. Its elements are the
	 * caller's own point lists, and a null element is allowed and skipped when drawing.
	 */
	private List<ArrayList<org.pellatec.track.GeoPoint>> segments;

	/**
	 * Style of the lines in this overlay.
	 */
	private Paint paint;

	/**
	 * @param _points
	 *            the point lists to be drawn by this overlay. The outer list is copied, the inner lists are not, so
	 *            changes to their contents are reflected in the overlay.
	 */
	public MultiPolylineLayer(List<ArrayList<org.pellatec.track.GeoPoint>> _points) {
		super();
		paint = new Paint();
		// Sets the stroke width in density-independent pixels so the line looks the same thickness
		// across screen densities.
		paint.setStrokeWidth(StringUtils.dpToPx(5));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setAlpha(110);
		// setARGB also sets alpha, so it overrides the setAlpha call above; the effective alpha is
		// 240.
		paint.setARGB(240, 147, 39, 127);

		if (_points == null) {
			// A null argument yields an empty overlay that draws nothing, rather than failing
			// later.
			segments = Collections.synchronizedList(new ArrayList<ArrayList<org.pellatec.track.GeoPoint>>());
		} else {
			segments = Collections.synchronizedList(new ArrayList<ArrayList<org.pellatec.track.GeoPoint>>(_points));
		}
	}

	@Override
	public synchronized boolean draw(byte _zoomLevel, Canvas _canvas, org.mapsforge.core.model.Point _canvasPosition) {
		Path path = new Path();
		// Holding the list's own lock keeps other holders of the synchronized list from changing
		// it while it is iterated.
		synchronized (segments) {
			for (List<org.pellatec.track.GeoPoint> points : segments) {

				// Null or empty point lists are skipped; a single-point list produces a path with
				// only a moveTo.
				if (points != null) {
					// One Path object is reused for every segment, so it must be cleared before
					// each one.
					path.reset();
					int length = points.size();
					if (length > 0) {
						org.pellatec.track.GeoPoint gp = points.get(0);
						// Mercator projection gives world pixel coordinates at this zoom.
						// Subtracting the canvas position turns them into coordinates on this
						// canvas, and every point goes through the same step.
						float firstY = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(gp.latitude, _zoomLevel) - _canvasPosition.y);
						float firstX = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(gp.longitude, _zoomLevel) - _canvasPosition.x);
						path.moveTo(firstX, firstY);
						for (int i = 1; i < length; ++i) {
							org.pellatec.track.GeoPoint geoPoint = points.get(i);
							float y = (float) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(geoPoint.latitude, _zoomLevel) - _canvasPosition.y);
							float x = (float) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(geoPoint.longitude, _zoomLevel) - _canvasPosition.x);
							path.lineTo(x, y);
						}
						// Each list is stroked on its own, so consecutive lists are never joined
						// by a connecting line.
						_canvas.drawPath(path, paint);
					}
				}
			}
		}
		// Always reports the layer as drawn, even when every list was null or empty.
		return true;
	}
}
