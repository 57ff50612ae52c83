/*
 * Fragment that shows the current map area on a button and lets the user change it through a name
 * dialog. When filtering is off, the view is hidden. Otherwise it refreshes the DAO's current box
 * unless the callback host reports a selection, looks up the region to show, and on click opens
 * EditNameFragment with itself as target. The dialog's result updates the label and notifies the
 * parent fragment, or else the activity, if it implements AreaSelectionCallback.
 */
package com.velbevik.view.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.TripSettings;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.EditNameFragment;
import com.quito.guide.R;

public class CityAreaSelectorFragment extends BaseFragment {

	protected int centerColor;
	protected int edgeColor;
	/**
	 * Stays null when filtering is disabled, because it is only looked up in that branch; setArea
	 * checks for this.
	 */
	private TextView displayText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		centerColor  = getResources().getColor(R.color.gradian_mtrip_alert_green_level_center); 
		edgeColor  = getResources().getColor(R.color.gradian_mtrip_alert_green_level_center);

	}

	public final void setArea(MapRegion region){
		if (displayText!=null && region!=null && !isActivityGone()) {
			displayText.setText(region.getDisplayName(getActivity().getApplicationContext()));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// 34 is the request code given to the dialog in the click listener below, so only that
		// dialog's result is handled.
		if (requestCode==34 && resultCode == Activity.RESULT_OK && data!=null) {
			String display = data.getStringExtra("title_key");
			displayText.setText(display);
			

			// The parent fragment takes priority over the activity, so at most one of them is told
			// about the selection.
			if (this.getParentFragment() instanceof AreaSelectionCallback) {
				((AreaSelectionCallback)getParentFragment()).onAreaSelected();
			}else if (this.getActivity() instanceof AreaSelectionCallback) {
				((AreaSelectionCallback)getActivity()).onAreaSelected();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TripSettings tripSettings = TripSettings.getInstance(getPrimaryDao());


		View rootView = inflater.inflate(R.layout.filter_btn, container, false);
		
		
		
		if (!tripSettings.filterEnabled) {
			rootView.setVisibility(View.GONE);
		}else {
			displayText = (TextView) rootView.findViewById(R.id.textDisplayBtnTV);

			// The current box is refreshed unless the host reports an existing selection; with no
			// callback host it is always refreshed.
			if (this.getParentFragment() instanceof AreaSelectionCallback) {
				if (!((AreaSelectionCallback)getParentFragment()).hasSelection()){
					this.getPrimaryDao().refreshCurrentBox();
				}
			}else if (this.getActivity() instanceof AreaSelectionCallback) {
				if (!((AreaSelectionCallback)getActivity()).hasSelection()){
					this.getPrimaryDao().refreshCurrentBox();
				}
			}else {
				this.getPrimaryDao().refreshCurrentBox();
			}


			MapRegion region = null;
			
			// Without a callback host, region stays null and the label keeps its layout text.
			if (this.getParentFragment() instanceof AreaSelectionCallback) {
				boolean selected = ((AreaSelectionCallback)getParentFragment()).hasSelection();
				region = this.getPrimaryDao().findBox(selected , false, false, false);
			}else if (this.getActivity() instanceof AreaSelectionCallback) {
				boolean selected = ((AreaSelectionCallback)getActivity()).hasSelection();
				region = this.getPrimaryDao().findBox(selected, false, false, false);

			}
			
			if (region!=null){
				displayText.setText(region.getDisplayName(getActivity().getApplicationContext()));
			}
			rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EditNameFragment editNameDialog = new EditNameFragment();
					FragmentManager fm = CityAreaSelectorFragment.this.getActivity().getSupportFragmentManager();
					// Setting the target fragment routes the dialog's result back to
					// onActivityResult here, with request code 34.
					editNameDialog.setTargetFragment(CityAreaSelectorFragment.this, 34);
					editNameDialog.show(fm, "fragment_edit_name5");
				}
				
			});

		}

		return rootView;
	}
}
