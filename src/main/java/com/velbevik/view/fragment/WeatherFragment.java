/*
 * Shows the weather and a forecast area for a trip, with a Celsius/Fahrenheit switch that stores
 * the chosen unit and reloads. onCreateView binds the views and the switch. loadWeather starts a
 * WeatherFetchTask for this fragment, and the loading flag blocks a second task while it is set.
 * onDestroy drops the view references.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.OnFavoriteChangedListener;
import com.velbevik.weather.view.SwitchTemperatureUnitButton;
import com.quito.guide.R;

public final class WeatherFragment extends AbstractTripFragment {

	SwitchTemperatureUnitButton unitSwitch;
	
		
	TextView weatherIconTV;
	TextView weatherTempTV;
	TextView titleTV;
	
	ViewGroup forecastLayout;
	
	boolean loading = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.weather_fragment, container, false);
		
		getPrimaryDao();
		
		weatherIconTV = (TextView) res.findViewById(R.id.weatherIcon);
		weatherIconTV.setTypeface(FontManager.getClimaconsTypeface(getActivity().getApplicationContext()));
		weatherTempTV = (TextView) res.findViewById(R.id.weatherTemp);
		
		titleTV = (TextView) res.findViewById(R.id.titleWeather);
		
		forecastLayout = (ViewGroup) res.findViewById(R.id.weatherForcastLL);		
		
		unitSwitch = (SwitchTemperatureUnitButton) res.findViewById(R.id.switchTemperatureUnitLL);
		// Each label is a single Unicode sign: degree Celsius and degree Fahrenheit.
		unitSwitch.setCelsiusLabel("\u2103");
		unitSwitch.setFahrenheitLabel("\u2109");
		
		unitSwitch.setVisibility(View.GONE);
		unitSwitch.setOnCheckListener(new OnFavoriteChangedListener() {
			
			@Override
			public void onFavoriteChanged(int position, boolean isCelsius) {
				// The choice is written both to the in-memory TripSettings and under
				// IS_CELSIUS_TEMPERATURE_UNIT, and then loadWeather runs again.
				TripSettings.getInstance(getPrimaryDao()).celsius = isCelsius;
				settings.putBoolean("IS_CELSIUS_TEMPERATURE_UNIT", isCelsius);
				loadWeather();
			}
		});
		// Set after the listener is attached, so if setChecked notifies listeners, the stored
		// value is written back and a load starts.
		unitSwitch.setChecked(TripSettings.getInstance(getPrimaryDao()).celsius);
		
		return res;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unitSwitch = null;
		weatherIconTV = null;
		weatherTempTV = null;
		titleTV = null;
	}

	public void loadWeather() {
		// While loading is true, further calls do nothing.
		if (!loading) {
			loading = true;
			new WeatherFetchTask(this).execute();
		}
		
	}

	
}
