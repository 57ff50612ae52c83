/*
 * Opens the visit dialog for a tapped trip map row after recording the selection. For a POI id of
 * 0 or more, it sets the current trip's day and period in the DAO. It then writes two true flags,
 * the POI id, the map zoom, the subject index and the 1-based position into the activity's
 * settings under the activity's keys. Finally it shows the visit dialog for the row's index and
 * POI.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.model.Trip;

// Referenced classes of package com.velbevik.view:
//            TripMapAdapter, AbstractTripMapActivity, PoiViewHolder, TripDialogLauncher

final class TripMapRowClickListener
    implements android.view.View.OnClickListener
{

    final PoiViewHolder holder;
    final TripMapAdapter outer;

    TripMapRowClickListener(TripMapAdapter tripmapadapter, PoiViewHolder poiviewholder)
    {
        outer = tripmapadapter;
        holder = poiviewholder;
    }

    @Override
    public final void onClick(View view)
    {
        int poiId = holder.poiId;
        // A negative id ignores the tap.
        if (poiId >= 0)
        {
            Trip trip = outer.activity.tripDatabase.getCurrentTrip();
            trip.dayNumber = outer.activity.getDayNumber();
            // The row's period type is stored in the trip's firstDay field and passed to
            // setCurrentDayAndPeriod as the period.
            trip.firstDay = holder.dayPeriod;
            outer.activity.tripDatabase.setCurrentDayAndPeriod(trip.dayNumber, trip.firstDay, trip.tripId, trip.position);
            outer.activity.settings.putBoolean(outer.activity.getHint(), true);
            outer.activity.settings.putBoolean(outer.activity.getSubtitle(), true);
            outer.activity.settings.putInt(outer.activity.getCategory(), poiId);
            outer.activity.settings.putInt(outer.activity.getPoiZoomKey(), outer.activity.mapView.getZoomLevel());
            outer.activity.settings.putInt(outer.activity.getCurrentSubjectKey(), holder.index);
            outer.activity.settings.putInt(outer.activity.getPositionKey(), holder.position);
            boolean flag;
            // wasSelected is true only for the first stop. For other stops, currentPosition comes
            // from loginAndPublish with the zero-based position; for example, position 3 passes 2.
            if (holder.position == 1)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            outer.activity.wasSelected = flag;
            if (!outer.activity.wasSelected)
            {
                outer.activity.currentPosition = outer.activity.loginAndPublish(holder.position - 1);
            }
            outer.activity.trip.firstDay = holder.dayPeriod;
            Navigator.getInstance();
            // holder.index is the trip id or subject id chosen in bindView, not the row position.
            TripDialogLauncher.showVisitDialog(outer.activity.getSupportFragmentManager(), holder.index, poiId);
        }
    }
}
