/*
 * An immutable pair of doubles usable as a key in both sorted and hashed collections. compareTo
 * orders ordinary values by x, then y, while equals and hashCode work on exact bit patterns so
 * that those two agree with each other.
 */
package org.mapsforge.core.model;

import java.io.Serializable;

/**
 * Immutable x/y pair; compareTo orders by x, then y.
 */
public final class Point implements Serializable,Comparable {

	// x coordinate
	public final double x;
	// y coordinate
	public final double y;

	public final int compareTo(Object arg0) {
		// Non-Point arguments throw ClassCastException; NaN fails every comparison and falls through,
		// possibly to 0.
		Point other = (Point)arg0;
		if(this.x > other.x){
			return 1;
		} else if(this.x < other.x) {
			return -1;
		}else if (this.y > other.y) {
			return 1;
		}else if (this.y < other.y) {
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * No validation: NaN and infinities are stored as given.
	 */
	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Point)) {
			return false;
		}
		Point other = (Point) obj;
		// Bit patterns are compared so equals agrees with hashCode; NaN equals NaN, 0.0 differs
		// from -0.0.
		if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x)) {
			return false;
		} else if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;

		temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		return result;
	}

	@Override
	public final String toString() {
		return "x=" + x + ", y=" + y;
	}
}
