package org.mapsforge.core.model;

import java.io.Serializable;

import org.mapsforge.b.a.a_2;

public final class Tag implements Serializable {
	// hash code of the key, -1 when there is no key
	public final int a;
	// the value
	public final String b;

	public Tag(String key, String value) {
		// A null key is stored as -1, so a key whose hashCode is -1 counts as keyless.
		this(key != null ? key.hashCode() : -1, value);
	}

	private Tag(int keyHash, String value) {
		this.a = keyHash;
		// Registers value and key hash under this position; a null value throws here. Null key,
		// value "x": 31*31 + 120 = 1081.
		int position = a(keyHash, value);

		a_2.b().a.put(position, value.toCharArray());
		a_2.b().b_3.put(position, keyHash);

		this.b = value;
	}

	private static int a(int keyHash, String value) {
		keyHash = keyHash == -1 ? 0 : keyHash;
		final int prime = 31;
		int result = 1;
		result = prime * result + keyHash;
		result = prime * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	public static int a(String key, String value) {
		return a(key != null ? key.hashCode() : -1, value);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof Tag)) {
			return false;
		}
		Tag other = (Tag) obj;
		if (a == -1) {
			if (other.a != -1) {
				return false;
			}
		} else if (a != other.a) {
			return false;
		}
		if (b == null) {
			if (other.b != null) {
				return false;
			}
		} else if (!b.equals(other.b)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Same formula as the position, so hashCode equals the registry position.
		result = prime * result + (a == -1 ? 0 : a);
		result = prime * result + (b != null ? b.hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return "key=" + a + ", value=";
	}
}
