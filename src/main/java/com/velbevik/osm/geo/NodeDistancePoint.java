/*
 * A geographic point that also records a distance and the identifiers of the start and end nodes
 * it relates to, with a text form listing those three values.
 */
package com.velbevik.osm.geo;

public final class NodeDistancePoint extends org.pellatec.track.GeoPoint {

	public double distanceToNode;
	public int relatedStartNodeId;
	public int relatedEndNodeId;
	
	public NodeDistancePoint(double latitude, double longitude, double distanceToNode, int relatedStartNodeId, int relatedEndNodeId) {
		super(latitude,longitude);
		this.distanceToNode = distanceToNode;
		this.relatedStartNodeId = relatedStartNodeId;
		this.relatedEndNodeId = relatedEndNodeId;
	}
	@Override
	public final String toString() {
		return "distanceToNode : " + distanceToNode + " relatedStartNodeId : " + relatedStartNodeId + " relatedEndNodeId: " +relatedEndNodeId;
	}
}
