package com.velbevik.weather.model;

import org.pellatec.track.GeoPoint;

/** Weather at one time: the current condition or one forecast entry. */
public class WeatherCondition {
    public GeoPoint location;
    public Temperature current;
    public Temperature max;
    public Temperature min;
    public double humidity;
    public String description;
    /** String resource of the icon glyph. */
    public int icon;
    /** Time of the data, in seconds since 1970 as the service sends it. */
    public long timestamp;

    /**
     * Everything starts unset: null objects and zero numbers.
     */
    public WeatherCondition() {
    }

    public WeatherCondition(GeoPoint location) {
        this.location = location;
    }
}
