package com.velbevik.view.fragment;

import com.velbevik.weather.model.WeatherCondition;

import java.util.ArrayList;

/**
 * A data structure used to put together results from an async task
 */
final class WeatherResult {
	/**
	 * Null when neither cache nor network supplied a current condition.
	 */
	WeatherCondition current;
	/**
	 * Can stay null when offline and the cache lacked a forecast.
	 */
	ArrayList<WeatherCondition> forecast;
	final WeatherFragment owner;

	WeatherResult(WeatherFragment owner) {
		this.owner=owner;
	}

}
