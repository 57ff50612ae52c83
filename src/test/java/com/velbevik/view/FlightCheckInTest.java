package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import com.velbevik.services.CheckingFlightReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J37: a flight's check-in alarm becomes a notification whose action opens the airline's check-in page, or, with the guide open, a dialog whose "Open" does. */
@RunWith(RobolectricTestRunner.class)
public class FlightCheckInTest {
    @Test
    public void checkInAlarmNotifiesWithTheCheckInPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long at = SystemClock.elapsedRealtime() + 3600000L;
        CheckingFlightReceiver.scheduleFlightCheckIn(app, "LP", "412", "Lindenport", 42, at,
                "https://airline.example/checkin", System.currentTimeMillis() / 1000 + 90000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new CheckingFlightReceiver().onReceive(app, fired);
        Screens.settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(42);
        String body = shadowOf(shown).getContentText().toString();
        assertTrue(body, body.startsWith("LP 412") && body.contains("Lindenport"));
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
        new CheckingFlightReceiver().onReceive(home.getApplication(), shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        Screens.settle();
        assertTrue(Dialogs.latestText(), Dialogs.latestText().contains("LP 412"));

        Dialogs.tap("Open");
        GuideBookingWebViewActivity page = Screens.next(home);
        assertEquals("https://airline.example/checkin", shadowOf(page.webView).getLastLoadedUrl());
    }
}
