package com.velbevik.view;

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
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** J28: the weather row of the More panel, from the forecast the app cached; without one and offline it hides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class WeatherTest {
    @Test
    public void morePanelShowsTheCachedWeatherOfTheCity() throws Exception {
        GuideActivity home = Screens.home();
        long now = System.currentTimeMillis() / 1000;
        JSONObject current = new JSONObject()
                .put("main", new JSONObject().put("temp", 68).put("temp_min", 60).put("temp_max", 70).put("humidity", 50))
                .put("weather", new JSONArray().put(new JSONObject().put("description", "light rain").put("icon", "10d")))
                .put("dt", now);
        JSONArray days = new JSONArray();
        for (int i = 0; i < 3; i++) {
            days.put(new JSONObject().put("dt", now + i * 86400).put("humidity", 40)
                    .put("temp", new JSONObject().put("min", 50).put("max", 59))
                    .put("weather", new JSONArray().put(new JSONObject().put("description", "clear sky").put("icon", "01d"))));
        }
        JSONObject cache = new JSONObject().put("last_fetch", now).put("current_condition", current)
                .put("weather_forcast", new JSONObject().put("city", new JSONObject().put("coord",
                        new JSONObject().put("lat", 44.5025).put("lon", -30.2050))).put("list", days))
                .put("USER_LOCATION_LAT_KEY", 44.5025).put("USER_LOCATION_LON_KEY", -30.2050);
        Context context = RuntimeEnvironment.getApplication();
        Files.write(Paths.get(StoragePaths.getInstance(context).getWeatherCachePath(AppConfig.getAppName() + "_weather_en")),
                cache.toString().getBytes(StandardCharsets.UTF_8));

        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        String text = Screens.text(more);
        assertTrue(text, text.contains("Light rain\n") && text.contains("68°\n"));
        assertTrue(text, text.contains("50° - 59°\n"));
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
