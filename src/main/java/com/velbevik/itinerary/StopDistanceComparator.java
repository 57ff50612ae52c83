/*
 * Compares two PointOfInterest values by each one's smallest distanceTo over the list given at
 * construction. The nearer value yields NSOrderedDescending and the farther NSOrderedAscending.
 * Non-null against null yields NSOrderedDescending, null against non-null NSOrderedAscending, and
 * two nulls or equal distances NSOrderedSame.
 */
package com.velbevik.itinerary;

import com.velbevik.enums.ComparisonResult;
import com.velbevik.model.PointOfInterest;

import java.util.ArrayList;
import java.util.Comparator;

public final class StopDistanceComparator
	implements Comparator {

	private final ArrayList<PointOfInterest> points;
	final ItineraryPlanner planner;

	private StopDistanceComparator(ItineraryPlanner planner, ArrayList points) {
		this.planner = planner;
		this.points = points;
	}

	StopDistanceComparator(ItineraryPlanner planner, ArrayList points, byte ignored) {
		this(planner, points);
	}

	@Override
	public final int compare(Object first, Object second) {
		PointOfInterest firstPoint = (PointOfInterest)first;
		PointOfInterest secondPoint = (PointOfInterest)second;
		if((firstPoint != null) || (secondPoint != null)) {
			if((secondPoint == null) && (firstPoint != null)) {
				return ComparisonResult.NSOrderedDescending.value;
			}

			if((firstPoint == null) && (secondPoint != null)) {
				return ComparisonResult.NSOrderedAscending.value;
			}

			// Starting at 1e8 makes an empty list, or distances of 1e8 and beyond, compare as
			// NSOrderedSame.
			double aDistance = 1e8;
			double bDistance = 1e8;
			for (PointOfInterest p : this.points) {
				bDistance = Math.min(bDistance, secondPoint.distanceTo(p));
				aDistance = Math.min(aDistance, firstPoint.distanceTo(p));
			}

			if(aDistance > bDistance) {
				return ComparisonResult.NSOrderedAscending.value;
			}

			if(aDistance < bDistance) {
				return ComparisonResult.NSOrderedDescending.value;
			}
		}

		return ComparisonResult.NSOrderedSame.value;
	}
}
