package org.mapsforge.core.model;

import java.io.Serializable;

/**
 * Immutable x/y pair; compareTo orders by x, then y.
 */
public final class Point implements Serializable,Comparable {

	// x coordinate
	public final double a;
	// y coordinate
	public final double b;

	public final int compareTo(Object arg0) {
		// Non-Point arguments throw ClassCastException; NaN fails every comparison and falls through,
		// possibly to 0.
		Point other = (Point)arg0;
		if(this.a > other.a){
			return 1;
		} else if(this.a < other.a) {
			return -1;
		}else if (this.b > other.b) {
			return 1;
		}else if (this.b < other.b) {
			return -1;
		}
		
		return 0;
	}
	
	public Point(double x, double y) {
		this.a = x;
		this.b = y;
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
		if (Double.doubleToLongBits(a) != Double.doubleToLongBits(other.a)) {
			return false;
		} else if (Double.doubleToLongBits(b) != Double.doubleToLongBits(other.b)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;

		temp = Double.doubleToLongBits(a);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		temp = Double.doubleToLongBits(b);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		return result;
	}

	@Override
	public final String toString() {
		return "x=" + a + ", y=" + b;
	}
}
