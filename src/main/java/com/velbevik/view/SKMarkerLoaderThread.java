/*
 * Background load of the trip's visit markers onto the SK map. On the worker thread it reads every
 * row of the trip DAO's visit query, building one annotation and one coordinate per row, and
 * appends the current trip as a last coordinate. A UI-thread runnable then adds the annotations
 * and queues a map-surface event that draws a polyline through the coordinates and fits the map to
 * them. cancel sets a volatile flag that is checked before and during the UI step.
 */
package com.velbevik.view;

import android.database.Cursor;

import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.util.MapOverlays;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapSurfaceView;

import java.util.ArrayList;
import java.util.List;

final class SKMarkerLoaderThread extends Thread
{
    /**
     * Read on both the worker and the UI thread, so a write from cancel is seen without locking.
     */
    volatile boolean cancelled;

    final AbstractGuideBrowserMapSKActivity activity;

    public SKMarkerLoaderThread(AbstractGuideBrowserMapSKActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        super.run();

        Cursor cursor = null;

        try
        {
            final ArrayList<SKAnnotation> annotations = new ArrayList<SKAnnotation>(200);
            final List<SKCoordinate> coordinates = new ArrayList<SKCoordinate>();
            cursor = activity.getTripDao().queryVisitsExcluding("");

            // Moves before the first row so that the loop's moveToNext starts at row 0.
            if (cursor != null)
                cursor.moveToPosition(-1);

            while (cursor != null && cursor.moveToNext())
            {
            	SKCoordinate coordinate = new SKCoordinate();
            	double latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
            	double longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
            	coordinate.setLatitude(latitude);
            	coordinate.setLongitude(longitude);
            	coordinates.add(coordinate);
            
                annotations.add(MarkerFactory.createAnnotation(cursor.getInt(cursor.getColumnIndex("_id")),
                										latitude,
                                                        longitude,
                                                        StringUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"))),
                                                        cursor.getString(cursor.getColumnIndex("ZSYMBOL")),
                                                        activity.getApplicationContext(),
                                                        cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"))));
            }
            // The current trip joins the line and the fitted bounds but gets no annotation.
            if (activity.currentTrip != null)
            	coordinates.add(activity.currentTrip);
            
            if (!cancelled)
            {
            	// With no visit rows nothing is posted, so neither the polyline nor the fit runs,
            	// even when a current trip exists.
            	if (!annotations.isEmpty()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {

							for (final SKAnnotation annotation : annotations) {

								if (cancelled)
									return;
								// add all annotations to map
								((SKMapSurfaceViewIMap) activity.mapView).addAnimatedAnnotation(annotation,
										SKAnimationSettings.ANIMATION_NONE);
							}
							// The polyline and the bounding-box fit run through queueEvent on the
							// map surface, not directly in this UI-thread runnable.
							if (!cancelled && coordinates.size() > 0)
							{							
								((SKMapSurfaceViewIMap)activity.mapView).getMapSurfaceView().queueEvent(new Runnable() {									
									@Override
									public void run() {	
										SKMapSurfaceView mapView = ((SKMapSurfaceViewIMap)activity.getMapView()).getMapSurfaceView();
										mapView.addPolyline(MapOverlays.createPurplePolyline(coordinates));
										mapView.fitBoundingBox(org.mapsforge.core.model.BoundingBox.fromCoordinates(coordinates), 50, 50);
									}
								});								
							}
						}
					});
				}
            }
        }
        catch (Exception e)
        {
            // simply exit
        }
        finally
        {
            // Closed in finally, so a failed read still frees the cursor.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sets the flag only; an event already queued on the map surface still runs.
     */
    public final void cancel()
    {
        cancelled = true;
    }
}
