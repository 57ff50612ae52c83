// Stand-in for the Skobbler maps SDK: the layout that holds a map view and its callout.
package com.skobbler.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {

    private final SKMapSurfaceView mapSurfaceView;
    private final SKCalloutView calloutView;
    private boolean paused;

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context);
        mapSurfaceView.holder = this;
        addView(mapSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        calloutView = new SKCalloutView(context, mapSurfaceView);
        calloutView.setVisibility(View.GONE);
        addView(calloutView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    public void setMapSurfaceListener(SKMapSurfaceListener listener) {
        mapSurfaceView.setMapSurfaceListener(listener);
    }

    /**
     * Pause and resume only set the flag here; the SDK's holder also pauses and resumes the map's
     * rendering.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
