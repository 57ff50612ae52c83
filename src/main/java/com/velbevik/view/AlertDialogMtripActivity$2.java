package com.velbevik.view;

import android.view.View;

final class AlertDialogMtripActivity$2
    implements android.view.View.OnClickListener
{

    /**
     * Intentionally empty, so the OK button does nothing while this listener is attached.
     */
    public final void onClick(View view)
    {

    }

    AlertDialogMtripActivity$2(AlertDialogMtripActivity activity)
    {
        super();
        this.activity = activity;
    }

    final AlertDialogMtripActivity activity;
}
