/*
 * Installs the guide content, opens the journal through the guide's trip dao and saves notes and
 * pictures on two days. It then checks the listed dates, the per-day counts and entries and the
 * lookup by place. It also checks that saving an entry loaded by id edits it in place.
 */
package com.velbevik.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.velbevik.GuideContent;
import com.velbevik.model.PoiItem;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Journal entries and the days they fall on, in the journal database the helper creates. */
@RunWith(RobolectricTestRunner.class)
public class JournalDaoTest {

    /**
     * clear() zeroes every field, so the time is exact to the hour in the default time zone, and
     * hour 0 equals the day starts that getEntryDates is expected to return.
     */
    private static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.MAY, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * All entries share one longitude; only the type, text, time and latitude vary.
     */
    private static PoiItem entry(int type, String text, long time, double latitude) {
        PoiItem entry = new PoiItem(type);
        entry.title = text;
        entry.setTime(time);
        entry.latitude = latitude;
        entry.longitude = -30.1950;
        return entry;
    }

    @Test
    public void notesAndPicturesCountOnTheDayTheyWereWritten() {
        Context context = GuideContent.install();
        TripDao guide = new TripDao(context);
        JournalDao journal = new JournalDao(context, guide);
        assertTrue(journal.getEntryDates().isEmpty());

        PoiItem placeNote = entry(2, "Windy but lovely", at(3, 10), 44.4980);
        placeNote.typeId = 1003;
        placeNote.city = "Gull Hill Park";
        assertTrue(journal.saveEntryFromModel(placeNote, null, guide));
        PoiItem picture = entry(1, "", at(3, 11), 44.4980);
        picture.selected = true;
        assertTrue(journal.saveEntryFromModel(picture, null, guide));
        assertTrue(journal.saveEntryFromModel(entry(1, "", at(3, 12), 44.4980), null, guide));
        // Latitude -500 is outside -90..90; the test expects this day in the date list but no
        // entries for it when the day is read back.
        assertTrue(journal.saveEntryFromModel(entry(2, "Somewhere", at(5, 9), -500), null, guide));

        assertEquals(Arrays.asList(new Date(at(3, 0)), new Date(at(5, 0))), journal.getEntryDates());
        // Asked at 18:00 on day 3, after the note and two pictures were saved that morning.
        assertArrayEquals(new int[] {1, 1, 1}, journal.getDayCounts(at(3, 18)));
        List<PoiItem> third = journal.getEntriesOfDay(at(3, 0));
        // Only two of the three day-3 entries come back, and the note is the second.
        assertEquals(2, third.size());
        assertEquals("Windy but lovely", third.get(1).title);
        assertTrue(journal.getEntriesOfDay(at(5, 0)).isEmpty());
        assertEquals("Windy but lovely", journal.getNoteByPlace(1003).title);
        assertEquals("My Trip Journal - Lindenport", journal.getMainJournalName());

        int id = third.get(1).id;
        PoiItem edited = journal.getEntry(id);
        edited.title = "Calmer now";
        // The loaded entry keeps its id, so this save updates its row: the day still holds two
        // entries.
        assertTrue(journal.saveEntryFromModel(edited, null, guide));
        assertEquals("Calmer now", journal.getEntry(id).title);
        assertEquals(2, journal.getEntriesOfDay(at(3, 0)).size());
    }
}
