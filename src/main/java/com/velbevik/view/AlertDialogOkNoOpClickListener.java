/*
 * Click listener for AlertDialogMtripActivity. It consumes clicks on the view it is attached to
 * without acting on them.
 */
package com.velbevik.view;

import android.view.View;

final class AlertDialogOkNoOpClickListener
    implements android.view.View.OnClickListener
{

    /**
     * Intentionally empty, so the OK button does nothing while this listener is attached.
     */
    public final void onClick(View view)
    {

    }

    AlertDialogOkNoOpClickListener(AlertDialogMtripActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AlertDialogMtripActivity activity;
}
