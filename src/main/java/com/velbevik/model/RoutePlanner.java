/*
 * Plans one day's route: addPoi and removePoi keep the pois list and the per-category counts in
 * step. optimizeRoute reorders pois in place into a round trip that starts and ends at origin. It
 * clusters points, orders the clusters, orders the points inside each cluster, then swaps
 * neighbours. distributePois, also reached through refresh, splits the current pois order into
 * per-DayPeriod lists, so it must run after optimizeRoute for those lists to follow the optimised
 * order.
 */
package com.velbevik.model;

import com.velbevik.types.DayPeriod;
import com.velbevik.util.GeoUtils;

import org.pellatec.track.GeoPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RoutePlanner
{
  public DayPeriod category;
  public Date date;
  public Integer dayIndex;
  /**
   * Rebuilt from scratch on every distributePois call; POIs past the capacity of the last enabled
   * period appear in no list.
   */
  public HashMap<DayPeriod, ArrayList<PointOfInterest>> poisByCategory;
  /**
   * Start and end of the round trip; when null, every origin distance is the 1.0E8 sentinel, so
   * origin no longer influences the order.
   */
  GeoPoint origin;
  public ArrayList<PointOfInterest> pois;
  /**
   * Number of POIs per categoryDbId, changed only by addPoi and removePoi.
   */
  public DefaultIntMap counts;
  public double totalDistance;
  
  /**
   * Leaves pois, poisByCategory and counts null, so addPoi, removePoi, optimizeRoute and
   * distributePois need the other constructor.
   */
  public RoutePlanner() {}
  
  public RoutePlanner(GeoPoint origin, int day, double distance, Date date, DayPeriod category)
  {
    dayIndex = day;
    this.origin = origin;
    totalDistance = distance;
    this.category = category;
    this.date = date;
    pois = new ArrayList();
    poisByCategory = new HashMap();
    counts = new DefaultIntMap();
  }
  
  /**
   * Despite its name, returns the smallest GeoUtils.distanceMeters from p to any path item not
   * equal to p; gives 1.0E8 when p is null, the path is empty or every item equals p.
   */
  private static double minDistanceFromOrigin(GeoPoint p, ArrayList<PointOfInterest> path)
  {
    double min = 1.0E8D;
    if (p != null) {
      Iterator<PointOfInterest> i = path.iterator();
      while (i.hasNext()) {
        PointOfInterest item = i.next();
        if (!p.equals(item)) {
          min = Math.min(GeoUtils.distanceMeters(p.latitude, p.longitude, item.latitude, item.longitude), min);
        }
      }
    }
    return min;
  }
  
  /**
   * Shortest point-to-point gap between two groups, found by checking every pair; gives 1.0E8 when
   * either group is empty.
   */
  private static double minDistanceBetween(ArrayList<PointOfInterest> path1, ArrayList<PointOfInterest> path2)
  {
    double min = 1.0E8D;
    Iterator<PointOfInterest> i = path1.iterator();
    while (i.hasNext())
    {
      PointOfInterest item1 = i.next();
      Iterator<PointOfInterest> j = path2.iterator();
      while (j.hasNext()) {
        min = Math.min(item1.distanceTo(j.next()), min);
      }
    }
    return min;
  }
  
  // points at the same coordinates as poi are skipped
  private static double minDistanceToPois(PointOfInterest poi, ArrayList<PointOfInterest> pois)
  {
    double min = 1.0E8D;
    if (poi != null)
    {
      Iterator<PointOfInterest> i = pois.iterator();
      while (i.hasNext())
      {
        PointOfInterest item = i.next();
        if ((item == null) || (item.latitude != poi.latitude) || (item.longitude != poi.longitude)) {
          min = Math.min(poi.distanceTo(item), min);
        }
      }
    }
    return min;
  }
  
  /**
   * Any out-of-range index makes this a no-op rather than throwing.
   */
  private static <T> void swap(List<T> array, int firstIndex, int secondIndex)
  {
    if ((firstIndex >= 0) && (firstIndex < array.size()) && (secondIndex >= 0) && (secondIndex < array.size()))
    {
      T o1 = array.get(firstIndex);
      T o2 = array.get(secondIndex);
      array.set(secondIndex, o1);
      array.set(firstIndex, o2);
    }
  }
  
  public final void addDistance(double distance)
  {
    totalDistance += distance;
  }
  
  public final void addPoi(PointOfInterest poi)
  {
    // The count is read through getInt and stored plus one, so each add raises its category by
    // exactly one.
    counts.put(poi.categoryDbId, Integer.valueOf(1 + counts.getInt(poi.categoryDbId).intValue()));
    pois.add(poi);
  }
  
  public final void optimizeRoute()
  {
    // An empty list is left untouched.
    if (pois.size() != 0)
    {
      // cluster the points: a point joins the nearest group within 500
      ArrayList<ArrayList<PointOfInterest>> groups = new ArrayList();
      for (PointOfInterest poi : pois)
      {
        int currentGroup = 0;
        int myGroup = -1;
        double minDistance = 500.0D;
        for (ArrayList<PointOfInterest> group : groups)
        {
          double currentDistance = minDistanceToPois(poi, group);
          // Because of <=, a tie goes to the later group; the first POI always opens a new group,
          // since there are no groups to compare yet.
          if (currentDistance <= minDistance)
          {
            minDistance = currentDistance;
            myGroup = currentGroup;
          }
          currentGroup += 1;
        }
        if (myGroup == -1)
        {
          ArrayList<PointOfInterest> newGroup = new ArrayList();
          newGroup.add(poi);
          groups.add(newGroup);
        }
        else
        {
          groups.get(myGroup).add(poi);
        }
      }
      // merge groups that lie within 500 of each other
      boolean modified = true;
      // Clustering depends on input order: a later point can lie within 500 of two groups that
      // were formed separately. This pass joins such groups until no pair lies within 500 of each
      // other.
      while (modified)
      {
        modified = false;
        for (ArrayList<PointOfInterest> group2 : groups)
        {
          for (ArrayList<PointOfInterest> mx : groups)
          {
            if ((group2 != mx) && (minDistanceBetween(group2, mx) <= 500.0D))
            {
              group2.addAll(mx);
              modified = true;
              // Removing from groups while both for-each loops are live would break their
              // iterators, so the scan exits at once and restarts from the first group.
              groups.remove(mx);
              break;
            }
          }
          if (modified) {
            break;
          }
        }
      }
      // order the groups
      ArrayList<ArrayList<PointOfInterest>> reordered = new ArrayList();
      // With at most four groups a greedy nearest-neighbour chain is used: first the group closest
      // to origin, then always the remaining group closest to the last one chosen.
      if (groups.size() <= 4)
      {
        double bestDistance = 1000000.0D;
        int best = -1;
        for (int j = 0; j < groups.size(); j++)
        {
          double currentDistance = minDistanceFromOrigin(origin, groups.get(j));
          if (currentDistance < bestDistance)
          {
            best = j;
            bestDistance = currentDistance;
          }
        }
        // If no distance falls below 1,000,000, for example when origin is null and every distance
        // is 1.0E8, the first group starts the chain.
        if (best == -1) {
          best = 0;
        }
        reordered.clear();
        reordered.add(groups.get(best));
        groups.remove(best);
        while (groups.size() > 0)
        {
          double nextDistance = 1000000.0D;
          int index = -1;
          for (int j = 0; j < groups.size(); j++)
          {
            double currentDistance = minDistanceBetween(reordered.get(reordered.size() - 1), groups.get(j));
            if (currentDistance < nextDistance)
            {
              nextDistance = currentDistance;
              index = j;
            }
          }
          // The same fallback applies: when no remaining group is closer than 1,000,000, the first
          // remaining group is appended.
          if (index == -1) {
            index = 0;
          }
          reordered.add(groups.get(index));
          groups.remove(index);
        }
        groups.clear();
      }
      else
      {
        // cheapest insertion, run twice
        reordered.clear();
        reordered.add(groups.get(0));
        groups.remove(0);
        for (ArrayList<PointOfInterest> group : groups)
        {
          int j = 0;
          double bestDistance = 1000000.0D;
          int index = -1;
          // Each slot from 0 to size is tried, so a group can go before the first placed group,
          // between two of them or after the last.
          while (j <= reordered.size())
          {
            double distanceDelta;
            if (j == 0)
            {
              // Inserting at the front replaces the origin-to-first leg with origin-to-group plus
              // group-to-first.
              distanceDelta = -minDistanceFromOrigin(origin, reordered.get(0)) + minDistanceFromOrigin(origin, group) + minDistanceBetween(group, reordered.get(0));
              if (distanceDelta < bestDistance)
              {
                bestDistance = distanceDelta;
                index = j;
              }
            }
            else if (j == reordered.size())
            {
              // Appending replaces the last-to-origin return leg with group-to-origin plus
              // group-to-last, which treats the route as a round trip.
              distanceDelta = -minDistanceFromOrigin(origin, reordered.get(reordered.size() - 1)) + minDistanceFromOrigin(origin, group) + minDistanceBetween(group, reordered.get(reordered.size() - 1));
              if (distanceDelta < bestDistance)
              {
                bestDistance = distanceDelta;
                index = j;
              }
            }
            else
            {
              // Inserting between j-1 and j replaces that leg with two legs through the group; for
              // example legs of 300 and 200 against an old 400 give a delta of 100.
              distanceDelta = -minDistanceBetween(reordered.get(j - 1), reordered.get(j)) + minDistanceBetween(reordered.get(j - 1), group) + minDistanceBetween(group, reordered.get(j));
              if (distanceDelta < bestDistance)
              {
                bestDistance = distanceDelta;
                index = j;
              }
            }
            j += 1;
          }
          if (index == -1) {
            index = 0;
          }
          reordered.add(index, group);
        }
        // The second pass starts over from the order the first pass produced, so groups inserted
        // early are placed again with all the other groups in view.
        groups.clear();
        groups.addAll(reordered);
        reordered.clear();
        reordered.add(groups.get(0));
        groups.remove(0);
        
        for (ArrayList<PointOfInterest> group : groups)
        {
          int j = 0;
          double bestDistance = 1000000.0D;
          int index = -1;
          while (j <= reordered.size())
          {
            double distanceDelta;
            if (j == 0)
            {
              distanceDelta = -minDistanceFromOrigin(origin, reordered.get(0)) + minDistanceFromOrigin(origin, group) + minDistanceBetween(group, reordered.get(0));
              if (distanceDelta < bestDistance)
              {
                bestDistance = distanceDelta;
                index = j;
              }
            }
            else if (j == reordered.size())
            {
              distanceDelta = -minDistanceFromOrigin(origin, reordered.get(reordered.size() - 1)) + minDistanceFromOrigin(origin, group) + minDistanceBetween(group, reordered.get(reordered.size() - 1));
              if (distanceDelta < bestDistance)
              {
                bestDistance = distanceDelta;
                index = j;
              }
            }
            else
            {
              distanceDelta = -minDistanceBetween(reordered.get(j - 1), reordered.get(j)) + minDistanceBetween(reordered.get(j - 1), group) + minDistanceBetween(group, reordered.get(j));
              if (distanceDelta < bestDistance)
              {
                bestDistance = distanceDelta;
                index = j;
              }
            }
            j += 1;
          }
          if (index == -1) {
            index = 0;
          }
          reordered.add(index, group);
        }
        groups.clear();
      }
      // pairwise swaps of groups while the round trip gets shorter
      boolean changed = true;
      if (reordered.size() > 2) {
        while (changed)
        {
          // Round-trip cost of the group order: origin to the first group, the gaps between
          // consecutive groups, and the last group back to origin.
          double originalDistance = minDistanceFromOrigin(origin, reordered.get(0)) + minDistanceFromOrigin(origin, reordered.get(reordered.size() - 1));
          for (int j = 0; j < reordered.size() - 1; j++) {
            originalDistance += minDistanceBetween(reordered.get(j), reordered.get(j + 1));
          }
          int bestFirst = -1;
          changed = false;
          int bestSecond = -1;
          // bestJ starts at 1, so the first group keeps its place; every pair of later positions
          // is tried.
          for (int bestJ = 1; bestJ < reordered.size() - 1; bestJ++)
          {
            for (int i = bestJ + 1; i < reordered.size(); i++)
            {
              swap(reordered, bestJ, i);
              double currentDistance = minDistanceFromOrigin(origin, reordered.get(0)) + minDistanceFromOrigin(origin, reordered.get(reordered.size() - 1));
              for (int k = 0; k < reordered.size() - 1; k++) {
                currentDistance += minDistanceBetween(reordered.get(k), reordered.get(k + 1));
              }
              if (currentDistance < originalDistance)
              {
                changed = true;
                originalDistance = currentDistance;
                bestSecond = i;
                bestFirst = bestJ;
              }
              // Each trial swap is undone right away, so only the best improving pair found in the
              // sweep is applied afterwards. The sweep repeats until no swap shortens the trip.
              swap(reordered, bestJ, i);
            }
          }
          if (changed) {
            swap(reordered, bestFirst, bestSecond);
          }
        }
      }
      // order the points inside each group
      for (int m = 0; m < reordered.size(); m++)
      {
        ArrayList<PointOfInterest> group2 = reordered.get(m);
        double bestDistance = 1000000.0D;
        int index = -1;
        int position = 0;
        for (PointOfInterest poi : group2)
        {
          double currentDistance;
          if (m == 0)
          {
            // The first group is entered from origin; the point nearest to it is moved to the
            // front.
            currentDistance = poi.distanceToLocation(origin);
            if (currentDistance < bestDistance)
            {
              bestDistance = currentDistance;
              index = position;
            }
          }
          else
          {
            // Groups are processed in route order, so the previous group's last point is already
            // final and serves as the entry point here.
            currentDistance = poi.distanceTo(reordered.get(m - 1).get(reordered.get(m - 1).size() - 1));
            if (currentDistance < bestDistance)
            {
              bestDistance = currentDistance;
              index = position;
            }
          }
          position += 1;
        }
        if (index != -1)
        {
          PointOfInterest poi = group2.get(index);
          group2.remove(index);
          group2.add(0, poi);
        }
        if (group2.size() > 2)
        {
          int indexToMove = -1;
          bestDistance = 1000000.0D;
          // In the last group the point farthest from origin is moved to the end, since
          // bestDistance starts at 0 and only grows. In other groups the point closest to the next
          // group is moved there, so the group exits toward it. The first point is never chosen.
          if (m == reordered.size() - 1) {
            bestDistance = 0.0D;
          }
          int j = 0;
          for (PointOfInterest poi : group2)
          {
            if (j != 0) {
              if (m == reordered.size() - 1)
              {
                double currentDistance = poi.distanceToLocation(origin);
                if (currentDistance > bestDistance)
                {
                  bestDistance = currentDistance;
                  indexToMove = j;
                }
              }
              else if (minDistanceToPois(poi, reordered.get(m + 1)) < bestDistance)
              {
                bestDistance = minDistanceToPois(poi, reordered.get(m + 1));
                indexToMove = j;
              }
            }
            j += 1;
          }
          if (indexToMove != -1)
          {
            PointOfInterest poi = group2.get(indexToMove);
            group2.remove(indexToMove);
            group2.add(poi);
          }
        }
        if (group2.size() > 3)
        {
          boolean hasChanged = true;
          while (hasChanged)
          {
            double originalDistance = 0.0D;
            for (int j = 0; j < group2.size() - 1; j++) {
              originalDistance += group2.get(j).distanceTo(group2.get(j + 1));
            }
            int indexToMove = -1;
            int bestJ = -1;
            hasChanged = false;
            // The bounds keep the first and last points fixed; only interior pairs are swapped,
            // using the same try, undo and apply-best scheme as for groups.
            for (int j = 1; j < group2.size() - 2; j++)
            {
              for (int i = j + 1; i < group2.size() - 1; i++)
              {
                if (i != j)
                {
                  double currentDistance = 0.0D;
                  swap(group2, j, i);
                  for (int k = 0; k < group2.size() - 1; k++) {
                    currentDistance += group2.get(k).distanceTo(group2.get(k + 1));
                  }
                  if (currentDistance < originalDistance)
                  {
                    hasChanged = true;
                    bestJ = i;
                    indexToMove = j;
                    originalDistance = currentDistance;
                  }
                  swap(group2, j, i);
                }
              }
            }
            if (hasChanged) {
              swap(group2, indexToMove, bestJ);
            }
          }
        }
        // move a point back next to a much closer earlier point
        changed = true;
        while (changed)
        {
          changed = false;
          int indexToMove = 0;
          int insertionIndex = 0;
          int groupSize = group2.size();
          // For each point i from index 2 on, every earlier point bestJ up to i-2 is examined. If
          // point i lies closer to it than half the leg from bestJ to bestJ+1, point i is moved in
          // front of the closest such point. Example: a 300 gap to point bestJ against an 800 leg
          // qualifies, since 300 < 400. The loop repeats until a pass moves nothing.
          for (int i = 2; i < groupSize; i++)
          {
            bestDistance = 1000000.0D;
            int bestJ = 0;
            while (bestJ <= i - 2)
            {
              // Index 0 is never a target, and the group at route position 1 is skipped entirely.
              if ((m != 1) && (bestJ != 0))
              {
                double currentDistance = group2.get(i).distanceTo(group2.get(bestJ));
                if ((currentDistance < group2.get(bestJ).distanceTo(group2.get(bestJ + 1)) / 2.0D) && (currentDistance < bestDistance))
                {
                  bestDistance = currentDistance;
                  indexToMove = bestJ;
                  insertionIndex = i;
                }
              }
              bestJ += 1;
            }
            if (bestDistance < 1000000.0D)
            {
              PointOfInterest poi = group2.get(insertionIndex);
              group2.remove(insertionIndex);
              group2.add(indexToMove, poi);
              changed = true;
            }
          }
        }
      }
      // Groups are flattened in route order back into pois, which from here on holds the optimised
      // sequence.
      pois.clear();
      Iterator<ArrayList<PointOfInterest>> groupIterator = reordered.iterator();
      while (groupIterator.hasNext())
      {
        for (PointOfInterest poi : groupIterator.next()) {
          pois.add(poi);
        }
      }
      reordered.clear();
      // swap neighbours while that shortens the route
      changed = true;
      while (changed)
      {
        changed = false;
        // The POI at index 0 is never swapped with its successor.
        for (int i = 1; i < pois.size() - 1; i++)
        {
          int indexToMove = i + 1;
          double distanceChange;
          if (i != 0) {
            // Swapping i and i+1 saves (d(i-1,i) - d(i-1,i+1)) + (d(i+1,i+2) - d(i,i+2)), or uses
            // origin in place of i+2 at the end. Example: 400 - 100 + 200 - 300 = 200 > 0, so the
            // pair is swapped and passes repeat until none helps.
            distanceChange = pois.get(i).distanceTo(pois.get(i - 1)) - pois.get(indexToMove).distanceTo(pois.get(i - 1)) + 0.0D;
          } else {
            distanceChange = pois.get(i).distanceToLocation(origin) - pois.get(indexToMove).distanceToLocation(origin) + 0.0D;
          }
          if (indexToMove != pois.size() - 1) {
            distanceChange = pois.get(indexToMove).distanceTo(pois.get(indexToMove + 1)) - pois.get(i).distanceTo(pois.get(indexToMove + 1)) + distanceChange;
          } else {
            distanceChange = pois.get(indexToMove).distanceToLocation(origin) - pois.get(i).distanceToLocation(origin) + distanceChange;
          }
          if (distanceChange > 0.0D)
          {
            swap(pois, indexToMove, i);
            changed = true;
          }
        }
      }
    }
  }
  
  /**
   * poi must be in the list, matched by equals; otherwise indexOf gives -1 and ArrayList.remove
   * throws.
   */
  public final void removePoi(PointOfInterest poi)
  {
    counts.put(poi.categoryDbId, Integer.valueOf(-1 + counts.getInt(poi.categoryDbId).intValue()));
    pois.remove(pois.indexOf(poi));
  }
  
  /**
   * Only rebuilds poisByCategory; pois itself is not reordered.
   */
  public final void refresh()
  {
    distributePois();
  }
  
  public final void distributePois()
  {
    poisByCategory.clear();
    // With a single period every POI goes into that period's list, in the current order.
    if (category != DayPeriod.ALL)
    {
      poisByCategory.put(category, new ArrayList());
      poisByCategory.get(category).addAll(pois);
    }
    else
    {
      DayPeriod[] categories = DayPeriod.values();
      int totalRating = 0;
      for (PointOfInterest poi : pois) {
        // The running total is cut to an int after each addition, so fractional ratings are partly
        // lost.
        totalRating = (int)(poi.rating + totalRating);
      }
      int h = 0;
      for (DayPeriod period : categories) {
        if (period.enabled) {
          h += 1;
        }
      }
      int totalPois = pois.size();
      ArrayList<Integer> points = new ArrayList();
      // Example: 7 POIs rated 2 each over 3 enabled periods give avgSizePerCategory ceil(7/3) = 3
      // and avgRating ceil(14/3) = 5, so the periods receive 3, 3 and 1 POIs.
      int avgSizePerCategory = (int)Math.ceil((double)totalPois / h);
      int avgRating = (int)Math.ceil((double)totalRating / h);
      int poiIndex = 0;
      for (DayPeriod category1 : categories)
      {
        if (category1.enabled)
        {
          if (!poisByCategory.containsKey(category1)) {
            poisByCategory.put(category1, new ArrayList());
          }
          int rating2 = 0;
          // poiIndex is shared across periods, so each period continues where the previous one
          // stopped and the POI order is kept.
          for (; poiIndex < totalPois; poiIndex++)
          {
            PointOfInterest poi = pois.get(poiIndex);
            // A dbId already placed is skipped, so a POI repeated in the list lands in at most one
            // period.
            if (!points.contains(poi.dbId))
            {
              // A period closes once it holds at least the average count, has some rating and the
              // next POI would reach the average rating, or once it reaches a non-negative maxPois
              // cap.
              if (((poisByCategory.get(category1).size() >= avgSizePerCategory) && (rating2 > 0) && (rating2 + poi.rating >= avgRating))
                  || ((category1.maxPois >= 0) && (poisByCategory.get(category1).size() >= category1.maxPois))) {
                break;
              }
              rating2 = (int)(rating2 + poi.rating);
              poisByCategory.get(category1).add(poi);
              points.add(Integer.valueOf(poi.dbId));
            }
          }
        }
      }
      points.clear();
    }
  }
}
