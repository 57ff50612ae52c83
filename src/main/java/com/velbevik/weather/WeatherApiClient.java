/*
 * Builds an OpenWeatherMap request URL from a WeatherQuery and downloads the response body as a
 * UTF-8 string. The units field picks the endpoint (current, hourly or five-day daily), and the
 * location config picks how the place is encoded. Fixed parameters then add JSON mode, imperial
 * units, an optional language and the API key. The result is null when the location is missing or
 * invalid, or when anything thrown while building or fetching is caught.
 */
package com.velbevik.weather;

import java.net.URLEncoder;
import java.util.Locale;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.weather.model.WeatherQuery;

public final class WeatherApiClient {

    private static String baseUrl = "http://api.openweathermap.org/data/2.5/";
    private static String apiKey = "YOUR_OPENWEATHERMAP_API_KEY";
    private static String iconBaseUrl = "http://openweathermap.org/img/w/";

    public static String fetchWeather(WeatherQuery query) {

        String jsonData = null;
        try {
            String url = baseUrl;
            if (query.units == WeatherUnits.CURRENT) {
                url += "weather?";
            } else if (query.units == WeatherUnits.HOURLY) {
                url += "forecast/hourly?";
            } else if (query.units == WeatherUnits.DAILY) {
                url += "forecast/daily?cnt=5&";
            }

            // A null location skips the request entirely and yields null.
            if (query.location != null) {
                if (query.location.config == WeatherConfig.BY_COORDINATES) {

                    if (!GeoUtils.isValidPoint(query.location)) {
                        return jsonData;
                    }
                    // Locale.US keeps a dot as the decimal separator, so a latitude of 48.856613
                    // becomes "lat=48.8566".
                    url += String.format(Locale.US, "lat=%.4f&lon=%.4f", query.location.getLatitude(), query.location.getLongitude());
                } else if (query.location.config == WeatherConfig.BY_CITY_NAME) {
                    if (StringUtils.isBlank(query.location.city) || StringUtils.isBlank(query.location.country)) {
                        return jsonData;
                    }
                    url += String.format("q=%s,%s", URLEncoder.encode(query.location.city, "UTF-8"), URLEncoder.encode(query.location.country, "UTF-8"));
                } else if (query.location.config == WeatherConfig.BY_QUERY) {
                    // Unlike BY_CITY_NAME, blank parts do not abort here: the q parameter is left
                    // out and the request is still sent.
                    if (!StringUtils.isBlank(query.location.city) && !StringUtils.isBlank(query.location.region)) {
                        url += String.format("q=%s,%s", URLEncoder.encode(query.location.city, "UTF-8"), URLEncoder.encode(query.location.region, "UTF-8"));
                    }
                } else {
                    return jsonData;
                }

                // units=imperial makes the service report temperatures in Fahrenheit.
                url += "&mode=json&units=imperial";

                if (query.language != null) {
                    url += "&lang=" + query.language;
                }

                url += "&appid=" + apiKey;

                jsonData = StringUtils.fetchUrlWithCharset(url, "UTF-8");

            }

        } catch (Throwable e) {
            // Errors, including encoding failures, are only printed, and jsonData stays null
            // unless the fetch had already returned.
            e.printStackTrace();
        }

        return jsonData;
    }

}
