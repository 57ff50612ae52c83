/*
 * Inflates the back-button layout and, when it is clicked, passes exit code 7 to the hosting
 * activity if that activity implements OnBackButtonClick. Subclasses only choose the layout,
 * through getLayoutResId.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quito.guide.R;

public class BackButtonFragment extends Fragment {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View backBtn = inflater.inflate(getLayoutResId(), container, false);
		 
		 if(backBtn != null)
		 {
			 backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int EXIT_CODE = 7;
			
						Activity activity = getActivity();
						if(activity != null && activity instanceof OnBackButtonClick)
							((OnBackButtonClick) activity).onBackButtonClick(EXIT_CODE);
					}
				});
		 }
		 
		 return backBtn;
	}
	
	/**
	 * Subclasses override this to swap the layout; the click handling stays the same.
	 */
	protected int getLayoutResId() {
        return R.layout.back_btn_layout;
    }
}
