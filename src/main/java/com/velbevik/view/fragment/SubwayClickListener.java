/*
 * Switches the route mode to subway when the subway button is tapped. It clears the user-modified
 * route flag, marks subway added and walk not added, stores the checked state, and saves and
 * announces mode 2.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.AddRemoveButtonTextView;

final class SubwayClickListener implements View.OnClickListener {
    final TransportModeViewFragment fragment;
    final AppPreferences prefs;
    final AddRemoveButtonTextView subwayButton, walkButton, carButton;

    SubwayClickListener(TransportModeViewFragment rootview, AppPreferences preferences, AddRemoveButtonTextView subway, AddRemoveButtonTextView walk, AddRemoveButtonTextView car){
        fragment = rootview;
        prefs = preferences;
        subwayButton = subway;
        walkButton = walk;
        carButton = car;
    }

    @Override
    public final void onClick(View v) {
        prefs.remove("KEY_ROUTE_MODIFY_BY_USER");
        if(subwayButton != null) {
            subwayButton.setAdded(true);
        }
        walkButton.setAdded(false);
        // True only when the subway button exists and reports itself added, which is expected
        // right after setAdded(true). With no subway button, false is stored.
        boolean isSecondButtonChecked = subwayButton != null && subwayButton.getAdded();
        AppPreferences.setSecondBtnChecked(isSecondButtonChecked, fragment.getActivity().getApplicationContext());

        prefs.putInt("KEY_ROUTE_MODE", 2);
        // The parent fragment is tried before the activity. If neither implements
        // OnPageSelectedListener, no notice is sent, but mode 2 is already saved.
        if (fragment.getParentFragment() instanceof OnPageSelectedListener) {
            ((OnPageSelectedListener) fragment.getParentFragment()).onPageSelected(2);
        } else if (fragment.getActivity() instanceof OnPageSelectedListener) {
            ((OnPageSelectedListener) fragment.getActivity()).onPageSelected(2);
        }

    }
}
