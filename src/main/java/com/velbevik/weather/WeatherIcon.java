/*
 * Lists the eleven weather icons, each tied to the string resource of the same name that holds its
 * icon-font glyph; sun, cloud with sun and rain with sun each have a night twin with the moon.
 */
package com.velbevik.weather;

import com.quito.guide.R;

/** Weather icons; {@code resId} is the string holding the icon-font glyph. */
public enum WeatherIcon {
    CLIMAT_ICON_SUN(R.string.CLIMAT_ICON_SUN),
    CLIMAT_ICON_CLOUD(R.string.CLIMAT_ICON_CLOUD),
    CLIMAT_ICON_CLOUD_SUN(R.string.CLIMAT_ICON_CLOUD_SUN),
    CLIMAT_ICON_RAIN(R.string.CLIMAT_ICON_RAIN),
    CLIMAT_ICON_RAIN_SUN(R.string.CLIMAT_ICON_RAIN_SUN),
    CLIMAT_ICON_LIGHTNING(R.string.CLIMAT_ICON_LIGHTNING),
    CLIMAT_ICON_SNOW(R.string.CLIMAT_ICON_SNOW),
    CLIMAT_ICON_FOG(R.string.CLIMAT_ICON_FOG),
    CLIMAT_ICON_MOON(R.string.CLIMAT_ICON_MOON),
    CLIMAT_ICON_CLOUD_MOON(R.string.CLIMAT_ICON_CLOUD_MOON),
    CLIMAT_ICON_RAIN_MOON(R.string.CLIMAT_ICON_RAIN_MOON);

    /**
     * A resource id, not the glyph itself: it must be resolved through a Context before it can be
     * shown.
     */
    public final int resId;

    WeatherIcon(int resId) {
        this.resId = resId;
    }
}
