/*
 * Shows the rate-the-app dialog and wires its three buttons to listeners for yes, later and never.
 * Each listener gets this dialog, records the user's choice and dismisses the dialog.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

public class RateAppDialogFragment extends BaseDialogFragment {

    public static RateAppDialogFragment showRateDialog(final FragmentManager fm) {
        final FragmentTransaction ft = fm.beginTransaction();
        // The tag is the class's toString text, the same tag passed to show below, so any earlier
        // instance is found and removed.
        final Fragment prev = fm.findFragmentByTag(RateAppDialogFragment.class.toString());

        if (prev != null) {
            ft.remove(prev);
        }

        // The removal is committed on its own before show, which runs its own transaction.
        ft.commit();

        final RateAppDialogFragment dialog = new RateAppDialogFragment();

        dialog.show(fm, RateAppDialogFragment.class.toString());

        return dialog;
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.rate_mtrip_guide_activity, container);

        // Each listener keeps a reference to this dialog, so it can reach the activity and dismiss
        // it.
        root.findViewById(R.id.yesRateItBtn).setOnClickListener(new RateYesListener(this));
        root.findViewById(R.id.remindMeLaterBtn).setOnClickListener(new RateLaterListener(this));
        root.findViewById(R.id.dontAskAgainBtn).setOnClickListener(new RateNoListener(this));

        return root;
    }
}
