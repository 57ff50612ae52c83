/*
 * Opens the More panel from the guide home and checks its last-update line. It then opens Update
 * Content & Sync and checks the same date, a share count of "0" and a disabled share button. With
 * the active network cleared, pressing update must show the not-connected message and start no
 * activity.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import com.velbevik.Navigator;
import com.velbevik.view.publish.GuideUpdateSyncActivity;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Update Content & Sync shows the date of the guide content and nothing to share; offline an update asks for a connection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class UpdateSyncTest {
    @Test
    public void updateScreenShowsTheContentDateAndAsksForAConnection() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        assertTrue(Screens.text(more), Screens.text(more).contains("Last update: Jan 1, 2026"));

        Screens.tap(more, "Update Content & Sync");
        GuideUpdateSyncActivity sync = Screens.next(more);
        assertEquals("Last update: Jan 1, 2026", ((TextView) sync.findViewById(R.id.lastUpdateTV)).getText().toString());
        // Nothing to share goes with a share button that cannot be pressed.
        assertEquals("0", ((TextView) sync.findViewById(R.id.itemToBeShareTV)).getText().toString());
        assertFalse(sync.findViewById(R.id.shareBtn).isEnabled());

        // A null active network is how ConnectivityManager reports no connection; it is set after
        // the screen opened, so only the update press meets it.
        shadowOf((ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sync.findViewById(R.id.updateTB).performClick();
        Screens.settle();
        assertTrue(Dialogs.latestText().contains(sync.getString(R.string.You_are_not_connected_to_the_Internet)));
        // getNextStartedActivity gives null when nothing was started, so the press opened no
        // screen.
        assertEquals(null, shadowOf(sync).getNextStartedActivity());
    }
}
