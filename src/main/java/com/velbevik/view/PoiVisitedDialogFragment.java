/*
 * Yes/no popup about one point of interest that reports the answer to whichever host implements
 * PhotoActionListener. newInstance removes any "loading" fragment, stores a fixed request code and
 * the point's id in the arguments, then shows the dialog. onCreateView reads the id back to fill
 * the title with the attraction name. Yes calls onPhotoSelected and no calls onPhotoDeleted, each
 * with the request code and the id as a string, and either button then dismisses the dialog.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.fragment.PhotoActionListener;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.quito.guide.R;

public class PoiVisitedDialogFragment extends PopupDialogFragment implements View.OnClickListener {

	/**
	 * The dialog is shown before this returns, so callers must not call show again.
	 */
	public static PoiVisitedDialogFragment newInstance(FragmentManager fragmentManager, int poiId) {
		removeFragmentByTag(fragmentManager, "loading");
		PoiVisitedDialogFragment fragment =  new PoiVisitedDialogFragment();
		fragment.setStyle(STYLE_NO_TITLE, 0);
		Bundle bundle = new Bundle();
		// Request code echoed back to the listener so the host can tell which dialog answered.
		bundle.putInt("facebook-session", 38);
		bundle.putInt("ID_POI_KEY", poiId);
		fragment.setArguments(bundle);
		fragment.show(fragmentManager, PoiVisitedDialogFragment.class.toString());
		return fragment;
	}
	
	int poiId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.trip_activity_poi_visited_dialog, container);
		// Falls back to -1 when the arguments lack the id, and that value then goes to the name
		// lookup unchanged.
		poiId = getArguments().getInt("ID_POI_KEY", -1);
		TextView title = (TextView) rootView.findViewById(R.id.poiNameTV);
		title.setText(getPrimaryDao().getAttractionName(poiId));
		rootView.findViewById(R.id.noBtn).setOnClickListener(this);
		rootView.findViewById(R.id.yesBtn).setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yesBtn:
			// The parent fragment is tried before the activity; if neither implements the
			// listener, the answer is dropped but the dialog still closes.
			if (getParentFragment() instanceof PhotoActionListener) {
				((PhotoActionListener)getParentFragment()).onPhotoSelected(getArguments().getInt("facebook-session"), String.valueOf(getArguments().getInt("ID_POI_KEY")));
			} else if (getActivity() instanceof PhotoActionListener) {
				((PhotoActionListener)getActivity()).onPhotoSelected(getArguments().getInt("facebook-session"), String.valueOf(getArguments().getInt("ID_POI_KEY")));
			}
			dismiss();
			break;
		case R.id.noBtn:
			if (getParentFragment() instanceof PhotoActionListener) {
				((PhotoActionListener)getParentFragment()).onPhotoDeleted(getArguments().getInt("facebook-session"), String.valueOf(getArguments().getInt("ID_POI_KEY")));
			} else if (getActivity() instanceof PhotoActionListener) {
				((PhotoActionListener)getActivity()).onPhotoDeleted(getArguments().getInt("facebook-session"), String.valueOf(getArguments().getInt("ID_POI_KEY")));
			}
			dismiss();
			break;
		}
	}
	
}
