/*
 * Shows route-mode buttons for walking and, when the trip has multiple stations, for subway. Each
 * button is wired to a listener that shares the same preferences, and the saved mode is shown as
 * selected. The car button is found but hidden.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.TripSettings;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.quito.guide.R;

/**
 * Fragment that contains two choices of transport : walk or metro
 */
public class TransportModeViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AbstractMtripActivity. multipleStations decides both the layout and
        // whether a subway button is used at all.
        boolean hasMetro = TripSettings.getInstance(((AbstractMtripActivity)getActivity()).getTripDao()).multipleStations;
        View rootView = !hasMetro ?
                inflater.inflate(R.layout.transport_mode_view_fragment_no_metro, container, false) :
                inflater.inflate(R.layout.transport_mode_view_fragment, container, false) ;

        AddRemoveButtonTextView walkButton = (AddRemoveButtonTextView) rootView.findViewById(R.id.walkBtn);
        // Without metro the subway button stays null, and both listeners check for null before
        // touching it.
        AddRemoveButtonTextView subwayButton = hasMetro ? (AddRemoveButtonTextView) rootView.findViewById(R.id.subwayBtn) : null;
        AddRemoveButtonTextView carButton = (AddRemoveButtonTextView) rootView.findViewById(R.id.carBtn);
        // The car button is looked up without a null check, so both layouts must contain it.
        carButton.setVisibility(View.GONE);

        AppPreferences preferences = AppPreferences.getInstance(getActivity().getApplicationContext());
        // Both listeners get the same three buttons, so each can set its own state and clear the
        // other's.
        walkButton.setOnClickListener(new WalkClickListener(this, preferences, subwayButton, walkButton, carButton));

        if(subwayButton != null) {
            subwayButton.setOnClickListener(new SubwayClickListener(this, preferences, subwayButton, walkButton, carButton));
        }

        // Mode 1 is walk, 2 is subway, and 1 is the default. Any other stored value, say 3, leaves
        // subway off and still selects walk through !isSubway.
        boolean isWalk = preferences.getInt("KEY_ROUTE_MODE", 1) == 1;
        boolean isSubway = preferences.getInt("KEY_ROUTE_MODE", 1) == 2;
        preferences.getInt("KEY_ROUTE_MODE", 1);
        walkButton.setAdded(isWalk || !isSubway);
        if(subwayButton != null) {
            subwayButton.setAdded(isSubway);
        }

        return rootView;
    }
}
