package com.velbevik.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.velbevik.Navigator;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.PhotoActionListener;
import com.quito.guide.R;

/**
 * Offered once a new place is saved: add a picture to it (the picture screen of the place opens)
 * or later. Either way the activity then gets onPhotoSelected(45, null).
 */
public class UploadPhotoDialog extends BaseDialogFragment {

	/** Id reported to the activity when the dialog is done. */
	static final int DIALOG_ID = 45;

	/**
	 * The place id travels in the fragment arguments, which survive recreation, unlike fields.
	 */
	private static final String KEY_PLACE_ID = "KY_ID_POI";

	public static UploadPhotoDialog show(FragmentManager fm, int placeId) {
		UploadPhotoDialog dialog = new UploadPhotoDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_PLACE_ID, placeId);
		dialog.setArguments(args);
		// Back or an outside tap cannot dismiss it, so it closes only through one of the two
		// buttons, and both call done().
		dialog.setCancelable(false);
		// The class string is used as the fragment tag.
		dialog.show(fm, UploadPhotoDialog.class.toString());
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.add_picture))
				.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picture screen is started before done() reports to the activity.
						Navigator.getInstance().startChangePoiPicture(getActivity(),
								getArguments().getInt(KEY_PLACE_ID));
						done();
					}
				})
				.setNegativeButton(getString(R.string.Later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						done();
					}
				})
				.create();
	}

	private void done() {
		// A host that is not a PhotoActionListener, or a detached dialog, gets no report.
		if (getActivity() instanceof PhotoActionListener) {
			((PhotoActionListener) getActivity()).onPhotoSelected(DIALOG_ID, null);
		}
	}
}
