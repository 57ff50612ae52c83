/*
 * Page listener on the routing banner pager of RouteInfoLoadTask's activity. For each selected
 * page it saves the index in AppPreferences, moves the map's routing marker to that instruction's
 * location and sets a zoom that fits the leg leading there. The scroll callbacks are left empty.
 */
package com.velbevik.view;

import android.location.Location;
import android.support.v4.view.ViewPager;

import com.velbevik.data.TurnInstruction;
import com.velbevik.osm.views.markers.BaseMarkerLayer;
import com.velbevik.osm.views.markers.RouteMapView;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;

import java.util.ArrayList;

import org.pellatec.track.GeoPoint;

/**
 * Tracks which direction banner is showing, keeping the map marker and zoom on the current step.
 */
final class DirectionBannerPageListener implements ViewPager.OnPageChangeListener {
	final RouteInfoLoadTask outerTask;
	boolean firstSelection;

	DirectionBannerPageListener(RouteInfoLoadTask task) {
		outerTask = task;
		firstSelection = true;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// The selected index is saved so onLoadFinished can restore it after a reload.
		AppPreferences.setCurrentDirection(position, outerTask.activity.getApplicationContext());
		// The cast expects the pager's adapter to be a RoutingBannerAdapter. Any other adapter
		// throws ClassCastException.
		RoutingBannerAdapter adapter = (RoutingBannerAdapter) outerTask.activity.bannerGallery.getAdapter();
		TurnInstruction instruction = adapter.getItem(position);
		// A null item skips the map update, but the index has already been saved above.
		if (instruction != null) {
			// An empty provider name is enough, because only latitude and longitude are copied
			// into this Location.
			Location location = new Location("");
			location.setLatitude(instruction.location.getLatitude());
			location.setLongitude(instruction.location.getLongitude());
			((BaseMarkerLayer) outerTask.activity.mapView).updateRoutingLocation(location);
			ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
			// The first step is framed from the route start to its point. Later steps are framed
			// from the previous instruction to this one.
			if (position == 0) {
				list.add(outerTask.activity.getStartPoint());
				list.add(instruction.location);
			} else if (position > 0 && position - 1 >= 0) {
				list.add(instruction.location);
				list.add(adapter.getItem(position - 1).location);
			}
			// The points are measured against the activity's map view, cast to RouteMapView.
			double[] zoomAndCenterForLists = GeoUtils.computeZoomAndCenterForPoints(list, (RouteMapView) outerTask.activity.mapView);
			// Only the zoom part of the result is applied. The center is set through
			// updateRoutingLocation.
			byte mapPositionZoom = (byte) zoomAndCenterForLists[0];
			((BaseMarkerLayer) outerTask.activity.mapView).getMapController().setZoomLevel(mapPositionZoom);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
