/*
 * Builds a footer that offers the premium guide. When connected, it fills in the included-features
 * text and a place count, then wires the upgrade and already-bought buttons to their listeners;
 * when offline, it hides itself.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

/**
 * A fragment that shows the upgrade option for the full guide at the bottom of a list
 */
public class PreviousFooterFragment extends AbstractTripFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with the container for layout params only, without attaching, so the
        // footer layout itself is returned and hidden.
        View rootView = inflater.inflate(R.layout.preview_footer_fragment, container, false);

        // Offline, the inflated footer is returned with visibility GONE, so it takes no space and
        // its buttons get no listeners.
        if(isConnected()) {
            Context context = getActivity().getApplicationContext();
            AppConfig.getInstance(context);
            // The place count is read from preferences keyed by this app's package.
            int i = AppPreferences.getMapModeWithUserPoi(AppConfig.getAppPackage
                    (context), context);
            TextView detailedInfoV = (TextView) rootView.findViewById(R.id.detailedInfoTV);
            TextView premiumI = (TextView) rootView.findViewById(R.id.moreItemTV);
            premiumI.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            detailedInfoV.setText(getString(R.string.also_included_tow_points____Offline_maps___Navigation___Trip_Genius___Add_your_own_places___Sync_itineraries_between_devices));
            // A stored count of zero or below is replaced by 1000. Example: a stored 0 shows 1000
            // places, while a stored 250 is shown as is.
            if(i <= 0) {
                i = 1000;
            }
            premiumI.setText(getString(R.string.Get__decimalValue__places_in_the_premium_guide, i));
            // Both listeners keep this fragment so they can reach its activity and its message
            // dialogs when tapped.
            rootView.findViewById(R.id.upgradeBtn).setOnClickListener(new UpgradeClickListener(this));
            rootView.findViewById(R.id.alreadyBougthBtn).setOnClickListener(new AlreadyBoughtClickListener(this));
        }else{
            rootView.setVisibility(View.GONE);
        }
        return rootView;
    }}
