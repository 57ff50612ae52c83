/*
 * Orders map descriptors for display. Selected maps come first, then available before unavailable,
 * with a default map placed after available maps and before unavailable ones. Last come localized
 * names compared without accents.
 */
package com.velbevik.view.comparator;

import java.text.Normalizer;
import java.util.Comparator;

import com.velbevik.model.MapDescriptor;

public final class NameComparator implements Comparator {
	@Override
	public final int compare(Object entryA, Object entryB) {
		MapDescriptor a = (MapDescriptor) entryA;
		MapDescriptor b = (MapDescriptor) entryB;
		
		if (a.isSelected) {
			return -1;
		} else if (b.isSelected) {
			return 1;
		}
		
		if (a.isDefault) {
			return b.available ? 1 : -1;
		} else if (b.isDefault) {
			return !a.available ? 1 : -1;
		}
		
		if (a.available && !b.available) {
			return -1;
		}
		if (b.available && !a.available) {
			return 1;
		}
		
		if (b.localizedName == null && a.localizedName == null) {
			return 0;
		}
		if (b.localizedName == null) {
			return 1;
		}
		if (a.localizedName == null) {
			return -1;
		}
		
		// NFD splits accented letters into a base letter and combining marks, and removing
		// non-ASCII characters drops the marks, so "Zürich" compares as "Zurich".
		String nameA =
                Normalizer.normalize(a.localizedName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
		String nameB = Normalizer.normalize(b.localizedName, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
		return nameA.compareTo(nameB);
	}
}
