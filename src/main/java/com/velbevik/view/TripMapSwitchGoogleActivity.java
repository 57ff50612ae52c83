/*
 * Trip-switch variant of the map screen built on TripMapActivityGoogle, with its own layout, no
 * toolbar setup, and back navigation that first clears the saved detail-view keys.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;
import com.quito.guide.R;

public class TripMapSwitchGoogleActivity extends TripMapActivityGoogle
{
    @Override
    protected final void exitEditMode()
    {
        ListPositionStore.putBoolean("trip_is_edit_mode", false);

        Navigator.getInstance().startTripSwitch(TripMapSwitchGoogleActivity.this);
    }


    @Override
    protected final int getLayoutResId()
    {
        return R.layout.trip_map_switch_google_activity;
    }

    @Override
    protected final void initToolbar()
    {
    }


    @Override
    protected final void handleBack()
    {
        // The detail view state is cleared before leaving.
        ListPositionStore.removeKeys("KY_IS_DETAIL_VIEW_OPEN",
                getCategory(),
                getZoomKey(),
                getCurrentSubjectKey(),
                getCurrentSelectionKey(),
                getPositionKey(),
                getHint(),
                getSubtitle()
        );

        // This class checks tripState rather than trip; when it is null or missing from
        // tripDatabase, a trip is opened through startTripFromDao instead of the switch screen.
        if (tripState == null || !tripState.isAvailableIn(tripDatabase)) {
            Navigator.getInstance().startTripFromDao((Context) TripMapSwitchGoogleActivity.this, tripDatabase);
        } else {
            Navigator.getInstance().startTripSwitch(TripMapSwitchGoogleActivity.this);
        }
    }

}
