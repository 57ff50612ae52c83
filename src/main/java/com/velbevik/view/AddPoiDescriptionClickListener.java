/*
 * Opens the shared field editor for a new point's description. On click, it fills the
 * MessageBuilder singleton with the Description title and the current text of the activity's
 * description view, then asks the Navigator to start the edit screen.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.MessageBuilder;
import com.quito.guide.R;

// Referenced classes of package com.velbevik.view:
//            AddAPoiActivity

final class AddPoiDescriptionClickListener
    implements android.view.View.OnClickListener
{

    final AddAPoiActivity activity;

    public AddPoiDescriptionClickListener(AddAPoiActivity addapoiactivity)
    {
        super();
        activity = addapoiactivity;
    }

    @Override
    public final void onClick(View view)
    {
        MessageBuilder messagebuilder = MessageBuilder.getInstance();
        messagebuilder.titleRes = R.string.Description;
        messagebuilder.text = activity.descriptionView.getText().toString();
        // The builder is filled before this call, which receives only the activity, so the title
        // and text are left in the shared singleton rather than passed as arguments.
        Navigator.getInstance().startEditField(activity);
    }
}
