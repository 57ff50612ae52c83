package com.velbevik.view;

/**
 * Callback for a street search: validates a place and receives the search result.
 */
public interface StreetSearchCallback {

    boolean isValidPlace(String place, String streetNumber, String postalCode);

    boolean onSearchResult(String place, String streetNumber, String postalCode, boolean awaitingCallback);
}
