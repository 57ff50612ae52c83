package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quito.guide.R;

public class WaitingDialog extends PopupDialogFragment {

	/**
	 * Shows the waiting dialog of a dialog id: a progress indicator with no message and no
	 * button, replacing any other loading dialog.
	 */
	public static WaitingDialog show(FragmentManager fm, final int dialogId) {
		return showWaitingDialog(fm, null, null, null, dialogId, null);
	}

	/**
	 * Removes the waiting dialog, if one is shown.
	 */
	public static void dismiss(FragmentManager fm) {
		hideLoading(fm);
	}
	
	public static WaitingDialog showWaitingDialog(FragmentManager fm,
			final String buttonLeftText, final String buttonRightText,
			final String message, final int dialogId, final String data) {
		removeFragmentByTag(fm, "loading");
		final WaitingDialog dialogFragment = new WaitingDialog();
		dialogFragment.setStyle(STYLE_NO_TITLE, 0);
		final Bundle args = new Bundle();
		args.putInt("facebook-session", dialogId);
		args.putString("KEY_BTN_LEFT", buttonLeftText);
		args.putString("KEY_BTN_RIGHT", buttonRightText);
		args.putString("KY_DATA", data);
		args.putString("KY_TEXT", message);
		dialogFragment.setArguments(args);

		dialogFragment.show(fm,"loading");
		// shown at once, so a hide that follows finds it
		fm.executePendingTransactions();
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Only the right button text is shown; the left text and data arguments are stored but
		// unused here.
		View view = inflater.inflate(R.layout.popup_warning_waiting_dialog, container);
		((TextView)view.findViewById(R.id.messageTV)).setText(getArguments().getString("KY_TEXT"));
		TextView okBtn = (TextView) view.findViewById(R.id.okBtn);
		okBtn.setText(getArguments().getString("KEY_BTN_RIGHT"));
		// Without a button text it is a plain waiting dialog: a progress indicator only.
		if (getArguments().getString("KEY_BTN_RIGHT") == null) {
			okBtn.setVisibility(View.GONE);
			view.findViewById(R.id.messageTV).setVisibility(View.GONE);
			((ViewGroup) view).addView(new ProgressBar(inflater.getContext()), 0);
		}
		okBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View v) {
				// The id passed to the listener is the stored dialogId, so callers tell dialogs
				// apart by it.
				if(getParentFragment() instanceof PhotoActionListener) {
					((PhotoActionListener)getParentFragment()).onPhotoDeleted(getArguments().getInt("facebook-session"),null);
				} else if(getActivity() instanceof PhotoActionListener) {
					((PhotoActionListener)getActivity()).onPhotoDeleted(getArguments().getInt("facebook-session"),null);
				}
				dismiss();
			}
		});
		

		return view;
	}
}
