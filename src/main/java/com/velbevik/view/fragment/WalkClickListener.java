/*
 * Switches the route mode to walking when the walk button is tapped. It clears the user-modified
 * route flag, marks walk added and subway (if present) not added, stores the checked state, and
 * saves and announces mode 1.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.AddRemoveButtonTextView;

final class WalkClickListener implements View.OnClickListener {
    final TransportModeViewFragment fragment;
    final AppPreferences prefs;
    final AddRemoveButtonTextView subwayButton, walkButton, carButton;

    WalkClickListener(TransportModeViewFragment rootview, AppPreferences preferences, AddRemoveButtonTextView subway, AddRemoveButtonTextView walk, AddRemoveButtonTextView car){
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
            subwayButton.setAdded(false);
        }
        walkButton.setAdded(true);

        // Subway has just been set not added, so this is expected to be false. With no subway
        // button it is false by the null check.
        boolean isSecondButtonChecked = subwayButton != null && subwayButton.getAdded();
        AppPreferences.setSecondBtnChecked(isSecondButtonChecked, fragment.getActivity().getApplicationContext());

        prefs.putInt("KEY_ROUTE_MODE", 1);
        // The parent fragment is tried first, then the activity. If neither implements
        // OnPageSelectedListener, the saved mode 1 is the only effect.
        if (fragment.getParentFragment() instanceof OnPageSelectedListener) {
            ((OnPageSelectedListener) fragment.getParentFragment()).onPageSelected(1);
        } else if (fragment.getActivity() instanceof OnPageSelectedListener) {
            ((OnPageSelectedListener) fragment.getActivity()).onPageSelected(1);
        }
    }
}
