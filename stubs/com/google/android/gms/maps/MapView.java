// Stand-in for Google Play services (maps): the view of a GoogleMap. It draws the map's polylines and markers
// on a plain background; a tap on a marker calls the marker-click listener and, unless that consumes it, centres
// on the marker and shows its info window (from the InfoWindowAdapter, or title and snippet); a tap on the info
// window calls the info-window-click listener; a tap elsewhere hides it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private View infoWindow;
    private Marker infoWindowMarker;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, new GoogleMap());
    }

    MapView(Context context, AttributeSet attrs, GoogleMap map) {
        super(context, attrs);
        this.map = map;
        map.view = this;
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Only single taps are acted on here; unlike Google Maps, drags and pinches do not move or
     * zoom the camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker == null) {
            hideInfoWindow();
            return;
        }
        GoogleMap.OnMarkerClickListener listener = map.getOnMarkerClickListener();
        if (listener != null && listener.onMarkerClick(marker)) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        showInfoWindow(marker);
    }

    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        float reach = 24 * getResources().getDisplayMetrics().density;
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
            // A marker with no icon is hit-tested as a 24 dp square and drawn as a red circle,
            // whereas Google Maps uses its default pin image.
            float w = icon != null ? icon.getWidth() : reach;
            float h = icon != null ? icon.getHeight() : reach;
            float left = p.x - marker.getOptions().getAnchorU() * w;
            float top = p.y - marker.getOptions().getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return marker;
            }
        }
        return null;
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View content = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (content == null && adapter != null) {
            content = adapter.getInfoContents(marker);
        }
        if (content == null) {
            if (marker.getTitle() == null) {
                return;
            }
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            box.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(getContext());
                snippet.setText(marker.getSnippet());
                box.addView(snippet);
            }
            content = box;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        infoWindow = content;
        infoWindowMarker = marker;
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleMap.OnInfoWindowClickListener listener = map.getOnInfoWindowClickListener();
                if (listener != null) {
                    listener.onInfoWindowClick(marker);
                }
            }
        });
        // The content is added as a live view, so its child views react to touches; Google Maps
        // instead draws the info window as a still image.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    /** Keeps the info window over its marker (after camera moves too). */
    void placeInfoWindow() {
        View content = infoWindow;
        Marker marker = infoWindowMarker;
        if (content == null || marker == null) {
            return;
        }
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
        float iconTop = p.y - (icon != null ? marker.getOptions().getAnchorV() * icon.getHeight() : 0);
        float iconHeight = icon != null ? icon.getHeight() : 0;
        // The info-window anchor's U is ignored, so the window is always centred on the marker's
        // position point; Google Maps places it at that anchor within the icon.
        content.setTranslationX(p.x - content.getMeasuredWidth() / 2f);
        content.setTranslationY(iconTop + marker.getOptions().getInfoWindowAnchorV() * iconHeight - content.getMeasuredHeight());
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat colour is painted here; unlike Google Maps, no map tiles are drawn.
        canvas.drawColor(Color.rgb(232, 236, 226));
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.getPolylines()) {
            if (!polyline.isVisible()) {
                continue;
            }
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                first = false;
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(200, 40, 40));
        for (Marker marker : map.getMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - marker.getOptions().getAnchorU() * icon.getWidth(),
                        p.y - marker.getOptions().getAnchorV() * icon.getHeight(), null);
            } else {
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
