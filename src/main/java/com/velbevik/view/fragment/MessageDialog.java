/*
 * Creates and shows a MessageDialog, a WaitingDialog subclass. It removes whatever fragment holds
 * the chosen tag, packs the texts, data and dialog id into the arguments, and shows the new dialog
 * under that tag.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public final class MessageDialog extends WaitingDialog {

	public static MessageDialog showMessageDialog(FragmentManager fm,
			final String buttonLeftText, final String buttonRightText,
			final String message, final int dialogId, final String data) {
		// Uses the tag "loading", which the loading, upgrade and waiting helpers also use, so it
		// replaces any dialog they show.
		return showMessageDialogWithTag(fm, buttonLeftText, buttonRightText, message, dialogId, data, "loading");
	}

	public static MessageDialog showMessageDialogWithTag(
			FragmentManager fragmentManager, final String buttonLeftText,
			final String buttonRightText, final String message,
			final int dialogId, final String data, String tag) {
		removeFragmentByTag(fragmentManager, tag);
		final MessageDialog dialogFragment = new MessageDialog();
		dialogFragment.setStyle(STYLE_NO_TITLE, 0);
		final Bundle args = new Bundle();
		args.putInt("facebook-session", dialogId);
		args.putString("KEY_BTN_LEFT", buttonLeftText);
		args.putString("KEY_BTN_RIGHT", buttonRightText);
		args.putString("KY_DATA", data);
		args.putString("KY_TEXT", message);
		dialogFragment.setArguments(args);

		dialogFragment.show(fragmentManager,tag);
		return dialogFragment;
	}

}
