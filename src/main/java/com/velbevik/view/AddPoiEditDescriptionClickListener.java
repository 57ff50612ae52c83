/*
 * Opens the shared field editor for the description of a point being edited. It puts the
 * Description title and the current text of the description view into the MessageBuilder
 * singleton, then starts the edit screen through the Navigator.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.MessageBuilder;
import com.quito.guide.R;

// Referenced classes of package com.velbevik.view:
//            AddAPoiEditActivity

final class AddPoiEditDescriptionClickListener
    implements android.view.View.OnClickListener
{

    final AddAPoiEditActivity activity;

    public AddPoiEditDescriptionClickListener(AddAPoiEditActivity addapoieditactivity)
    {
        super();
        activity = addapoieditactivity;
    }

    @Override
    public final void onClick(View view)
    {
        MessageBuilder messagebuilder = MessageBuilder.getInstance();
        messagebuilder.titleRes = R.string.Description;
        messagebuilder.text = activity.descriptionView.getText().toString();
        // The singleton must already hold the title and text here, because startEditField is
        // handed only the activity.
        Navigator.getInstance().startEditField(activity);
    }
}
