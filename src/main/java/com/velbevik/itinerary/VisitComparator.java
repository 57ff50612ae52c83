/*
 * Orders two PointOfInterest values by scale and rank and returns a ComparisonResult's value.
 * Nulls are settled first. Next, a point at least as high on both fields wins, and then a scale
 * gap of 2.0 or more decides. Any remaining split case, where one point has the higher scale and
 * the other the better rank, is weighed by the mode string. Modes "top", "popular" and
 * "alternative" match ignoring case; a null or other mode leaves split cases ascending.
 */
package com.velbevik.itinerary;

import com.velbevik.enums.ComparisonResult;
import com.velbevik.model.PointOfInterest;

import java.util.Comparator;

final class VisitComparator implements Comparator {
    final ItineraryPlanner settings;
    private String mode;
    /**
     * Yardstick for rank gaps: top mode allows 35% to 55% of it, depending on the scale gap, and
     * popular mode divides the rank gap by it.
     */
    private int scale;

    VisitComparator(final ItineraryPlanner itineraryPlanner, final String str, final int n) {
        settings = itineraryPlanner;
        mode = str;
        scale = n;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        final PointOfInterest pointOfInterest;
        final PointOfInterest pointOfInterest2;
        final int n;
        // This local shadows the scale field, so the field is read below as this.scale.
        final double scale;
        // Falls back to ascending when no rule below decides
        ComparisonResult ascending = ComparisonResult.NSOrderedAscending;

        pointOfInterest = (PointOfInterest)o;
        pointOfInterest2 = (PointOfInterest)o2;
        // Two nulls compare the same, a null o2 gives descending and a null o gives ascending, all
        // before any field is read.
        if(pointOfInterest == null && pointOfInterest2 == null) {
            ascending = ComparisonResult.NSOrderedSame;
        } else if(pointOfInterest2 == null && pointOfInterest != null) {
            ascending = ComparisonResult.NSOrderedDescending;
        } else {
            if (pointOfInterest == null && pointOfInterest2 != null)
                ascending = ComparisonResult.NSOrderedAscending;
            else {
                final double scale2;
                final int rank2;

                scale = pointOfInterest.scale;
                scale2 = pointOfInterest2.scale;
                n = pointOfInterest.rank;
                rank2 = pointOfInterest2.rank;
                if (scale == scale2 && n == rank2) {
                    ascending = ComparisonResult.NSOrderedSame;
                } else if (scale >= scale2 && n >= rank2) {
                    ascending = ComparisonResult.NSOrderedAscending;
                } else if((scale2 >= scale) && (rank2 >= n)) {
                    ascending = ComparisonResult.NSOrderedDescending;
                } else if(scale2 >= 2.0 + scale) {
                    ascending = ComparisonResult.NSOrderedDescending;
                } else if(scale >= 2.0 + scale2) {
                    ascending = ComparisonResult.NSOrderedAscending;
                } else if (mode != null) {
                    // Here o has the higher scale but the lower rank. In top mode the allowed rank
                    // gap grows with the scale gap: with this.scale 40 and a scale gap of 0.5, a
                    // rank gap of 20 reaches 40 * 0.35 = 14 and turns the result descending, while
                    // a gap of 10 keeps ascending.
                    if ((scale > scale2) && n < rank2) { // (n < Poi2.Rank AND Poi1.Scale > Poi2.Scale)
                        if (mode.equalsIgnoreCase("top")) {
                            if ((scale - scale2) < 1.0) {
                                if (!(rank2 - n < this.scale * 0.35D))
                                    ascending = ComparisonResult.NSOrderedDescending;
                            } else if ((scale - scale2) < 2.0) {
                                if (!(rank2 - n < this.scale * 0.40000000000000002D))
                                    ascending = ComparisonResult.NSOrderedDescending;
                            } else if ((scale - scale2) < 3.0) {
                                if (!(rank2 - n < this.scale * 0.44999999999999996D))
                                    ascending = ComparisonResult.NSOrderedDescending;
                            } else if ((scale - scale2) < 4.0) {
                                if (!(rank2 - n < this.scale * 0.5D))
                                    ascending = ComparisonResult.NSOrderedDescending;
                            } else if (!(rank2 - n < this.scale * 0.55000000000000004D))
                                ascending = ComparisonResult.NSOrderedDescending;
                        } else if (mode.equalsIgnoreCase("popular")) {
                            // (rank2 - n) / this.scale is integer division: a rank gap of 25 with
                            // this.scale 10 gives 2, so a scale lead of 1.5 does not exceed it and
                            // the result is descending.
                            if (!(scale - scale2 > (rank2 - n) / this.scale))
                                ascending = ComparisonResult.NSOrderedDescending;
                        } else if (mode.equalsIgnoreCase("alternative")) {
                            // Alternative mode keeps ascending when the scale lead is over 1.0 or
                            // the ranks are fewer than 10 apart; otherwise the result is
                            // descending.
                            if ((scale - scale2 > 1.0) || rank2 - n < 10)
                                ascending = ComparisonResult.NSOrderedAscending;
                            else
                                ascending = ComparisonResult.NSOrderedDescending;
                        }
                    }
                    else if ((scale2 > scale) && (n > rank2)) { // (n > Poi2.Rank AND Poi1.Scale < Poi2.Scale)
                        if (mode.equalsIgnoreCase("top")) {
                            if ((scale2 - scale) < 1.0) {
                                if (n - rank2 < this.scale * 0.35D)
                                    ascending = ComparisonResult.NSOrderedDescending;
                                else
                                    ascending = ComparisonResult.NSOrderedAscending;
                            } else if ((scale2 - scale) < 2.0) {
                                if (n - rank2 < this.scale * 0.40000000000000002D)
                                    ascending = ComparisonResult.NSOrderedDescending;
                                else
                                    ascending = ComparisonResult.NSOrderedAscending;
                            } else if ((scale2 - scale) < 3.0) {
                                if (n - rank2 < this.scale * 0.44999999999999996D)
                                    ascending = ComparisonResult.NSOrderedDescending;
                                else
                                    ascending = ComparisonResult.NSOrderedAscending;
                            } else if ((scale2 - scale) < 4.0) {
                                if (n - rank2 < this.scale * 0.5D)
                                    ascending = ComparisonResult.NSOrderedDescending;
                                else
                                    ascending = ComparisonResult.NSOrderedAscending;
                            } else {
                                if (n - rank2 < this.scale * 0.55000000000000004D)
                                    ascending = ComparisonResult.NSOrderedDescending;
                                else
                                    ascending = ComparisonResult.NSOrderedAscending;
                            }
                        } else if (mode.equalsIgnoreCase("popular")) {
                            // Integer division again: n - rank2 of 25 with this.scale 10 gives 2,
                            // so a scale gap of 1.5 gives ascending.
                            if (scale2 - scale > (n - rank2) / this.scale)
                                ascending = ComparisonResult.NSOrderedDescending;
                            else
                                ascending = ComparisonResult.NSOrderedAscending;
                        } else if (mode.equalsIgnoreCase("alternative")) {
                            if ((scale2 - scale > 1.0) || n - rank2 < 10)
                                ascending = ComparisonResult.NSOrderedDescending;
                            else
                                ascending = ComparisonResult.NSOrderedAscending;
                        }
                    } else {
                        ascending = ComparisonResult.NSOrderedAscending;
                    }
                } else {
                    ascending = ComparisonResult.NSOrderedAscending;
                }
            }
        }
        return ascending.value;
    }
}
