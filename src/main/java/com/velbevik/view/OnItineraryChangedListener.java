package com.velbevik.view;

/**
 * Called after a point of interest is added so the itinerary can be reloaded.
 */
public interface OnItineraryChangedListener
{

    void onItineraryChanged();
}
