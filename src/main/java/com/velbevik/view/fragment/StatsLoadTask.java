/*
 * Counts four trip statistics through the primary DAO on a background thread, then writes them
 * into the four text views of UserStatsFragment.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;

final class StatsLoadTask extends AsyncTask<Void, Void, Integer[]> {
    final UserStatsFragment owner;

    StatsLoadTask(final UserStatsFragment fragment) {
        owner = fragment;
    }

    @Override
    protected final Integer[] doInBackground(final Void... params) {
        return loadStats();
    }

    @Override
    protected final void onPostExecute(final Integer[] result) {
        if (!owner.isActivityGone()) {
            // Only a complete four-value result is shown; a null result from a failed load leaves
            // the views unchanged.
            if (result == null || result.length != 4) {
                return;
            }
            // The index order is fixed: 0 local POIs, 1 main-trip visits, 2 own reviews, 3
            // suggested pictures.
            owner.visitedCitiesView.setText(result[0].toString());
            owner.visitedPlacesView.setText(result[1].toString());
            owner.reviewsLeftView.setText(result[2].toString());
            owner.picturesSuggestedView.setText(result[3].toString());
        }
    }

    private Integer[] loadStats() {
        // If a count throws, no stats are returned and onPostExecute leaves the views as they are.
        final Integer[] val = new Integer[4];
        try {
            final TripDao primary = owner.getPrimaryDao();
            val[0] = primary.countLocalPois();
            val[1] = primary.countMainTripVisits();
            val[2] = primary.countOwnReviews();
            val[3] = primary.countSuggestedPictures();
        } catch (final Exception e) {
            return null;
        }
        return val;
    }
}
