package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J17: a note written in the trip journal, or a check-in at a place, starts a journal on its home. */
@RunWith(RobolectricTestRunner.class)
public class TripJournalTest {
    @Test
    public void writtenNoteAppearsOnTheJournalHome() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startTripJournal(home, home.getTripDao());
        GuideTripJournalMainActivity journal = Screens.next(home);
        assertEquals(View.VISIBLE, journal.findViewById(R.id.noJournalEntryLL).getVisibility());

        journal.findViewById(R.id.writeANoteBtn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(journal).peekNextStartedActivityForResult();
        assertEquals(249, asked.requestCode);
        GuideTripJournalEditNoteOnlyActivity note = Screens.next(journal);
        ((TextView) note.findViewById(R.id.noteET)).setText("Fish soup by the quay");
        note.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());

        shadowOf(journal).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        Screens.settle();
        assertEquals(View.VISIBLE, journal.findViewById(R.id.journalEntryLL).getVisibility());
        assertEquals(1, ((android.widget.ListView) journal.findViewById(R.id.tripJournalLV)).getAdapter().getCount());
    }

    @Test
    public void checkInCountsThePlaceAndDatesTheJournal() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startTripJournal(home, home.getTripDao());
        GuideTripJournalMainActivity journal = Screens.next(home);
        journal.findViewById(R.id.checkInBtn).performClick();
        Screens.settle();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Shopping");
        GuideBrowserCheckInListActivity places = Screens.next(journal);
        Screens.tap(places, "Ropewalk Market");
        ShadowActivity.IntentForResult asked = shadowOf(places).peekNextStartedActivityForResult();
        GuideTripJournalEditNoteActivityNEW note = Screens.next(places);
        assertTrue(Screens.text(note).startsWith("Ropewalk Market\n"));
        ((TextView) note.findViewById(R.id.noteET)).setText("Rope and sailcloth");
        note.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        shadowOf(places).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        Screens.settle();

        Navigator.getInstance().startTripJournal(home, home.getTripDao());
        ListView list = (ListView) ((Activity) Screens.next(home)).findViewById(R.id.tripJournalLV);
        String row = AppRunner.text(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("1 place(s)\n1 note(s)\n"));
        String today = new SimpleDateFormat(journal.getString(R.string.MMM_d_yyyy)).format(new Date());
        assertTrue(row, row.contains(today.toUpperCase(Locale.getDefault())));
    }
}
