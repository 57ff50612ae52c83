/*
 * Shows a plain PopupDialogFragment under the tag "loading", replacing any earlier fragment that
 * has that tag. The button texts, message, data and dialog id are packed into the arguments
 * bundle.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public final class LoadingDialog extends PopupDialogFragment {

	public static PopupDialogFragment showLoadingDialog(FragmentManager fm,
			final String buttonLeftText, final String buttonRightText,
			final String message, final int dialogId, final String data) {
		removeFragmentByTag(fm, "loading");
		// The new instance is a PopupDialogFragment, not a LoadingDialog.
		final PopupDialogFragment dialogFragment = new PopupDialogFragment();
		dialogFragment.setStyle(STYLE_NO_TITLE, 0);
		final Bundle args = new Bundle();
		args.putInt("facebook-session", dialogId);
		args.putString("KEY_BTN_LEFT", buttonLeftText);
		args.putString("KEY_BTN_RIGHT", buttonRightText);
		args.putString("KY_DATA", data);
		args.putString("KY_TEXT", message);
		dialogFragment.setArguments(args);

		dialogFragment.show(fm,"loading");
		return dialogFragment;
	}

}
