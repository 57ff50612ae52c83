package com.velbevik.weather.model;

import com.velbevik.weather.WeatherConfig;

import org.pellatec.track.GeoPoint;

/** The place a weather query is for: a position, or a city name with its country or region. */
public class WeatherRequest extends GeoPoint {
    /** One of the {@link WeatherConfig} constants. */
    public int config = WeatherConfig.DEFAULT;
    public String city;
    public String country;
    public String region;

    /**
     * Starts as a coordinates request, with no city, country or region.
     */
    public WeatherRequest() {
    }
}
