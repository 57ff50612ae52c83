// Stand-in for the Skobbler maps SDK: the bubble shown over a map point; holds the app's custom view and
// places it above the given coordinate.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

    private final SKMapSurfaceView mapView;
    private float verticalOffset;
    private SKCoordinate location;

    public SKCalloutView(Context context, SKMapSurfaceView mapView) {
        super(context);
        this.mapView = mapView;
    }

    public void setCustomView(View view) {
        removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }

    /** Offset in dp between the map point and the bottom of the bubble. */
    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void showAtLocation(SKCoordinate location, boolean animated) {
        this.location = location;
        setVisibility(View.VISIBLE);
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        SKScreenPoint point = mapView.pointForCoordinate(location);
        setTranslationX(point.getX() - getMeasuredWidth() / 2f);
        setTranslationY(point.getY() - getMeasuredHeight() - verticalOffset * getResources().getDisplayMetrics().density);
    }
}
