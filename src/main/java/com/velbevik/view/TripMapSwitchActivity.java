/*
 * Trip-switch variant of the trip map: it uses its own layout, sets up no toolbar, and leaves
 * either to the trip switch screen or, when the current trip is gone, to a trip loaded from the
 * database.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;
import com.quito.guide.R;

public class TripMapSwitchActivity extends TripMapActivity
{


    /**
     * Reports TripMapActivity as the activity class rather than this subclass.
     */
    @Override
    public final Class<?> getActivityClass()
    {
        return TripMapActivity.class;
    }

    @Override
    protected final int getLayoutResId()
    {
        return R.layout.trip_map_switch_activity;
    }

    @Override
    protected final void exitEditMode()
    {
        ListPositionStore.putBoolean("trip_is_edit_mode", false);

        Navigator.getInstance().startTripSwitch(TripMapSwitchActivity.this);
    }

    @Override
    protected final void setupToolbar()
    {
    }

    @Override
    protected final void handleBack()
    {
        // The detail view state is cleared before leaving.
        ListPositionStore.removeKeys("KY_IS_DETAIL_VIEW_OPEN",
                getCategory(),
                getPoiZoomKey(),
                getCurrentSubjectKey(),
                getCurrentSelectionKey(),
                getPositionKey(),
                getHint(),
                getSubtitle()
        );

        // A null trip, or one no longer available in tripDatabase, sends the user to
        // startTripFromDao; otherwise back returns to the trip switch.
        if (trip == null || !trip.isAvailableIn(tripDatabase)) {
            Navigator.getInstance().startTripFromDao((Context) TripMapSwitchActivity.this, tripDatabase);
        } else {
            Navigator.getInstance().startTripSwitch(TripMapSwitchActivity.this);
        }
    }


}
