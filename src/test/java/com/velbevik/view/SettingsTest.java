/*
 * Checks that the Settings choices reach the screens that use them. The distance toggle is flipped
 * from miles to kilometres, and the places around a faked position must then show metres. Stepping
 * the home currency from USD to GBP must make GBP the converter's base. The third test sets the
 * unit preference directly and queries NearbyPoiCursor for each unit, so the formatting is checked
 * without any screen.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.data.NearbyPoiCursor;
import com.velbevik.enums.DateMode;
import com.velbevik.util.AppPreferences;
import java.util.ArrayList;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The distance unit and home currency chosen in Settings are the ones the places around the user are measured in and the converter converts from. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsTest {
    @Test
    public void chosenDistanceUnitIsUsedAroundTheUser() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Screens.tap(more, "Settings");
        MoreSettingsActivity settings = Screens.next(more);
        ToggleButton kilometers = (ToggleButton) settings.findViewById(R.id.firstTB);
        ToggleButton miles = (ToggleButton) settings.findViewById(R.id.secondTB);
        // A fresh install starts on miles, so the tap below is a real change.
        assertTrue(Screens.text(settings), miles.isChecked() && !kilometers.isChecked());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1,1) is dispatched to the toggle so it goes through its touch
        // handling. The check right after shows that the pair flips without settle.
        kilometers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(kilometers.isChecked() && !miles.isChecked());

        AroundMeTest.standAt(44.5078, -30.2148);
        Screens.tap(home, "Near by");
        Activity around = Screens.next(home);
        String text = Screens.text(around);
        // Requires a line ending in a digit, a space and "m", such as "350 m". "2 km" does not
        // match, so at least one place must be within metre range. The second check rejects any
        // feet or miles line.
        assertTrue("around me:\n" + text, text.matches("(?s).*\\d m\n.*"));
        assertFalse("around me:\n" + text, text.matches("(?s).*\\d (ft|mi)\n.*"));
    }

    @Test
    public void chosenHomeCurrencyIsTheConvertersHomeCurrency() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Screens.tap(more, "Settings");
        MoreSettingsActivity settings = Screens.next(more);
        TextView currency = (TextView) settings.findViewById(R.id.homeCurrencyTV);
        assertTrue(Screens.text(settings), currency.getText().toString().equals("USD($)"));
        Screens.tap(settings, "Previous home currency");
        // One tap on the previous button steps from USD($) to GBP(£).
        assertEquals(Screens.text(settings), "GBP(£)", currency.getText().toString());

        // The More panel built earlier is still usable, so the converter is opened from it rather
        // than from Settings.
        Screens.tap(more, "Currency Converter");
        CurrencyConverterActivity converter = Screens.next(more);
        assertEquals("GBP", ((TextView) converter.findViewById(R.id.symbolFieldTV)).getText().toString());
        // The first tap clears the field and the next two type 1 then 7, giving 17. The expected
        // 20.0 within 0.001 shows the conversion starts from GBP.
        converter.findViewById(R.id.cancel1IV).performClick();
        converter.findViewById(R.id.number1IV).performClick();
        converter.findViewById(R.id.number7IV).performClick();
        assertEquals(20.0, Double.parseDouble(((TextView) converter.findViewById(R.id.convertorResultTV)).getText().toString()), 0.001);
    }

    @Test
    public void placesBetweenDatesAreMeasuredInTheChosenUnit() throws Exception {
        GuideActivity home = Screens.home();
        Location here = new Location("gps");
        here.setLatitude(44.5078);
        here.setLongitude(-30.2148);
        Date today = new Date();
        // Runs metric first, then imperial, writing only the preference key, so nothing else
        // changes between the two queries.
        for (boolean metric : new boolean[] {true, false}) {
            AppPreferences.getInstance(home).putBoolean("distance_unit_key", metric);
            // Today is both ends of the date range, so only places open today are listed.
            Cursor places = new NearbyPoiCursor(here).queryGuides(new ArrayList<String>(), 1, DateMode.DATES, today, today,
                    home.getTripDao(), null, 0, null, 0);
            assertTrue(places.moveToFirst());
            String distance = places.getString(places.getColumnIndex("ZA_ZDISTANCE"));
            // Metric accepts metres or kilometres, such as "0.4 km"; imperial accepts feet or
            // miles, such as "1312 ft".
            assertTrue(metric + ": " + distance, distance.matches(metric ? "[\\d.]+ k?m" : "[\\d.]+ (ft|mi)"));
        }
    }
}
