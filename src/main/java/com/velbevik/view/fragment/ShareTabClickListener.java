/*
 * Highlights the share tab, then opens the trip journal when the trip's settings enable it.
 * Otherwise it opens the subway view with the arguments "" and "1".
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.util.TripSettings;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

final class ShareTabClickListener implements View.OnClickListener{
    final ToolBarFragment fragment;

    ShareTabClickListener(ToolBarFragment toolBarFragment){
        fragment = toolBarFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectTab(R.id.shareRL);
        TripDao trip = ((AbstractMtripActivity) fragment.getActivity()).getTripDao();
        // The same journalEnabled setting is what chooses the toolbar layout in ToolBarFragment.
        if(!TripSettings.getInstance(trip).journalEnabled) {
            Navigator.getInstance().startSubway(fragment.getActivity(), "", "1");
        }else{
            Navigator.getInstance().startTripJournal(fragment.getActivity(), trip);
        }
    }
}
