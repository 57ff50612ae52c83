/*
 * Statistics screen. onCreateView inflates the layout, shows the trip info block, wires the share
 * button to ShareClickListener, binds four counter views and starts StatsLoadTask, which fills
 * them once its counts are ready.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.TripSettings;
import com.quito.guide.R;

/**
 * Shows the user's trip statistics.
 */
public final class UserStatsFragment extends BaseFragment {
    TextView picturesSuggestedView;
    TextView reviewsLeftView;
    boolean showStats;
    TextView visitedCitiesView;
    TextView visitedPlacesView;

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Records the TripSettings loaded flag; nothing in this class reads it.
        this.showStats = TripSettings.getInstance(getPrimaryDao()).loaded;

        final View v = inflater.inflate(R.layout.user_profile_stats_fragment, container, false);

        v.findViewById(R.id.tripInfoLL).setVisibility(View.VISIBLE);
        getPrimaryDao();

        v.findViewById(R.id.shareBtn).setOnClickListener(new ShareClickListener(this));
        this.visitedCitiesView = (TextView) v.findViewById(R.id.visitedCityBtn);
        this.visitedPlacesView = (TextView) v.findViewById(R.id.visitedPlacesBtn);
        this.reviewsLeftView = (TextView) v.findViewById(R.id.reviewsLeftBtn);
        this.picturesSuggestedView = (TextView) v.findViewById(R.id.picturesSuggestedBtn);
        // The task starts only after all four views are bound, because onPostExecute writes into
        // them.
        new StatsLoadTask(this).execute();

        return v;
    }

    /** {@inheritDoc} */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The counter views are cleared on destroy; StatsLoadTask checks isActivityGone before
        // writing into them.
        visitedCitiesView = null;
        visitedPlacesView = null;
        reviewsLeftView = null;
        picturesSuggestedView = null;
    }

}
