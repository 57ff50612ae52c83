/*
 * Upgrade popup with a message and a single button. Pressing the button reports the stored id to a
 * PhotoActionListener and then closes the dialog; the parent fragment is used if it is a listener,
 * otherwise the activity. showUpgradeDialog shows the popup under the "loading" tag, replacing any
 * fragment that has that tag.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quito.guide.R;

public final class UpgradeDialog extends PopupDialogFragment {

	public static UpgradeDialog showUpgradeDialog(
			FragmentManager fragmentManager,
			final String buttonLeftText, final String buttonRightText,
			final String message, final int dialogId, final String data) {
		removeFragmentByTag(fragmentManager, "loading");

		final UpgradeDialog dialogFragment = new UpgradeDialog();
		dialogFragment.setStyle(STYLE_NO_TITLE, 0);
		final Bundle args = new Bundle();
		// Stores the fixed id 2222 rather than the dialogId argument, and this is the id the
		// button click reports.
		args.putInt("facebook-session", 2222);
		args.putString("KEY_BTN_LEFT", buttonLeftText);
		args.putString("KEY_BTN_RIGHT", buttonRightText);
		args.putString("KY_DATA", data);
		args.putString("KY_TEXT", message);
		dialogFragment.setArguments(args);

		dialogFragment.show(fragmentManager,"loading");
		return dialogFragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.my_trip_activity_popup_preview, container);
		((TextView)view.findViewById(R.id.upgradeTV)).setText(getArguments().getString("KY_TEXT"));
		TextView keepBtn = (TextView) view.findViewById(R.id.upgradeBtn);
		// Only the right-hand button text is shown; the left text is stored in the arguments but
		// not read here.
		keepBtn.setText(getArguments().getString("KEY_BTN_RIGHT"));
		keepBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View v) {
				// The parent fragment takes precedence over the activity; if neither is a
				// listener, the click only dismisses the dialog.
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
