/*
 * Stores a bounding box as north, south, west and east edges truncated to integer microdegrees,
 * and prints them as labelled integers.
 */
package org.pellatec.track;

public final class LatLngBoundsCalc {
	protected final int north;
	protected final int south;
	protected final int west;
	protected final int east;

	/**
	 * Arguments run north, east, south, west, unlike the field order.
	 */
	public LatLngBoundsCalc(double north, double east,
			double south, double west) {
		this.north = (int) (north * 1E6);
		this.south = (int) (south * 1E6);
		this.west = (int) (west * 1E6);
		this.east = (int) (east * 1E6);
	}

	@Override
	public final String toString() {
		return new StringBuffer("N:").append(north).append("; E:").append(east)
				.append("; S:").append(south).append("; W:").append(west).toString();
	}
}
