/*
 * Loads the current weather and a forecast off the UI thread for a WeatherFragment, then fills its
 * views. loadWeather picks a position: the recent device fix, or the trip region's centre when
 * there is no fix or the fix lies outside the region. It reads a JSON cache file kept per app and
 * per language, asks the weather API only for the parts the cache could not supply, and writes the
 * merged JSON back. onPostExecute shows the result or hides the fragment's view, and always clears
 * owner.loading.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.data.StoragePaths;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.weather.WeatherApiClient;
import com.velbevik.weather.WeatherConfig;
import com.velbevik.weather.WeatherParser;
import com.velbevik.weather.WeatherUnits;
import com.velbevik.weather.model.WeatherCondition;
import com.velbevik.weather.model.WeatherQuery;
import com.velbevik.weather.model.WeatherRequest;

import com.quito.guide.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * An async task that loads the current weather and the forecast, preferring a fresh cached copy
 */
final class WeatherFetchTask extends AsyncTask<Void, Void, WeatherResult> {
	final WeatherFragment owner;

	WeatherFetchTask(WeatherFragment owner) {
		this.owner = owner;
	}

	@Override
	protected final WeatherResult doInBackground(Void... params) {
		return loadWeather();
	}

	@Override
	protected final void onPostExecute(WeatherResult result) {
		try {
			// Stops if the fragment is detached or its views were never bound; the finally block
			// still resets loading.
			if (owner.isActivityGone() || owner.unitSwitch == null || owner.weatherIconTV == null || owner.titleTV == null) {
				return;
			}
			// Without a current condition the whole view is hidden, even if a forecast was parsed.
			if(result != null && result.current != null)
			{
				// The layout is cleared first so that a repeated run replaces the day cells
				// instead of adding to them.
				owner.forecastLayout.removeAllViews();
				Context applicationContext = owner.getActivity().getApplicationContext();
				owner.weatherIconTV.setText(result.current.icon);
				if(TripSettings.getInstance(owner.getPrimaryDao()).celsius)
					owner.weatherTempTV.setText(result.current.current.metric());
				else
					owner.weatherTempTV.setText(result.current.current.imperial());
				owner.titleTV.setText(AppUtils.formatTitle(result.current.description));
				
				owner.unitSwitch.setVisibility(View.VISIBLE);

				if(!result.forecast.isEmpty()) {
					final int margin = StringUtils.dpToPx(7, owner.getResources().getDisplayMetrics());
					// Pattern "E" gives the short day name in the app's locale.
					final SimpleDateFormat format = new SimpleDateFormat("E", AppPreferences.getLocale(applicationContext));
					final LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					defaultParams.weight=1;
					final LayoutInflater inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final int count = result.forecast.size();
					final boolean isMetric = TripSettings.getInstance(owner.getPrimaryDao()).celsius;
					for(int i=0;i<count;i++)
					{
						WeatherCondition condition = result.forecast.get(i);
						View view = inflater.inflate(R.layout.weather_forcast_items, owner.forecastLayout, false);
						TextView weatherIconTV = (TextView) view.findViewById(R.id.weatherIconTV);
						weatherIconTV.setTypeface(FontManager.getClimaconsTypeface(applicationContext));
						weatherIconTV.setText(condition.icon);
						if (isMetric) {
							((TextView) view.findViewById(R.id.temperatureTV)).setText(String.valueOf(condition.min.metric()) + " - " + String.valueOf(condition.max.metric()));
						} else {
							((TextView) view.findViewById(R.id.temperatureTV)).setText(String.valueOf(condition.min.imperial()) + " - " + String.valueOf(condition.max.imperial()));
						}
						((TextView) view.findViewById(R.id.dateTV)).setText(format.format(condition.timestamp < 2 ? null : new Date(AppUtils.toServerMillis(condition.timestamp, true))));
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
						params.width = LinearLayout.LayoutParams.MATCH_PARENT;
						params.weight = 1;
						// Outer cells drop their outer margin. With three entries and margin m,
						// the margins are (0,m,m,m), (m,m,m,m) and (m,m,0,m); a single entry takes
						// only the first branch.
						if(i==0)
						{
							params.setMargins(0, margin, margin, margin);
						}
						else if(i == count-1)
						{
							params.setMargins(margin, margin, 0, margin);
						}
						else {
							params.setMargins(margin, margin, margin, margin);
						}
						owner.forecastLayout.addView(view);
					}
				}
				View customView = owner.getView();
				if (customView != null) {
					customView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				View customView = owner.getView();
				if (customView != null) {
					customView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			return;
		} finally {
			// Because this is in finally, loading is cleared on the early return and after
			// exceptions as well.
			owner.loading = false;
		}
	}

	/**
	 * Returns null on any exception, or when a fetch is needed but no position is known. Otherwise
	 * it returns a result whose fields may still be null when the device is offline.
	 */
	private WeatherResult loadWeather() {
		try {
			boolean shouldWriteToFile;

			final WeatherResult result = new WeatherResult(owner);

			final WeatherRequest request = new WeatherRequest();

			request.config = WeatherConfig.DEFAULT;

			
			Location location = GeoUtils.findRecentLocation(owner.getActivity().getApplicationContext());
			MapRegion region = owner.getPrimaryDao().findBoxOrDefault(false, true);
			
			// With no recent fix, or a fix outside the trip region, the region's centre is used; a
			// fix inside the region is kept.
			if(location==null || (region != null && !region.containsCoordinate(location.getLatitude(), location.getLongitude()))) {
				final org.pellatec.track.GeoPoint pt = region.getCenter();

				if (pt != null) {
					location = new Location("gps");
					location.setLatitude(pt.getLatitude());
					location.setLongitude(pt.getLongitude());
				}
			}

			// If location is still null, the request has no coordinates, and any fetch below
			// returns null instead.
			if (location != null) {
				request.setLatitude(location.getLatitude());
				request.setLongitude(location.getLongitude());
			}

			final WeatherQuery weatherQuery = new WeatherQuery(request, WeatherUnits.CURRENT);

			String locale = AppPreferences.getInstance(owner.getActivity().getApplicationContext()).locale.getLanguage();
			// Arabic is requested as English, which also makes the cache file name end in "_en".
			if ("ar".equalsIgnoreCase(locale)) {
				locale = "en";
			}
			weatherQuery.language = locale;

			final StoragePaths service = StoragePaths.getInstance(owner.getActivity().getApplicationContext());
			AppConfig.getInstance(owner.getActivity().getApplicationContext());
			// There is one cache file per app name and language, for example <app>_weather_en, so
			// changing the language never reuses text in another language.
			final String filePath = service.getWeatherCachePath(AppConfig.getAppName() + "_weather_" + weatherQuery.language);
			final File file = new File(filePath);
			JSONObject weatherJson;
			if (file.exists()) {
				try {
					weatherJson = new JSONObject(AppUtils.readStream(new FileInputStream(filePath), "UTF-8", true));
					// last_fetch is stored in seconds; if it is missing, optLong gives 0, which
					// counts as invalid, and the file is deleted.
					final long lastFetchTime = weatherJson.optLong("last_fetch");

					// With a valid stamp, age decides. Over 120 minutes the cache is always
					// dropped; from 31 to 120 minutes it is dropped only when online, so a fetch
					// can replace it. Otherwise it is kept unless it was fetched too far away.
					if (lastFetchTime > 0) {
						// The seconds between the two times are divided by 60, so a stamp 1000
						// seconds old gives 16 minutes.
						final long minutesDiff = AppUtils.secondsBetween(AppUtils.toServerMillis(lastFetchTime, true), AppUtils.toServerMillis(System.currentTimeMillis() / 1000, true)) / 60;

						// Expire this cached response
						if (minutesDiff > 120) {
							weatherJson = new JSONObject();
							new File(filePath).delete();
						} else if (minutesDiff > 30 && StringUtils.isOnline(owner.getActivity().getApplicationContext())) {
							// The connection is available and the cache is older than 30 minutes
							weatherJson = new JSONObject();
							new File(filePath).delete();
						} else {
							// Check user location. We should not use a far forecast
							final double lat = weatherJson.optDouble("USER_LOCATION_LAT_KEY");
							final double lon = weatherJson.optDouble("USER_LOCATION_LON_KEY");
							final org.pellatec.track.GeoPoint positionAtCacheTime = lat == Double.NaN ? null : lon == Double.NaN ? null : new org.pellatec.track.GeoPoint(lat, lon);
							// A cache whose stored position is more than 20000 from the current
							// one, as measured by GeoUtils.distanceBetween, is discarded.
							if (location != null && positionAtCacheTime != null && GeoUtils.distanceBetween(positionAtCacheTime, (org.mapsforge.core.model.GeoPoint) new org.pellatec.track.GeoPoint(location)) > 20000) {
								// The old forecast was created for a far location. Exclude it
								weatherJson = new JSONObject();
								new File(filePath).delete();
							} else {
								// Either part may be missing; a missing part stays null and is
								// fetched below if the device is online.
								if (weatherJson.has("current_condition")) {
									result.current = WeatherParser.parseCurrentWeather(weatherJson.optJSONObject("current_condition"));
								}

								if (weatherJson.has("weather_forcast")) {
									result.forecast = WeatherParser.parseForecast(weatherJson.optJSONObject("weather_forcast"), WeatherUnits.FORECAST);
								}
							}
						}
					} else {
						weatherJson = new JSONObject();
						new File(filePath).delete();
					}
				} catch (Exception e) {
					// An unreadable file is ignored but not deleted here, unlike the stale cases.
					weatherJson = new JSONObject();
				}
			} else {
				weatherJson = new JSONObject();
			}

			shouldWriteToFile = false;

			final WeatherApiClient apiClient = new WeatherApiClient();
			
			// Current weather is fetched only when the cache supplied none and the device is
			// online; offline with no cache leaves current null, so the view gets hidden.
			if(result.current == null && StringUtils.isOnline(owner.getActivity().getApplicationContext())) {
				if (location == null) {
					return null;
				}


				weatherQuery.units = WeatherUnits.CURRENT;

				final String currentWeatherJson = apiClient.fetchWeather(weatherQuery);

				final JSONObject currentWeatherJsonObject = new JSONObject(currentWeatherJson);

				weatherJson.put("last_fetch", System.currentTimeMillis() / 1000);
				weatherJson.put("current_condition", currentWeatherJsonObject);

				result.current = WeatherParser.parseCurrentWeather(currentWeatherJsonObject);

				shouldWriteToFile = true;
			}

			// The forecast is fetched only once current is known. A cached forecast without a
			// current condition is reused, and a cached current condition gains a fresh forecast.
			if (result.current != null && result.forecast == null && StringUtils.isOnline(owner.getActivity().getApplicationContext())) {
				if (location == null) {
					return null;
				}

				weatherQuery.units = WeatherUnits.FORECAST;

				final String forecastWeatherJson = apiClient.fetchWeather(weatherQuery);

				final JSONObject forecastWeatherJsonObject = new JSONObject(forecastWeatherJson);

				weatherJson.put("weather_forcast", forecastWeatherJsonObject);

				result.forecast = WeatherParser.parseForecast(forecastWeatherJsonObject, weatherQuery.units);
				shouldWriteToFile = true;
			}

			// A change is made then write back to the file
			if (shouldWriteToFile && result.current != null) {
				// The position is saved so that the next run's distance check has something to
				// compare against.
				weatherJson.put("LANGUAGES_KEY", weatherQuery.language);

				if (location != null) {
					weatherJson.put("USER_LOCATION_LAT_KEY", location.getLatitude());
					weatherJson.put("USER_LOCATION_LON_KEY", location.getLongitude());
				}

				// The written JSON also contains any cached part that was reused, and last_fetch
				// now dates the whole file, so that reused part takes on the new time.
				AppUtils.writeTextFile(filePath, weatherJson.toString());
			}

			return result;
		} catch (Exception e) {
		}

		return null;
	}
}
