/*
 * Two Robolectric tests drive the app screen by screen, starting from the home activity and
 * reaching each next activity through Navigator calls, taps and Screens.next. The emulated
 * connection is changed on the current activity's ConnectivityManager shadow right before the
 * action that checks it. The offline case is set up after the sync screen opens, and the Wi-Fi
 * case after the saved items screen opens.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import com.velbevik.Navigator;
import com.velbevik.view.publish.GuideUpdateSyncActivity;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Update Content & Sync shows the date of the guide content and nothing to share; offline an update asks for a connection; a link queued off Wi-Fi is shared from its saved-items row as the same kind of link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class UpdateSyncTest {
    @Test
    public void updateScreenShowsTheContentDateAndAsksForAConnection() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        // The More panel must show the same date string that the sync screen is checked for below.
        assertTrue(Screens.text(more), Screens.text(more).contains("Last update: Jan 1, 2026"));

        Screens.tap(more, "Update Content & Sync");
        GuideUpdateSyncActivity sync = Screens.next(more);
        assertEquals("Last update: Jan 1, 2026", ((TextView) sync.findViewById(R.id.lastUpdateTV)).getText().toString());
        // With nothing queued, the count reads zero and the share button stays disabled.
        assertEquals("0", ((TextView) sync.findViewById(R.id.itemToBeShareTV)).getText().toString());
        assertFalse(sync.findViewById(R.id.shareBtn).isEnabled());

        // A null active network makes the update tap take its offline branch.
        shadowOf((ConnectivityManager) sync.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sync.findViewById(R.id.updateTB).performClick();
        Screens.settle();
        assertTrue(Dialogs.latestText().contains(sync.getString(R.string.You_are_not_connected_to_the_Internet)));
        // No started activity shows that the update stopped at the dialog instead of moving on.
        assertEquals(null, shadowOf(sync).getNextStartedActivity());
    }

    @Test
    public void aDashboardLinkQueuedOffWifiIsSharedAsTheDashboardLink() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startShareTrip(home);
        DialogShareTripLinkActivity link = Screens.next(home);
        // Tapping this share before any Wi-Fi network is registered puts the link in the queue
        // that the saved items screen lists.
        link.findViewById(R.id.shareByFacebookBtn).performClick();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Screens.tap(more, "Update Content & Sync");
        GuideUpdateSyncActivity sync = Screens.next(more);
        sync.findViewById(R.id.listSharedBtn).performClick();
        SavedItemsActivity saved = Screens.next(sync);
        Screens.settle();

        // Wi-Fi is registered only now, after the queued row is loaded, so the Share tap below can
        // go ahead.
        shadowOf((ConnectivityManager) saved.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Screens.tap(saved, "Share");
        // The request code ties the share back to the same kind of link that was queued.
        assertEquals(303, saved.pendingRequestCode);
    }
}
