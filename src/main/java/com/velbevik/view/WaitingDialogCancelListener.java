/*
 * Cancel listener for a waiting dialog that only raises the static ItineraryBuilder.cancelled
 * flag. Nothing here clears the flag again.
 */
package com.velbevik.view;

import android.content.DialogInterface;

import com.velbevik.itinerary.ItineraryBuilder;

final class WaitingDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final AbstractMtripActivity activity;

    WaitingDialogCancelListener(AbstractMtripActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // This shared static flag tells ItineraryBuilder to stop; it is set when the dialog is
        // dismissed with back or outside touch.
        ItineraryBuilder.cancelled = true;
    }
}
