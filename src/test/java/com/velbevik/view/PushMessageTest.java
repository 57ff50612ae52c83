/*
 * Checks how the push receiver handles one incoming message in two app states. With no screen
 * created, it must post exactly one system notification, and tapping that notification reopens the
 * splash screen with a given mode extra. Once the guide home is open, the same kind of push
 * appears as a dialog on that screen instead, and no notification is posted. Both tests build the
 * broadcast with push and hand it straight to onReceive. They call Screens.settle before
 * asserting, because the receiver's work can be posted rather than done inline.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.velbevik.Navigator;
import com.velbevik.services.MtParseBroadcastReceiver;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notification when no screen is open, and a dialog on the open screen otherwise. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Builds the broadcast the receiver reads: the push action plus one string extra holding a
     * JSON object with alert, title and url keys. An empty url gives a message with no link to
     * open.
     */
    private static Intent push(String alert, String url) throws Exception {
        return new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
                new JSONObject().put("alert", alert).put("title", "Lindenport").put("url", url).toString());
    }

    @Test
    public void pushWithoutAnOpenScreenIsNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new MtParseBroadcastReceiver().onReceive(app, push("Lantern festival tonight", ""));
        // Runs the queued work first; otherwise the notification manager can still be empty when
        // it is read.
        Screens.settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Lantern festival tonight", shadowOf(shown.get(0)).getContentText().toString());
        // Unwraps the notification's pending intent to the intent it would fire, so the test can
        // check which screen a tap opens and with which extras.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(GuideContainerSplashScreenActivity.class.getName(), open.getComponent().getClassName());
        // The default of -1 makes a missing mode extra fail the check instead of matching by
        // chance.
        assertEquals(12312435, open.getIntExtra("mode", -1));
    }

    @Test
    public void pushOnAnOpenScreenShowsItsMessage() throws Exception {
        GuideActivity home = Screens.home();
        new MtParseBroadcastReceiver().onReceive(home.getApplication(), push("Lantern festival tonight", "https://lindenport.example/lanterns"));
        Screens.settle();
        // The dialog text is also the failure message, so a mismatch prints what the dialog
        // actually showed.
        assertTrue(Dialogs.latestText(), Dialogs.latestText().contains("Lantern festival tonight"));
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // The dialog's Open button must start a view of the push's url, which proves the url key
        // of the payload reaches the dialog.
        Dialogs.tap("Open");
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals("https://lindenport.example/lanterns", browser.getDataString());
    }
}
