/*
 * Closes the add-to-trip dialog when its cancel button is tapped, saving nothing. The dialog's
 * onDismiss then removes the stored POI id from preferences.
 */
package com.velbevik.view;

import android.view.View;

// Referenced classes of package com.velbevik.view:
//            AddToTripDialogFragment

final class AddToTripCancelListener
    implements android.view.View.OnClickListener
{

    final AddToTripDialogFragment dialog;

    AddToTripCancelListener(AddToTripDialogFragment addtotripdialogfragment)
    {
        dialog = addtotripdialogfragment;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
