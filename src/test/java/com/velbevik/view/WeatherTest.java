/*
 * Runs the More panel with a local weather service from AppRunner and a position set through
 * AroundMeTest. It reads the weather row in Fahrenheit and the JSON cache file the app wrote.
 * After the service is closed, switching to Celsius must still show the weather, taken from that
 * cache. The second test goes offline with no cache and expects no degree sign at all, while the
 * rest of the panel still shows.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppConfig;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The weather row of the More panel, fetched from the weather service (stand-in) and cached; without a cache and offline it hides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class WeatherTest {
    @Test
    public void morePanelShowsTheWeatherTheAppFetchedAndCachesIt() throws Exception {
        GuideActivity home = Screens.home();
        AroundMeTest.standAt(44.4985, -30.1955);
        MorePanelListActivity more;
        // The service lives only inside the try block, so it is closed before the Celsius switch
        // below.
        try (AutoCloseable service = AppRunner.startWeatherService()) {
            Navigator.getInstance().startMorePanel(home);
            more = Screens.next(home);
        }
        // the station nearest the user (Gull Hill, not the centre's Harbour), in Fahrenheit: 16.1 °C now; the first day 10.4 - 17.2 °C, the fifth 12.1 - 20.2 °C
        String text = Screens.text(more);
        // 16.1 °C × 9/5 + 32 = 60.98, shown rounded as 61°; likewise 10.4 → 50.72 → 51° and 17.2 →
        // 62.96 → 63°.
        assertTrue(text, text.contains("Broken clouds\n") && text.contains("61°\n"));
        // The fifth day: 12.1 → 53.78 → 54° and 20.2 → 68.36 → 68°.
        assertTrue(text, text.contains("51° - 63°\n") && text.contains("54° - 68°\n"));
        JSONObject cache = new JSONObject(new String(Files.readAllBytes(Paths.get(StoragePaths.getInstance(more)
                .getWeatherCachePath(AppConfig.getAppName() + "_weather_en"))), StandardCharsets.UTF_8));
        // The cache file, named from the app name plus "_weather_en", holds both answers: a
        // forecast list of five entries and the current condition.
        assertEquals(5, cache.getJSONObject("weather_forcast").getJSONArray("list").length());
        assertEquals("Gull Hill", cache.getJSONObject("current_condition").getString("name"));

        // the service is gone: Celsius comes from the cached answers
        Screens.tap(more, "\u2103");
        text = Screens.text(more);
        // In Celsius 16.1 rounds to 16°, and the first day's 10.4 - 17.2 to 10° - 17°.
        assertTrue(text, text.contains("Broken clouds\n") && text.contains("16°\n") && text.contains("10° - 17°\n"));
    }

    @Test
    public void withoutACachedForecastOfflineTheWeatherRowIsHidden() throws Exception {
        GuideActivity home = Screens.home();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline from the start and with no cache file, there is nothing to show the weather
        // from.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        String text = Screens.text(more);
        assertFalse(text, text.contains("°"));
        // Settings is checked so that an empty panel cannot pass the degree check.
        assertTrue(text, text.contains("Settings"));
    }
}
