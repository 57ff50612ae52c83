/*
 * Background pass that brings the annotations on the SK map surface into line with the places
 * inside a map region. On the worker thread it sorts the existing annotations into ones to keep,
 * whose ids form a comma list, and ones to drop. It then queries the trip database for places in
 * the region's bounding box with that list and builds new view annotations. A UI-thread runnable
 * then removes the dropped annotations and adds the new ones. cancel sets a volatile flag that
 * every loop checks, so the pass can stop at any stage.
 */
package com.velbevik.view;

import android.database.Cursor;

import com.velbevik.model.PoiAnnotation;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SKAnnotationLoaderThread extends Thread
{
    /**
     * Checked on both the worker and the UI thread, so a write from cancel is seen without
     * locking.
     */
    volatile boolean cancelled;

    final AbstractGuideBrowserMapSKActivity activity;
    final SKCoordinateRegion region;
    final boolean showAll;

    public SKAnnotationLoaderThread(AbstractGuideBrowserMapSKActivity activity, SKCoordinateRegion region, boolean showAll)
    {
        this.activity = activity;
        this.region = region;
        this.showAll = true;
    }

    @Override
    public final void run()
    {
        super.run();

        try
        {
            // Bounding box of the requested region, used both for the inside test below and as the
            // query area.
            SKBoundingBox bounds = ((SKMapSurfaceViewIMap) activity.mapView).getMapSurfaceView().getBoundingBoxForRegion(region);
            List<SKAnnotation> annotations = ((SKMapSurfaceViewIMap) activity.mapView).getMapSurfaceView().getAllAnnotations();
            ArrayList <PoiAnnotation> list = new ArrayList<PoiAnnotation>(200);

            String ids = "";
            SKAnnotation annotation;

            // With showAll set and the map zoom below 16, every PoiAnnotation not flagged visible
            // is replaced. At zoom 16 or more, only those outside the bounds are replaced.
            boolean requestAll = showAll && ((SKMapSurfaceViewIMap) activity.mapView).getZoom() < 16;

            Iterator<SKAnnotation> iterator = annotations.iterator();

            while (iterator.hasNext())
            {
                annotation = iterator.next();

                if (cancelled)
                    return;

                SKCoordinate sk = annotation.getLocation();
                double latitude = sk.getLatitude();
                double longitude = sk.getLongitude();

                // A point counts as inside when its latitude is below the top-left one and at or
                // above the bottom-right one, and its longitude is above the top-left one and at
                // or below the bottom-right one. A point exactly on the top or left edge counts as
                // outside.
                boolean isVisible = (latitude < bounds.getTopLeftLatitude() &&
                                    latitude >= bounds.getBottomRightLatitude() &&
                                    longitude > bounds.getTopLeftLongitude() &&
                                    longitude <= bounds.getBottomRightLongitude());

                // Annotations flagged visible are kept wherever they lie.
                if (annotation instanceof PoiAnnotation && ((PoiAnnotation)annotation).visible)
                {
                    ids += annotation.getUniqueID() + ",";
                    continue;
                }

                // Non-Poi annotations never reach the drop list. A PoiAnnotation lands there,
                // flagged selected, when it lies outside the bounds or requestAll is on.
                if (((!isVisible && annotation instanceof PoiAnnotation && !((PoiAnnotation)annotation).visible) || requestAll) && annotation instanceof PoiAnnotation)
                {
                    ((PoiAnnotation)annotation).selected = true;
                    list.add((PoiAnnotation)annotation);
                    continue;
                }

                // Every annotation kept on the map adds its id to the list, so the query leaves
                // existing markers out.
                ids += annotation.getUniqueID() + ",";
            }

            if (!cancelled)
            {
                String venueCategoriesIDs = AppUtils.trimTrailingSeparator(",", ids);

                Cursor cursor = null;

                try
                {
                    cursor = activity.tripDatabase.queryAttractionsInBox(activity.tripId,
                                                                                venueCategoriesIDs,
                                                                                bounds);

                    // Reading stops as soon as cancel is called, and the check after the loop then
                    // skips the map update.
                    while (cursor != null && cursor.moveToNext() && !cancelled)
                    {
                        int id = cursor.getInt(0);
                        final PoiAnnotation annotation2 = MarkerFactory.createViewAnnotation(id,
                                                                                                          cursor.getDouble(1),
                                                                                                          cursor.getDouble(2),
                                                                                                          ((SKMapSurfaceViewIMap) activity.mapView).getMarkerView(cursor.getInt(3),
                                                                                                                                                     StringUtils.parseColor(cursor.getString(6)),
                                                                                                                                                     cursor.getString(7)));
                        list.add(annotation2);
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    // Closed in finally, so a failing query or marker build still releases the
                    // cursor.
                    if (cursor != null)
                        cursor.close();
                }

                if (!cancelled)
                {
                    // Map annotations are changed only on the UI thread, and the list is handed
                    // over whole once the worker has finished filling it.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Iterator<PoiAnnotation> iterator = list.iterator();
                                PoiAnnotation annotation;

                                while (iterator.hasNext())
                                {
                                    annotation = iterator.next();

                                    if (cancelled)
                                        return;

                                    // Entries flagged selected by the sorting loop are removed by
                                    // unique id. Any other entry, such as one built from the
                                    // query, is added without animation. Entries flagged visible
                                    // are skipped.
                                    if (!annotation.visible)
                                    {
                                        if (annotation.selected)
                                            ((SKMapSurfaceViewIMap) activity.mapView).removeAnnotation(annotation.getUniqueID());
                                        else
                                            ((SKMapSurfaceViewIMap) activity.mapView).addAnimatedAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
                                    }
                                }
                            }
                            catch (Exception e)
                            {

                            }
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Only sets the flag. The thread notices it at its next check and exits, possibly after part
     * of the map update has been applied.
     */
    public final void cancel()
    {
        cancelled = true;
    }
}
