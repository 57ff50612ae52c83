/*
 * Works out off the UI thread whether the itinerary toggle of a POI detail fragment should show as
 * selected. The toggle is disabled before the work starts, and is re-enabled with that selection
 * afterwards unless the activity is gone or the toggle is null.
 */
package com.velbevik.view;

import com.velbevik.view.task.AsyncTaskBase;

final class ActionButtonStateTask extends AsyncTaskBase {
    
    final PoiDetailFragment owner;

    ActionButtonStateTask(PoiDetailFragment poiDetailsFragment) {
        this.owner = poiDetailsFragment;
    }

    @Override
    protected void onPreExecute() {
        owner.itineraryToggle.setEnabled(false);
    }

    @Override
    protected Object doInBackground() {
        return computeEnabled();
    }

    @Override
    protected void onPostExecute(Object result) {

        Boolean isEnabled = (Boolean) result;

        if (owner.isActivityGone() || owner.itineraryToggle == null) {
            return;
        }

        owner.itineraryToggle.setEnabled(true);
        owner.itineraryToggle.updateSelection(isEnabled.booleanValue());

    }

    /**
     * Returns true only for the three guide-browser POI types, where it mirrors isFavorite(). A
     * gone activity, a null type, any other type or any exception gives false.
     */
    private Boolean computeEnabled() {
        try {
            if (owner.isActivityGone()) {
                return false;
            }

            else if (owner.poiType != null) {
                switch (owner.poiType) {
                case GUIDE_BROWSER_ACCO:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP:
                case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:

                    return owner.isFavorite();

                default:
                    break;
                }
            }

        } catch (Exception e) {
        }

        return false;
    }    
}
