/*
 * Dialog that invites the user to update the guide. Creating it stores the current time under a
 * per-app preference key, and cancelling it overwrites that value with -1. Its view shows how many
 * days old the guide data is and wires the no and yes buttons to DismissClickListener and
 * ConfirmClickListener.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

/**
 * Dialog that offers to update the guide.
 */
public class PopUpDialogFragment extends BaseDialogFragment {

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getActivity().getApplicationContext();
        // The key includes the app name, so each app keeps its own last-display time.
        AppPreferences.getInstance(context).putLong("KY_LAST_POP_UP_DISPLAY_"
                + AppConfig.getInstance(context).getAppName(), System.currentTimeMillis());
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        final Context context = getActivity().getApplicationContext();
        // -1 is written only on cancel (back press or outside tap); closing through either button
        // calls dismiss, which keeps the creation time.
        AppPreferences.getInstance(context).putLong("KY_LAST_POP_UP_DISPLAY_"
                + AppConfig.getInstance(context).getAppName(), -1L);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.alert_update_mtrip_guide_activity, container);
        final TextView image = (TextView) view.findViewById(R.id.itemToBeShareTV);
        // The day count is cast to int and floored at 1, so data that gives 0 days shows "1".
        image.setText("" + Math.max(1,
                (int) AppUtils.daysBetween(MtripUtils.getDataTimestamp(getPrimaryDao()), System.currentTimeMillis())));
        view.findViewById(R.id.noBtn).setOnClickListener(new DismissClickListener(this));
        view.findViewById(R.id.yesBtn).setOnClickListener(new ConfirmClickListener(this));

        return view;
    }

}
