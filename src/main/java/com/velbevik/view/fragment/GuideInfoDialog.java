package com.velbevik.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

/**
 * Information about the installed guide (subject 900006 of the guide home): its name, the app
 * version and the date of its content.
 */
public class GuideInfoDialog extends BaseDialogFragment {

    public static GuideInfoDialog newInstance() {
        return new GuideInfoDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The message is the displayed version, then on the next line the content's update text. A
        // null button listener makes OK only dismiss.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.userDisplayedVersion) + "\n" + MtripUtils.getLastUpdateText(getPrimaryDao()))
                .setPositiveButton(getString(R.string.OK), null)
                .create();
    }
}
