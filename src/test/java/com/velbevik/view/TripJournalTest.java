/*
 * Exercises the trip journal through its screens: notes read on day pages, a deletion, check-ins
 * at guide places, a gallery picture and the per-day map. The helpers writeNote and checkIn each
 * open an editor, fill it and save it. They then hand the editor's result back by hand to the
 * screen that asked for it, because Robolectric does not route results between activities.
 * pickTime works the date and time dialogs, and dayPage and dayList read the list fragment of the
 * ViewPager's current page. Two tests switch the default time zone to Europe/Oslo and restore it
 * in finally so other tests keep theirs.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A note written in the trip journal, or a check-in at a place, starts a journal on its home. */
@RunWith(RobolectricTestRunner.class)
public class TripJournalTest {
    @Test
    public void writtenNotesAreReadOnTheirDayPages() throws Exception {
        GuideActivity home = Screens.home();
        Screens.tap(home, "My Trip Journal");
        GuideTripJournalMainActivity journal = Screens.next(home);
        // A fresh journal home shows its empty-state layout before any note exists.
        assertEquals(View.VISIBLE, journal.findViewById(R.id.noJournalEntryLL).getVisibility());
        // Day 0 skips the pickers, so this note keeps the editor's preset date; the next one is
        // picked for 3 May at 12:00.
        writeNote(journal, "Fish soup by the quay", 0, 0, 0);
        writeNote(journal, "Tapas on the square", 3, 12, 0);
        assertEquals(View.VISIBLE, journal.findViewById(R.id.journalEntryLL).getVisibility());
        ListView journals = (ListView) journal.findViewById(R.id.tripJournalLV);
        // Both notes share one journal: the home lists journals, not notes.
        assertEquals(1, journals.getAdapter().getCount());

        // performItemClick needs a row view, so one is built from the adapter with no view to
        // reuse.
        journals.performItemClick(journals.getAdapter().getView(0, null, journals), 0, journals.getItemIdAtPosition(0));
        GuideTripJournalActivity days = Screens.next(journal);
        assertFalse(days.isFinishing());
        assertEquals("Tapas on the square", dayPage(days));
        Screens.tap(days, "\u203A");
        assertEquals("Fish soup by the quay", dayPage(days));

        // A long press shows the note's Delete; the journal keeps its other note and opens again.
        ListView list = dayList(days);
        // The long-press listener is called directly with a null view, so it must not need the
        // pressed row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
        // The delete button is clicked on a freshly built row view; performClick runs its listener
        // whether or not the button is visible.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBtn).performClick();
        days = Screens.next(days);
        assertEquals("Tapas on the square", dayPage(days));
        // One page is left, so the deleted note's day has no page of its own any more.
        assertEquals(1, ((ViewPager) days.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** In Oslo, notes picked for 2 May 23:40 and 23:59 (with the seconds of now) are both on 2 May's page. */
    @Test
    public void lateNotesAreOnTheirOwnDayInOslo() throws Exception {
        // The zone is saved first so finally can restore it even when an assertion fails;
        // setDefault changes it for the whole JVM.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        try {
            GuideActivity home = Screens.home();
            Screens.tap(home, "My Trip Journal");
            GuideTripJournalMainActivity journal = Screens.next(home);
            // In May Oslo is on UTC+2, so 23:40 and 23:59 local are 21:40 and 21:59 UTC, the same
            // day in UTC too.
            writeNote(journal, "Midnight sun", 2, 23, 40);
            writeNote(journal, "Last ferry", 2, 23, 59);
            ListView journals = (ListView) journal.findViewById(R.id.tripJournalLV);
            journals.performItemClick(journals.getAdapter().getView(0, null, journals), 0, journals.getItemIdAtPosition(0));
            GuideTripJournalActivity days = Screens.next(journal);
            // A single page means both notes were put on one day.
            assertEquals(1, ((ViewPager) days.findViewById(R.id.viewpager)).getAdapter().getCount());
            assertTrue(Screens.text(days), Screens.text(days).contains("May 2, 2026"));
            // dayPage joins note texts with no separator and in list order, so this also fixes the
            // order: the 23:40 note first.
            assertEquals("Midnight sunLast ferry", dayPage(days));
            // Opened again, the first note shows its own day and time.
            ListView list = dayList(days);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
            GuideTripJournalEditNoteOnlyActivity note = Screens.next(days);
            // The day shows as two digits and the hour in a 12-hour form with no AM/PM here, so
            // 23:40 reads "11:40".
            assertEquals("02 11:40", ((TextView) note.findViewById(R.id.dayTV)).getText() + " " + ((TextView) note.findViewById(R.id.hourTV)).getText());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Writes a note from the journal home ("Write a note"), on the given day and time of May when a day is given, and hands its result back. */
    private static void writeNote(GuideTripJournalMainActivity journal, String text, int day, int hour, int minute) throws Exception {
        // peek reads the started activity without taking it off Robolectric's queue of started
        // activities.
        journal.findViewById(R.id.writeANoteBtn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(journal).peekNextStartedActivityForResult();
        // 249 is the request code the journal home uses for a written note, and the result below
        // is delivered under the intent recorded here.
        assertEquals(249, asked.requestCode);
        GuideTripJournalEditNoteOnlyActivity note = Screens.next(journal);
        ((EditText) note.findViewById(R.id.noteET)).setText(text);
        // A day of 0 or less keeps the editor's preset date and time.
        if (day > 0) {
            pickTime(note, Calendar.MAY, day, hour, minute);
        }
        note.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        // Saving must end the editor with RESULT_OK, and its result intent is what the journal
        // home gets back.
        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        // Robolectric does not pass one activity's result to another, so it is delivered to the
        // journal home by hand, under the original request.
        shadowOf(journal).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        // Lets the home handle the result before the next step uses it.
        Screens.settle();
    }

    /** Picks the day (of 2026) and time of a note in its editor's date and time pickers. */
    private static void pickTime(Activity note, int month, int day, int hour, int minute) {
        // Each dialog is opened by its row's click and read back as the latest dialog, so it must
        // be the one just shown.
        note.findViewById(R.id.changeDateLL).performClick();
        Screens.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, as the Calendar constants do; the year is fixed
        // here.
        picker.updateDate(2026, month, day);
        // The dialog passes the date to its listener only when its positive button is pressed, so
        // updateDate alone would not reach the editor.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        note.findViewById(R.id.changeTimeLL).performClick();
        Screens.settle();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(hour, minute);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    /** The notes of the day page the journal shows. */
    private static String dayPage(GuideTripJournalActivity days) {
        // Rows are built from the adapter rather than read from laid-out children, so every note
        // of the page counts, even off screen.
        ListView list = dayList(days);
        StringBuilder notes = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            notes.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.noteTV)).getText());
        }
        return notes.toString();
    }

    private static ListView dayList(GuideTripJournalActivity days) {
        // For a fragment pager adapter, instantiateItem on the current position gives back the
        // fragment already made for it, so the ListView read is the shown day's.
        ViewPager pager = (ViewPager) days.findViewById(R.id.viewpager);
        return ((ListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getListView();
    }

    @Test
    public void checkInCountsThePlaceAndDatesTheJournal() throws Exception {
        GuideActivity home = Screens.home();
        // Day -1 keeps the check-in at the current time, so it belongs to today's journal.
        checkIn(home, "Shopping", "Ropewalk Market", -1, 0, 0);

        // The journal home is opened anew after checkIn, so its row reflects the saved check-in.
        Navigator.getInstance().startTripJournal(home, home.getTripDao());
        String row = todaysJournalRow(Screens.next(home));
        // The single check-in gives both counts: one place, and one note holding the text checkIn
        // typed.
        assertTrue(row, row.contains("1 place(s)\n1 note(s)\n"));
    }

    /** A JPEG picked in the gallery ("Import picture") comes back as a content URI; today's journal counts its one picture. */
    @Test
    public void galleryPictureIsCountedOnTodaysJournal() throws Exception {
        GuideActivity home = Screens.home();
        Screens.tap(home, "My Trip Journal");
        GuideTripJournalMainActivity journal = Screens.next(home);
        // This URI names nothing real; the content resolver shadow answers it with the JPEG built
        // below.
        Uri photo = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A new BufferedImage is all black; ImageIO turns it into real 320×240 JPEG bytes for the
        // journal to decode.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The supplier makes a new stream on each open, so the journal may read the picture more
        // than once.
        shadowOf(journal.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));

        Screens.tap(journal, "Import picture");
        // get, unlike peek, takes the start off the queue; only the request is needed, since no
        // gallery ever opens.
        ShadowActivity.IntentForResult asked = shadowOf(journal).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The gallery's answer is a result intent whose data is the content URI.
        shadowOf(journal).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The journal saves the picture behind its waiting dialog; the user waits for it to go.
        Screens.settle();
        // Up to 20 more rounds while the fragment tagged "loading" is still there; the loop ends
        // once it is gone and does not fail if it stays.
        for (int i = 0; i < 20 && journal.getSupportFragmentManager().findFragmentByTag("loading") != null; i++) {
            Screens.settle();
        }
        String row = todaysJournalRow(journal);
        assertTrue(row, row.contains("1 picture(s)\n"));
    }

    /** The journal home's first row, checked to be dated today. */
    private static String todaysJournalRow(GuideTripJournalMainActivity journal) {
        ListView list = (ListView) journal.findViewById(R.id.tripJournalLV);
        assertTrue("no journal", list.getAdapter().getCount() > 0);
        String row = AppRunner.text(list.getAdapter().getView(0, null, list));
        // Today is formatted with the app's MMM_d_yyyy pattern in the default locale and zone,
        // then upper-cased to match the row.
        String today = new SimpleDateFormat(journal.getString(R.string.MMM_d_yyyy)).format(new Date());
        assertTrue(row, row.contains(today.toUpperCase(Locale.getDefault())));
        return row;
    }

    /** In Oslo, check-ins on 2 Nov 22:10 and 23:40 and 3 Nov 09:00: each day's map counts and marks the places of its page. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp-xhdpi")
    public void journalMapCountsTheCheckInsOfEachDayPageInOslo() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        try {
            GuideActivity home = Screens.home();
            // In November Oslo is on UTC+1, so 23:40 local is 22:40 UTC, still the 2nd; the
            // check-ins must split into a page of two places and a page of one.
            checkIn(home, "Sights", "Gull Hill Park", 2, 22, 10);
            checkIn(home, "Sights", "Clocktower Square", 2, 23, 40);
            checkIn(home, "Shopping", "Ropewalk Market", 3, 9, 0);
            Navigator.getInstance().startTripJournal(home, home.getTripDao());
            GuideTripJournalMainActivity journal = Screens.next(home);
            ListView journals = (ListView) journal.findViewById(R.id.tripJournalLV);
            journals.performItemClick(journals.getAdapter().getView(0, null, journals), 0, journals.getItemIdAtPosition(0));
            GuideTripJournalActivity days = Screens.next(journal);
            // The first page holds both 2 November check-ins in check-in order; its map then
            // counts 2 places with 2 markers.
            assertEquals("Seen Gull Hill ParkSeen Clocktower Square", dayPage(days));
            Screens.tap(days, "Map");
            assertEquals("2", ((TextView) days.findViewById(R.id.numberOfPlaceTV)).getText().toString());
            assertEquals(2, markers(days));
            Screens.tap(days, "\u203A");
            assertEquals("1", ((TextView) days.findViewById(R.id.numberOfPlaceTV)).getText().toString());
            assertEquals(1, markers(days));
            Screens.tap(days, "Map");
            assertEquals("Seen Ropewalk Market", dayPage(days));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The markers on the journal's offline map. */
    private static int markers(GuideTripJournalActivity days) {
        // The mapsforge MapView is taken as the first child of mapContentView, and
        // Screens.mapItems gives what is placed on it.
        return Screens.mapItems((MapView) ((ViewGroup) days.findViewById(R.id.mapContentView)).getChildAt(0)).size();
    }

    /** Opens the journal home and checks in there at a place of a section, on the given day and time of November when a day is given. */
    private static void checkIn(GuideActivity home, String section, String place, int day, int hour, int minute) throws Exception {
        // Each call opens a new journal home, so check-ins can follow one another from the guide
        // home.
        Navigator.getInstance().startTripJournal(home, home.getTripDao());
        GuideTripJournalMainActivity journal = Screens.next(home);
        // Check-in first shows a dialog of sections, and the section is tapped inside that
        // dialog's window.
        journal.findViewById(R.id.checkInBtn).performClick();
        Screens.settle();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), section);
        GuideBrowserCheckInListActivity places = Screens.next(journal);
        Screens.tap(places, place);
        // Tapping a place starts the note editor for a result from the place list; peek keeps that
        // request so the result can go back to the list.
        ShadowActivity.IntentForResult asked = shadowOf(places).peekNextStartedActivityForResult();
        GuideTripJournalEditNoteActivityNEW note = Screens.next(places);
        // The editor's text starts with the place name on its own line, showing it opened for that
        // place.
        assertTrue(Screens.text(note).startsWith(place + "\n"));
        ((TextView) note.findViewById(R.id.noteET)).setText("Seen " + place);
        if (day > 0) {
            pickTime(note, Calendar.NOVEMBER, day, hour, minute);
        }
        note.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        // The editor's result goes to the place list, which asked for it, not to the journal home.
        shadowOf(places).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        Screens.settle();
    }
}
