package com.velbevik.weather;

/** How a weather request names its place. */
public final class WeatherConfig {
    /**
     * Values 0 to 2, stored in WeatherRequest.config.
     */
    public static final int BY_COORDINATES = 0;
    public static final int BY_CITY_NAME = 1;
    public static final int BY_QUERY = 2;
    /** A request made from a position. */
    public static final int DEFAULT = BY_COORDINATES;

    private WeatherConfig() {
    }
}
