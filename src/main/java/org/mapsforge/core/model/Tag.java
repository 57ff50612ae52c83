/*
 * A key/value pair that keeps only the key's hashCode, never the key string, plus the value. Each
 * construction also records the value's characters and the key hash in the shared TagCache, under
 * a position derived from both. The public position method lets other code compute that same slot
 * from a key and a value without building a Tag, so constructing a Tag always has this registry
 * side effect.
 */
package org.mapsforge.core.model;

import java.io.Serializable;

public final class Tag implements Serializable {
	// hash code of the key, -1 when there is no key
	public final int keyHash;
	// the value
	public final String value;

	public Tag(String key, String value) {
		// A null key is stored as -1, so a key whose hashCode is -1 counts as keyless.
		this(key != null ? key.hashCode() : -1, value);
	}

	private Tag(int keyHash, String value) {
		this.keyHash = keyHash;
		// Registers value and key hash under this position; a null value throws here. Null key,
		// value "x": 31*31 + 120 = 1081.
		int position = position(keyHash, value);

		TagCache.getInstance().values.put(position, value.toCharArray());
		TagCache.getInstance().keyHashes.put(position, keyHash);

		this.value = value;
	}

	/**
	 * A -1 key hash is mapped to 0 before combining, so a null key and a key whose hashCode is 0
	 * give the same position.
	 */
	private static int position(int keyHash, String value) {
		keyHash = keyHash == -1 ? 0 : keyHash;
		final int prime = 31;
		int result = 1;
		result = prime * result + keyHash;
		result = prime * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	public static int position(String key, String value) {
		return position(key != null ? key.hashCode() : -1, value);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Tag)) {
			return false;
		}
		Tag other = (Tag) obj;
		// Equality compares key hashes, not keys, so two different key strings with equal hashCode
		// values give equal Tags when their values also match.
		if (keyHash == -1) {
			if (other.keyHash != -1) {
				return false;
			}
		} else if (keyHash != other.keyHash) {
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Same formula as the position, so hashCode equals the registry position.
		result = prime * result + (keyHash == -1 ? 0 : keyHash);
		result = prime * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return "key=" + keyHash + ", value=";
	}
}
