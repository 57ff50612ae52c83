/*
 * Callbacks that a street search screen uses to validate an address and deliver a search result.
 */
package com.velbevik.view;

public interface StreetSearchCallback extends ActivityCallbacks {

    boolean isValidPlace(String place, String streetNumber, String postalCode);

    boolean onSearchResult(String place, String streetNumber, String postalCode, boolean awaitingCallback);
}
