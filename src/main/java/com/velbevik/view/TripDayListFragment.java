/*
 * One pager page listing the visits of a single trip day. onCreate reads the day index from the
 * "num" argument, onActivityCreated starts the load task that fills the list, and onCreateView
 * prepares a transparent list that supports dragging. Tapping a visit row copies its day and
 * period into the activity, persists them and opens SwitchPoiDialogFragment for that row.
 */
package com.velbevik.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbevik.Navigator;
import com.velbevik.view.component.TouchInterceptor;
import com.quito.guide.R;

/**
 * After recreation only the no-argument constructor runs, so onCreate has to recover the activity
 * itself.
 */
@SuppressLint("ValidFragment")
public final class TripDayListFragment extends ListFragment {

    TripActivitySwitchActivity activity;
    int dayIndex;

    public TripDayListFragment() {
        super();
    }

    public TripDayListFragment(final TripActivitySwitchActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers a fragment recreated through the no-argument constructor, where the activity
        // field is still null.
        if (activity == null && getActivity() instanceof TripActivitySwitchActivity) {
            activity = (TripActivitySwitchActivity) getActivity();
        }

        // With no arguments the index is 1, which the load task turns into day 2.
        dayIndex = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new TripDayCursorLoadTask(this).execute();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.trip_activity_switch_activity_list_pager, container, false);
        // The layout's list must be a TouchInterceptor, because the adapter starts drags through
        // it.
        final ListView listView = (TouchInterceptor) v.findViewById(android.R.id.list);
        
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setSaveEnabled(false);
        listView.setScrollingCacheEnabled(true);
        listView.setTextFilterEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
        return v;
    }

    @Override
    public final void onListItemClick(final ListView l, final View view, final int position, final long id) {
        final SwitchRowTag holder = (SwitchRowTag) view.getTag();
        final int c = holder.id;
        // Rows whose id is -2 are ignored; any other row updates the activity's current day before
        // the dialog opens.
        if (c != -2) {
            activity.currentDay.dayNumber = holder.dayNumber;
            activity.currentDay.firstDay = holder.dayPeriod;

            activity.tripDatabase.setCurrentDayAndPeriod(activity.currentDay.dayNumber, activity.currentDay.firstDay, activity.currentDay.tripId, activity.currentDay.position);
            Navigator.getInstance();
            SwitchPoiDialogFragment.newInstance(activity.getSupportFragmentManager(), holder.dayPeriod, holder.tripId, c);
        }
    }


}
