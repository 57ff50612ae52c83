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

/** J28: the weather row of the More panel, fetched from the weather service (stand-in) and cached; without a cache and offline it hides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class WeatherTest {
    @Test
    public void morePanelShowsTheWeatherTheAppFetchedAndCachesIt() throws Exception {
        GuideActivity home = Screens.home();
        MorePanelListActivity more;
        try (AutoCloseable service = AppRunner.startWeatherService()) {
            Navigator.getInstance().startMorePanel(home);
            more = Screens.next(home);
        }
        // the station nearest the city centre, in Fahrenheit: 17.4 °C now; the first day 11.2 - 18.6 °C, the fifth 12.8 - 21.1 °C
        String text = Screens.text(more);
        assertTrue(text, text.contains("Light rain\n") && text.contains("63°\n"));
        assertTrue(text, text.contains("52° - 65°\n") && text.contains("55° - 70°\n"));
        JSONObject cache = new JSONObject(new String(Files.readAllBytes(Paths.get(StoragePaths.getInstance(more)
                .getWeatherCachePath(AppConfig.getAppName() + "_weather_en"))), StandardCharsets.UTF_8));
        assertEquals(5, cache.getJSONObject("weather_forcast").getJSONArray("list").length());

        // the service is gone: Celsius comes from the cached answers
        Screens.tap(more, "\u2103");
        text = Screens.text(more);
        assertTrue(text, text.contains("Light rain\n") && text.contains("17°\n") && text.contains("11° - 19°\n"));
    }

    @Test
    public void withoutACachedForecastOfflineTheWeatherRowIsHidden() throws Exception {
        GuideActivity home = Screens.home();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        String text = Screens.text(more);
        assertFalse(text, text.contains("°"));
        assertTrue(text, text.contains("Settings"));
    }
}
