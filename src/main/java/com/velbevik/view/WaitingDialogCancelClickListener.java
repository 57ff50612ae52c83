/*
 * Cancel-button listener for a waiting ProgressDialog. It sets the static
 * ItineraryBuilder.cancelled flag and dismisses the dialog it was built with.
 */
package com.velbevik.view;

import android.app.ProgressDialog;
import android.view.View;

import com.velbevik.itinerary.ItineraryBuilder;

final class WaitingDialogCancelClickListener
    implements android.view.View.OnClickListener
{

    final AbstractMtripActivity activity;
    final ProgressDialog dialog;

    WaitingDialogCancelClickListener(AbstractMtripActivity activity, ProgressDialog dialog)
    {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // The cancel button stops ItineraryBuilder the same way as cancelling the dialog, then
        // closes it.
        ItineraryBuilder.cancelled = true;
        // Unlike cancel, dismiss does not call an OnCancelListener, so the flag has to be set
        // directly before it.
        dialog.dismiss();
    }
}
