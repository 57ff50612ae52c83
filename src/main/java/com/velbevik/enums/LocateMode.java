package com.velbevik.enums;

/** Why the locate-on-map screen is opened; passed by name in the "MODE_KEY" extra. */
public enum LocateMode {
    /**
     * Renaming a constant breaks extras already sent under the old name.
     */
    ADD_A_PLACE,
    MODIFY_A_PLACE,
    LOCATION_ON_PICTURE,
    FOR_ROUTAGE_POI_DETAIL,
    FOR_ROUTAGE_TRIP
}
