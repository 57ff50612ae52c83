/*
 * A marker variant that always clears its label, so only the coloured drop and arc are drawn, and
 * that switches the paint to the Ksr typeface from FontManager.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class MarkerItineraryVector extends MarkerVector {
	

	public MarkerItineraryVector(Context ctx) {
		super(ctx);
	}
	
	public MarkerItineraryVector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarkerItineraryVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public final void setMarker(int markerColorId, String text) {
		this.color = markerColorId;
		this.text  = "";
		this.paint.setTypeface(FontManager.getKsrTypeface(getContext()));
		paint.setColor(this.color);
	}
	
	public final void setItineraryColor(int markerColorId) {
		this.color = markerColorId;
		this.text  = "";
		this.paint.setTypeface(FontManager.getKsrTypeface(getContext()));
		paint.setColor(markerColorId);
		
	}
}
