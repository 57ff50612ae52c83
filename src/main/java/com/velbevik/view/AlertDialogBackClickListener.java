/*
 * Back-button listener for AlertDialogMtripActivity. It does nothing itself and passes each click
 * to the activity's handleBack.
 */
package com.velbevik.view;

import android.view.View;

final class AlertDialogBackClickListener
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        activity.handleBack();
    }

    AlertDialogBackClickListener(AlertDialogMtripActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AlertDialogMtripActivity activity;
}
