/*
 * Draws a map marker with a text label centred just below it; subclasses supply the text through
 * getText and can change its size through getTextSize. The inherited marker is created with no
 * drawable, and draw reads that drawable's size. So setLocation, which sets both position and
 * drawable, must run before a draw in which the marker has a position. setContent only stores a
 * value in content for subclasses to use.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import org.mapsforge.android.maps.MapView;

public abstract class LabelOverlay<T> extends MarkerOverlay {

	/**
	 * Reused on every draw; getTextBounds overwrites it with the label's pixel extent.
	 */
	final Rect textBounds = new Rect();
	private Paint textPaint;

	protected T content;

	public LabelOverlay(MapView mapView, Drawable marker) {
		super(mapView, null);
		textPaint = new Paint();
		textPaint.setFakeBoldText(true);
		// Runs from the constructor, so an override executes before the subclass's own fields are
		// initialised and must not depend on them.
		textPaint.setTextSize(getTextSize());
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
	}

	protected float getTextSize() {
		return 20;
	}

	public abstract String getText();

	@Override
	public final synchronized void draw(org.mapsforge.core.model.BoundingBox _boundingBox, byte _zoomLevel, Canvas _canvas) {
		if (marker != null) {
			org.mapsforge.android.maps.overlay.Marker currentMaker = marker;
			org.mapsforge.core.model.GeoPoint position = currentMaker.getGeoPoint();
			if (position != null) {
				// Despite the names, these are the world-pixel coordinates of the bounding box's
				// top-left corner (west, north), which serve as the canvas origin.
				double _centerPixelX = org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(_boundingBox.minLongitude, _zoomLevel);
				double _centerPixelY = org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(_boundingBox.maxLatitude, _zoomLevel);
				final org.mapsforge.core.model.Point _canvasPosition = new org.mapsforge.core.model.Point(_centerPixelX, _centerPixelY);
				currentMaker.draw(_zoomLevel, _canvas, _canvasPosition);

				String wayPointText = getText();
				textPaint.getTextBounds(wayPointText, 0, wayPointText.length(), textBounds);

				Drawable markerDrawable = currentMaker.getDrawable();
				int markerWidth = markerDrawable.getIntrinsicWidth();
				int markerHeigth = markerDrawable.getIntrinsicHeight();

				int canvasXPos = (int) (org.mapsforge.core.util.MercatorProjection.longitudeToPixelX(position.longitude, _zoomLevel) - _canvasPosition.x);
				int canvasYPos = (int) (org.mapsforge.core.util.MercatorProjection.latitudeToPixelY(position.latitude, _zoomLevel) - _canvasPosition.y);

				// Adding the drawable's bound offsets puts the label relative to where the
				// drawable is actually drawn; a centred drawable, for example, has negative left
				// and top bounds.
				Rect markderLoc = markderLoc = markerDrawable.copyBounds();
				canvasXPos += markderLoc.left;
				canvasYPos += markderLoc.top;

				// Centres the text under the marker: with a 40 px wide marker and textBounds.right
				// of 30, the label starts 20 - 15 = 5 px right of the drawable's left edge.
				int labelXpos = canvasXPos + markerWidth / 2 - textBounds.right / 2;
				// For a 60 px high marker and textBounds.centerY() of -7, the baseline is 20 + (3
				// + 8) = 31 px below the drawable's top.
				int labelYpos = canvasYPos + markerHeigth / 3 + (Math.abs(textBounds.centerY()) / 2 + 8);
				_canvas.drawText(wayPointText, labelXpos, labelYpos, textPaint);

			}
		}
	}

	@Override
	public final void setLocation(Location location, Drawable drawable) {
		synchronized (this) {
			org.mapsforge.core.model.GeoPoint newPoint = toGeoPoint(location);
			marker.setGeoPoint(newPoint);
			marker.setDrawable(drawable);
		}
		mapView.getOverlayController().redrawOverlays();
	}

	public final void setContent(T content) {
		this.content = content;

	}
}
