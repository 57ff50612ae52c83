package com.velbevik.enums;

/** Where the route dialog is opened from; passed by name in the "MODE_KEY" argument. */
public enum ModeEnum {
    /**
     * Renaming a constant breaks arguments already passed under the old name.
     */
    POI_DETAIL,
    TRIP
}
