/*
 * A tile address made of X, Y and a zoom byte. Equality and hashing cover all three fields. The
 * tile indexes convert to the pixel position of the tile's origin at a fixed 256-pixel tile size.
 */
package org.mapsforge.core.model;

import java.io.Serializable;

/**
 * Fields are mutable; changing one while the object sits in a hash collection loses it.
 */
public final class Tile implements Serializable {
	// tile X
	public long tileX;
	// tile Y
	public long tileY;
	// zoom level
	public byte zoomLevel;
	
	public Tile(long tileX, long tileY, byte zoomLevel) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoomLevel = zoomLevel;
	}
	
	/**
	 * Leaves tileX, tileY and zoomLevel at 0; callers may then fill the public fields directly.
	 */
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
		if (tileX != other.tileX) {
			return false;
		} else if (tileY != other.tileY) {
			return false;
		} else if (zoomLevel != other.zoomLevel) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		// Seeds with 7 rather than 1 and folds each long's high and low halves by XOR before the
		// 31-multiplier combine; zoomLevel is added as its signed byte value.
		int result = 7;
		result = prime * result + (int) (tileX ^ (tileX >>> 32));
		result = prime * result + (int) (tileY ^ (tileY >>> 32));
		result = prime * result + zoomLevel;
		return result;
	}

	@Override
	public final String toString() {
		return "tileX=" + tileX + ", tileY=" + tileY + ", zoomLevel=" + zoomLevel;
	}

	// pixel X of the tile origin, 256 pixels per tile
	public final long getPixelX() {
		// Tile 3 starts at pixel 768; the result depends on tile size alone, not zoom.
		return tileX * 256L;
	}

	// pixel Y of the tile origin, 256 pixels per tile
	public final long getPixelY() {
		return tileY * 256L;
	}
}
