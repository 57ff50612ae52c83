package com.velbevik.osm.geo;

/**
 * A node of the metro route search: the station, the cost to reach it, the estimated total cost
 * through it, the line ({@code wayName}) and direction it is reached by, and the node it is
 * reached from.
 */
public class SearchNode {
    public Integer nodeId;
    public double cost;
    public double totalCost;
    public int wayName;
    public int direction;
    /**
     * Following parent links from a node walks its route back toward the start, in reverse order.
     */
    public SearchNode parent;

    public SearchNode(Integer nodeId, double cost, double totalCost, int wayName, int direction, SearchNode parent) {
        this.nodeId = nodeId;
        this.cost = cost;
        this.totalCost = totalCost;
        this.wayName = wayName;
        this.direction = direction;
        this.parent = parent;
    }
}
