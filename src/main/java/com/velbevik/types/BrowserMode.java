package com.velbevik.types;

/** What the guide browser lists are opened for; the name is part of their preference keys. */
public enum BrowserMode {
    /**
     * Renaming a constant changes the preference keys built from it, so saved values are lost.
     */
    GUIDE,
    FAVORITE_LIST,
    ADD_TO_MY_TRIP,
    ADD_TO_MY_TRIP_FROM_FAVORITE,
    ACCOMODATION,
    ACCOMODATION_GENIUS
}
