package com.velbevik.weather;

/** Kind of weather data a query asks for. */
public final class WeatherUnits {
    /**
     * Values 0 to 2, stored in WeatherQuery.units. FORECAST is DAILY, not a fourth kind.
     */
    public static final int CURRENT = 0;
    public static final int HOURLY = 1;
    public static final int DAILY = 2;
    /** The forecast shown by the weather panel: one row per day. */
    public static final int FORECAST = DAILY;

    private WeatherUnits() {
    }
}
