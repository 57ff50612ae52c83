/*
 * A map point for a route stop whose equality and hash both rest on nodeId, so two nodes with the
 * same id match whatever their position or other fields.
 */
package com.velbevik.osm.geo;

import com.velbevik.model.PointOfInterest;

public final class RouteNode extends org.pellatec.track.GeoPoint {

	public String label;
	public float bearing;
	public int nodeId;
	public String name;
	public int category;
	public int iconIndex;
	/**
	 * Icone resId
	 */
	public int iconResId;
	/**
	 * Taille du texte cf label
	 */
	public int textSize = 14;
	public int sequence;
	/**
	 * distincte de nodeid. sert à récupérer l'identifiant du point touristique
	 */
	public int originalNodeId;
	public String address;
	public int priority;
	public boolean selected;
	public boolean visited;
	public int sortIndex;
	public int type;
	
	public RouteNode() {}
	
	public RouteNode(double latitude, double longitude) {
		super(latitude,longitude);
	}
	
	/**
	 * Fields are copied by this fixed mapping, not by name: scale becomes bearing, typeId becomes
	 * sequence, typeName becomes address, sequence becomes iconIndex and enabled becomes visited.
	 * originalNodeId starts equal to nodeId.
	 */
	public RouteNode(PointOfInterest itp) {
		nodeId = itp.dbId;
		originalNodeId = nodeId;
		name = itp.title;
		setLatitude(itp.latitude);
		setLongitude(itp.longitude);
		bearing = itp.scale;
		category = itp.subjectId;
		sequence = itp.typeId;
		address  = itp.typeName;
		priority = itp.priority;
		iconIndex = itp.sequence;
		visited = itp.enabled;
		selected = false;
	}
	
	@Override
	public final boolean equals(Object o) {
		return o != null && o instanceof RouteNode && nodeId == (((RouteNode) o)).nodeId;
	}

	@Override
	public final int hashCode() {
		return nodeId;
	}
}
