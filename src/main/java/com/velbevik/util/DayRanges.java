/*
 * Result holder for HtmlUtils.buildDayRanges: runs of consecutive open days and isolated open
 * days.
 */
package com.velbevik.util;

import java.util.ArrayList;

final  class DayRanges{
	final ArrayList<int[]> ranges = new ArrayList<int[]>();
    final ArrayList<Integer> singleDays = new ArrayList<Integer>();

    public DayRanges() {}
}
