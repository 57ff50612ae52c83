/*
 * Popup dialog that does not cancel when the user touches outside it. showPersistentDialog builds
 * one under a tag the caller chooses, first removing any fragment that already uses that tag. It
 * passes the button texts, message, data and dialog id through the arguments bundle.
 */
package com.velbevik.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public final class PersistentDialog extends PopupDialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle arg0) {
		final Dialog dialog = super.onCreateDialog(arg0);
		// Overrides the base touch-outside setting; showPersistentDialog creates a
		// PersistentDialog, so that dialog gets this override.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static PopupDialogFragment showPersistentDialog(FragmentManager fm,
			final String buttonLeftText, final String buttonRightText,
			final String message, final int dialogId, final String data,
			String tag) {
		// The tag comes from the caller rather than being fixed to "loading", so only a fragment
		// with that same tag is replaced.
		removeFragmentByTag(fm, tag);

		final PopupDialogFragment dialogFragment = new PersistentDialog();
		dialogFragment
				.setStyle(PersistentDialog.STYLE_NO_TITLE, 0);
		final Bundle args = new Bundle();
		args.putInt("facebook-session", dialogId);
		args.putString("KEY_BTN_LEFT", buttonLeftText);
		args.putString("KEY_BTN_RIGHT", buttonRightText);
		args.putString("KY_DATA", data);
		args.putString("KY_TEXT", message);
		dialogFragment.setArguments(args);

		dialogFragment.show(fm, tag);
		return dialogFragment;
	}

}
