/*
 * Starts the voyage screen from a bare Activity instead of the guide home, installing the guide
 * content by hand first. It then presses the upload button that opens the voyage loader. Once
 * settled, the latest dialog must carry the message that the authentication server could not be
 * reached.
 */
package com.velbevik.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voyage home without a voyage loads the voyages from the account server, which cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class VoyageTest {
    @Test
    public void loadingVoyagesReportsTheUnreachableServer() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GuideContent.install();
        Navigator.getInstance().startVoyage(from, true);
        GuideVoyageActivity voyage = Screens.next(from);
        voyage.findViewById(R.id.uploadGuideBtn).performClick();
        GuideLoadVoyageActivity load = Screens.next(voyage);
        Screens.settle();
        String text = Dialogs.latestText();
        assertTrue(text, text.contains(load.getString(R.string.The_connection_to_the_authentication_server_failed)));
    }
}
