/*
 * Shows a full-screen waiting dialog whose only control is a back button that dismisses it.
 * showChecking first removes any fragment already registered under the "vtwocd" tag, in its own
 * committed transaction, and then shows a new instance under that same tag.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

public final class CheckingWaitFragment extends PopupDialogFragment{

	
	public static CheckingWaitFragment showChecking(final FragmentManager fragmentManager) {
		// Any exception while removing the old dialog is swallowed, so a new dialog is still
		// shown.
		try {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment prev = fragmentManager.findFragmentByTag("vtwocd");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.commit();
		} catch (Exception e) {
		}
		CheckingWaitFragment dialog = new CheckingWaitFragment();
		dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		// The new dialog reuses the "vtwocd" tag, so a later call finds this instance and removes
		// it first.
		dialog.show(fragmentManager, "vtwocd");
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.voyage_transport_wait_online_checking, container);
		
		res.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		return res;
	}

	
}
