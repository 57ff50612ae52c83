/*
 * Orders schedule items by rank: null items first, then items with null details, then ascending
 * details.value, with equal values tied.
 */
package com.velbevik.view.comparator;

import com.velbevik.model.ScheduleItem;

import java.util.Comparator;

public final class ItemRankComparator implements Comparator {

	@Override
	public final int compare(Object entryA, Object entryB) {
		ScheduleItem a = (ScheduleItem) entryA;
		ScheduleItem b = (ScheduleItem) entryB;

		if (a == null && b == null)
		{
			return 0;
		}
		
		if (b == null && a != null) {
			return 1;
		}
		if (a == null && b != null) {
			return -1;
		}

		// Example: values 3 and 7 give -1, so the item with 3 comes first; two null details count
		// as equal.
		if (a.details == null && b.details == null) {
			return 0;
		} else if (b.details == null && a.details != null)
			return 1;
		else if (a.details == null && b.details != null)
			return -1;
		else if (a.details.value > b.details.value)
			return +1;
		else if (a.details.value < b.details.value)
			return -1;
		else return 0;
	}

}
