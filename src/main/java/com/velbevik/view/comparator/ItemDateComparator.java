/*
 * Orders points of interest: nulls first, then reviewed items before unreviewed ones, then items
 * with no modification date, then by ascending date, with equal dates falling back to title order.
 */
package com.velbevik.view.comparator;

import com.velbevik.model.PointOfInterest;

import java.util.Comparator;

public final class ItemDateComparator implements Comparator {

	@Override
	public final int compare(Object entryA, Object entryB) {
		PointOfInterest a = (PointOfInterest) entryA;
		PointOfInterest b = (PointOfInterest) entryB;

		if (a == null && b == null) {
			return 0;
		}
		if (b == null && a != null) {
			return 1;
		}
		if (a == null && b != null) {
			return -1;
		}
		
		if (a.reviewed && !b.reviewed) {
			return -1;
		} else if (!a.reviewed && b.reviewed) {
			return 1;
		}

		if (a.lastModified == null && b.lastModified == null)
		{
			return 0;
		}
		else
		{
			if (a.lastModified == null) {
				return -1;
			}
			if (b.lastModified == null) {
				return 1;
			}
			
			// A later date returns 1, so older items come first; equal dates compare titles.
			return a.lastModified.after(b.lastModified) ? 1 : a.lastModified
					.before(b.lastModified) ? -1 : a.title.compareTo(b.title);
		}
	}

}
