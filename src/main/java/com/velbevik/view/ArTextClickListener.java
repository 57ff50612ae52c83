/*
 * Selects a subject in the augmented reality screen when its label is tapped: the activity's view
 * is reset, then the stored position is selected with the tapped TextView. Clicks on views that
 * are not TextViews are ignored.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

// Referenced classes of package com.velbevik.view:
//            AugmentedRealityActivity

final class ArTextClickListener
    implements android.view.View.OnClickListener
{

    final AugmentedRealityActivity activity;
    private final int position;

    public ArTextClickListener(AugmentedRealityActivity augmentedrealityactivity, int i)
    {
        activity = augmentedrealityactivity;
        position = i;
    }

    @Override
    public final void onClick(View view)
    {
        if (view instanceof TextView)
        {
            activity.resetView();
            activity.selectSubject(position, (TextView)view);
        }
    }
}
