/*
 * Orders SearchNode objects by ascending totalCost, so MetroRouter's priority queue polls the node
 * with the lowest estimated total first; equal totals compare as 0.
 */
package com.velbevik.itinerary;

import com.velbevik.osm.geo.SearchNode;

import java.util.Comparator;

final class CostComparator implements Comparator {

	final MetroRouter router;

	CostComparator(MetroRouter router) {
		this.router = router;
	}

	@Override
	public final int compare(Object first, Object second) {
		SearchNode firstNode = (SearchNode)first;
		SearchNode secondNode = (SearchNode)second;
		return firstNode.totalCost > secondNode.totalCost ? 1 : firstNode.totalCost < secondNode.totalCost ? -1 : 0;
	}

}
