/*
 * Follows the flight check-in path in three tests. The first imports a voyage in the form the
 * account server sends it, starts the check-in service, and reads the alarm that gets scheduled
 * and the extras of its intent. The other two schedule the alarm directly through
 * CheckingFlightReceiver and hand its saved intent to a new receiver. With no guide screen open,
 * the receiver posts a notification with an action; with the guide home open, it shows a dialog
 * instead. Both end at the booking web screen for the check-in link.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import com.velbevik.GuideContent;
import com.velbevik.Navigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.data.VoyageImporter;
import com.velbevik.services.CheckingFlightReceiver;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** An imported flight gets its check-in alarm a day ahead; the alarm becomes a notification whose action opens the airline's check-in page, or, with the guide open, a dialog whose "Open" does. */
@RunWith(RobolectricTestRunner.class)
public class FlightCheckInTest {
    @Test
    public void anImportedFlightGetsItsCheckInAlarm() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The guide data is installed before the voyage screen opens; a bare activity serves only
        // as the starting screen.
        GuideContent.install();
        Navigator.getInstance().startVoyage(from, true);
        GuideVoyageActivity voyage = Screens.next(from);
        // the account server's answer (it cannot be reached here): a voyage with a flight three days ahead
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Dropping the milliseconds keeps the departure on a whole second, so the second-precision
        // format loses nothing. The time is three days ahead, at 86400 seconds a day.
        long departure = (System.currentTimeMillis() / 1000 + 3 * 86400) * 1000;
        // The arrival is two hours (7200000 ms) after the departure.
        JSONObject flight = new JSONObject().put("id", 812).put("transport_type", "plane")
                .put("departure", gmt.format(new Date(departure))).put("arrival", gmt.format(new Date(departure + 7200000)))
                .put("departure_city", "Lindenport").put("arrival_city", "Gullhaven")
                .put("transport_airline_check_in_links", new JSONObject().put("en", "https://airline.example/checkin"));
        // The voyage item is tied to the flight by id 812, which appears both as its transport_id
        // and as the flight's id.
        JSONObject answer = new JSONObject().put("voyages", new JSONArray().put(new JSONObject().put("id", 31).put("name", "Harbour week")
                .put("voyage_items", new JSONArray().put(new JSONObject().put("transport_id", 812).put("transports", flight)))));
        VoyageImporter.importVoyages(answer, voyage.getFacebookLogin(), voyage);

        FlightCheckingIntentService.startChecking(voyage);
        Screens.settle();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("no check-in alarm", alarm);
        // a day before the departure
        assertEquals(SystemClock.elapsedRealtime() + (departure - System.currentTimeMillis()) - 86400000L, alarm.triggerAtTime, 5000);
        Intent checkIn = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(812, checkIn.getIntExtra("TRANSPORT_ID_KET", 0));
        assertEquals("https://airline.example/checkin", checkIn.getStringExtra("ONLINE_CHECKING_URL"));
    }

    @Test
    public void checkInAlarmNotifiesWithTheCheckInPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long at = SystemClock.elapsedRealtime() + 3600000L;
        CheckingFlightReceiver.scheduleFlightCheckIn(app, "LP", "412", "Lindenport", 42, at,
                "https://airline.example/checkin", System.currentTimeMillis() / 1000 + 90000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must be set at exactly the time that was passed in.
        assertEquals(at, alarm.triggerAtTime);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is invoked directly with the alarm's saved intent, as if the alarm had
        // fired. The 42 passed when scheduling becomes the notification's id.
        new CheckingFlightReceiver().onReceive(app, fired);
        Screens.settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(42);
        String body = shadowOf(shown).getContentText().toString();
        assertTrue(body, body.startsWith("LP 412") && body.contains("Lindenport"));
        // The notification's first action must open the booking web screen, with the check-in link
        // in its url extra.
        Intent page = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(GuideBookingWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://airline.example/checkin", page.getStringExtra("url_web_view_key"));
    }

    @Test
    public void withTheGuideOpenTheCheckInDialogOpensTheBookingPage() throws Exception {
        GuideActivity home = Screens.home();
        long at = SystemClock.elapsedRealtime() + 3600000L;
        CheckingFlightReceiver.scheduleFlightCheckIn(home, "LP", "412", "Lindenport", 42, at,
                "https://airline.example/checkin", System.currentTimeMillis() / 1000 + 90000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        // The receiver is given the application context while the home activity is showing, and
        // the outcome is a dialog rather than a notification.
        new CheckingFlightReceiver().onReceive(home.getApplication(), shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        Screens.settle();
        assertTrue(Dialogs.latestText(), Dialogs.latestText().contains("LP 412"));

        // Tapping Open starts the booking web screen from the home, and that screen loads the
        // link.
        Dialogs.tap("Open");
        GuideBookingWebViewActivity page = Screens.next(home);
        assertEquals("https://airline.example/checkin", shadowOf(page.webView).getLastLoadedUrl());
    }
}
