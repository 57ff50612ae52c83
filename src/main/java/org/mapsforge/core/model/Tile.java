package org.mapsforge.core.model;

import java.io.Serializable;

/**
 * Fields are mutable; changing one while the object sits in a hash collection loses it.
 */
public final class Tile implements Serializable {
	// tile X
	public long a;
	// tile Y
	public long b;
	// zoom level
	public byte c;
	
	public Tile(long tileX, long tileY, byte zoomLevel) {
		this.a = tileX;
		this.b = tileY;
		this.c = zoomLevel;
	}
	
	public Tile() {
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Tile)) {
			return false;
		}
		Tile other = (Tile) obj;
		if (a != other.a) {
			return false;
		} else if (b != other.b) {
			return false;
		} else if (c != other.c) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 7;
		result = prime * result + (int) (a ^ (a >>> 32));
		result = prime * result + (int) (b ^ (b >>> 32));
		result = prime * result + c;
		return result;
	}

	@Override
	public final String toString() {
		return "tileX=" + a + ", tileY=" + b + ", zoomLevel=" + c;
	}

	// pixel X of the tile origin, 256 pixels per tile
	public final long a() {
		// Tile 3 starts at pixel 768; the result depends on tile size alone, not zoom.
		return a * 256L;
	}

	// pixel Y of the tile origin, 256 pixels per tile
	public final long b() {
		return b * 256L;
	}
}
