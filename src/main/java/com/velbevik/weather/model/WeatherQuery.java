package com.velbevik.weather.model;

/** A weather query: the place, the kind of data ({@code WeatherUnits}) and the language. */
public class WeatherQuery {
    public WeatherRequest location;
    public int units;
    public String language;

    /**
     * language stays null until it is set.
     */
    public WeatherQuery(WeatherRequest location, int units) {
        this.location = location;
        this.units = units;
    }
}
