/*
 * Turns OpenWeatherMap JSON replies into WeatherCondition objects: a single one for a
 * current-weather reply, and a list for hourly or daily forecast replies. Both parsers read
 * temperatures, humidity, timestamp and the first entry of the weather array, then map its icon
 * code to a drawable resource through iconForCode. A missing object shows up as an exception that
 * is caught. Callers therefore get null from the current-weather parser, or a possibly shorter
 * list from the forecast parser, rather than a thrown error.
 */
package com.velbevik.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velbevik.weather.model.Temperature;
import com.velbevik.weather.model.WeatherCondition;
import org.pellatec.track.GeoPoint;

public final class WeatherParser {

    public static WeatherCondition parseCurrentWeather(JSONObject jsonObj) {
        WeatherCondition currentCondition = null;
        try {
            currentCondition = new WeatherCondition();

            // A missing main object makes the next call throw on null, and the catch turns that
            // into a null result rather than a partly filled condition.
            JSONObject mainObj = jsonObj.optJSONObject("main");
            currentCondition.current = new Temperature(mainObj.optDouble("temp"));
            currentCondition.max = new Temperature(mainObj.optDouble("temp_max"));
            currentCondition.min = new Temperature(mainObj.optDouble("temp_min"));
            currentCondition.humidity = mainObj.optDouble("humidity");

            // Only the first weather entry is used; an empty array makes optJSONObject(0) return
            // null, so the next optString throws and the whole result is discarded.
            JSONObject descObj = jsonObj.optJSONArray("weather").optJSONObject(0);
            currentCondition.description = descObj.optString("description");
            currentCondition.icon = iconForCode(descObj.optString("icon")).resId;
            // optLong returns 0 when dt is absent.
            currentCondition.timestamp = jsonObj.optLong("dt");

        } catch (Exception e) {
            currentCondition = null;
        }

        return currentCondition;
    }

    /**
     * type must be WeatherUnits.HOURLY or WeatherUnits.DAILY; any other value still fills
     * timestamp, description and icon but leaves temperatures and humidity as the WeatherCondition
     * defaults.
     */
    public static ArrayList parseForecast(JSONObject jsonObj, int type) {

        ArrayList<WeatherCondition> forecast = new ArrayList<WeatherCondition>();
        GeoPoint location;
        try {
            JSONArray listObj = jsonObj.optJSONArray("list");
            // Without a list array, the empty list is returned.
            if (listObj == null || jsonObj.length() <= 0) {
                return forecast;
            }

            // Coordinates sit at top level in some replies and under city in others; every item in
            // the list shares this one location.
            if (jsonObj.has("coord")) {
                JSONObject coordObj = jsonObj.optJSONObject("coord");
                location = new GeoPoint(coordObj.optDouble("lat"), coordObj.optDouble("lon"));
            } else {
                JSONObject coordObj = jsonObj.optJSONObject("city").optJSONObject("coord");
                location = new GeoPoint(coordObj.optDouble("lat"), coordObj.optDouble("lon"));
            }

            for (int i = 0; i < listObj.length(); i++) {
                JSONObject itemObj = listObj.optJSONObject(i);
                WeatherCondition weather = new WeatherCondition(location);

                // Hourly items nest temperatures under main as temp_max/temp_min, while daily
                // items use a temp object with max/min and keep humidity at item level.
                if (type == WeatherUnits.HOURLY) {
                    JSONObject mainObj = itemObj.optJSONObject("main");
                    weather.max = new Temperature(mainObj.optDouble("temp_max"));
                    weather.min = new Temperature(mainObj.optDouble("temp_min"));
                    weather.humidity = mainObj.optDouble("humidity");
                } else if (type == WeatherUnits.DAILY) {
                    JSONObject mainObj = itemObj.optJSONObject("temp");
                    weather.max = new Temperature(mainObj.optDouble("max"));
                    weather.min = new Temperature(mainObj.optDouble("min"));
                    weather.humidity = itemObj.optDouble("humidity");
                }
                weather.timestamp = itemObj.optLong("dt");

                JSONObject descObj = itemObj.optJSONArray("weather").optJSONObject(0);
                weather.description = descObj.optString("description");
                weather.icon = iconForCode(descObj.optString("icon")).resId;

                // An item that throws ends the loop, but items already added are still returned,
                // so the list may be cut short.
                forecast.add(weather);
            }

        } catch (Exception e) {
        }

        return forecast;
    }

    /**
     * Day codes (ending in d) and night codes (ending in n) map to different icons only for 01, 02
     * and 10, where sun becomes moon; 03 and 04 both map to plain cloud. An unknown code, or the
     * empty string optString returns for a missing icon, falls back to the sun icon.
     */
    private static WeatherIcon iconForCode(String code) {
        WeatherIcon icon = WeatherIcon.CLIMAT_ICON_SUN;
        if (code.equalsIgnoreCase("01d")) {
            icon = WeatherIcon.CLIMAT_ICON_SUN;
        } else if (code.equalsIgnoreCase("02d")) {
            icon = WeatherIcon.CLIMAT_ICON_CLOUD_SUN;
        } else if (code.equalsIgnoreCase("03d")) {
            icon = WeatherIcon.CLIMAT_ICON_CLOUD;
        } else if (code.equalsIgnoreCase("04d")) {
            icon = WeatherIcon.CLIMAT_ICON_CLOUD;
        } else if (code.equalsIgnoreCase("09d")) {
            icon = WeatherIcon.CLIMAT_ICON_RAIN;
        } else if (code.equalsIgnoreCase("10d")) {
            icon = WeatherIcon.CLIMAT_ICON_RAIN_SUN;
        } else if (code.equalsIgnoreCase("11d")) {
            icon = WeatherIcon.CLIMAT_ICON_LIGHTNING;
        } else if (code.equalsIgnoreCase("13d")) {
            icon = WeatherIcon.CLIMAT_ICON_SNOW;
        } else if (code.equalsIgnoreCase("50d")) {
            icon = WeatherIcon.CLIMAT_ICON_FOG;
        } else if (code.equalsIgnoreCase("01n")) {
            icon = WeatherIcon.CLIMAT_ICON_MOON;
        } else if (code.equalsIgnoreCase("02n")) {
            icon = WeatherIcon.CLIMAT_ICON_CLOUD_MOON;
        } else if (code.equalsIgnoreCase("03n")) {
            icon = WeatherIcon.CLIMAT_ICON_CLOUD;
        } else if (code.equalsIgnoreCase("04n")) {
            icon = WeatherIcon.CLIMAT_ICON_CLOUD;
        } else if (code.equalsIgnoreCase("09n")) {
            icon = WeatherIcon.CLIMAT_ICON_RAIN;
        } else if (code.equalsIgnoreCase("10n")) {
            icon = WeatherIcon.CLIMAT_ICON_RAIN_MOON;
        } else if (code.equalsIgnoreCase("11n")) {
            icon = WeatherIcon.CLIMAT_ICON_LIGHTNING;
        } else if (code.equalsIgnoreCase("13n")) {
            icon = WeatherIcon.CLIMAT_ICON_SNOW;
        } else if (code.equalsIgnoreCase("50n")) {
            icon = WeatherIcon.CLIMAT_ICON_FOG;
        }

        return icon;
    }

}
