package com.velbevik.weather.model;

import java.util.Locale;

/** A temperature as the weather service sends it, in degrees Fahrenheit. */
public class Temperature {
    public final double fahrenheit;

    public Temperature(double fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    /** Rounded degrees Celsius, e.g. "21°". */
    public String metric() {
        // Example: 70 °F gives 21.1 °C, shown as "21°".
        return format((fahrenheit - 32.0) * 5.0 / 9.0);
    }

    /** Rounded degrees Fahrenheit, e.g. "70°". */
    public String imperial() {
        return format(fahrenheit);
    }

    private static String format(double degrees) {
        // A missing reading (NaN) shows as "-". Locale.US keeps the digits ASCII.
        if (Double.isNaN(degrees)) {
            return "-";
        }
        return String.format(Locale.US, "%d\u00b0", Math.round(degrees));
    }
}
