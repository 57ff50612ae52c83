package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J17: a note written in the trip journal starts a journal on its home. */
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
}
