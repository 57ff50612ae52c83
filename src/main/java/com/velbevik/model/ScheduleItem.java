package com.velbevik.model;

import com.velbevik.types.OpeningType;

import java.util.Date;

/**
 * One opening-hours row of a place (ZOPERATIONHOURS).
 * <p>
 * The weekday flags (1 = the row applies on that day) are, Monday to Sunday: {@code hours},
 * {@code minutes}, {@code seconds}, {@code extraA}, {@code extraB}, {@code infantCount},
 * {@code roomCount}. The opening time is {@code endIndex}:{@code priority} and the closing time
 * {@code startIndex}:{@code rank} (hour and minute, -1 when open-ended). {@code status} is 1 for
 * an "open" row and 0 for a "close" row. {@code arrivalDate} is the single date of an ON_DATE row,
 * {@code departureDate}..{@code closingDate} the range of a FOR_PERIOD row. Rows order by their
 * range type (yearly, period, date), rows without a type first.
 */
public class ScheduleItem implements Comparable<ScheduleItem> {
    public int id;
    public int attractionId;

    public int hours;
    public int minutes;
    public int seconds;
    public int extraA;
    public int extraB;
    public int infantCount;
    public int roomCount;

    public int endIndex;
    public int priority;
    public int startIndex;
    public int rank;

    public int status;
    public OpeningType details;

    public Date arrivalDate;
    public Date departureDate;
    public Date closingDate;

    public ScheduleItem() {
    }

    /** True for an "open" row. */
    public boolean isConfirmed() {
        // Any status other than 1 counts as not open.
        return status == 1;
    }

    /** Number of weekdays the row applies on (7: every day). */
    public int getTotal() {
        int total = 0;
        // Only the value 1 counts; with Monday to Friday set to 1, the total is 5.
        for (int flag : new int[] { hours, minutes, seconds, extraA, extraB, infantCount, roomCount }) {
            if (flag == 1) {
                total++;
            }
        }
        return total;
    }

    @Override
    public int compareTo(ScheduleItem other) {
        // A row without a type ranks as -1, so it sorts before any type with a larger value.
        int a = details == null ? -1 : details.value;
        int b = other.details == null ? -1 : other.details.value;
        // Rows of the same type compare as equal, so a stable sort keeps their order.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
