/*
 * Highlights the map tab in the owning toolbar, then asks Navigator to open the exploration map
 * from the fragment's activity, passing true.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;
import com.quito.guide.R;

final class MapTabClickListener implements View.OnClickListener{
    final ToolBarFragment fragment;

    MapTabClickListener(ToolBarFragment toolBarFragment){
        fragment = toolBarFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectTab(R.id.mapRL);
        Navigator.getInstance().startExplorationMap(fragment.getActivity(), true);
    }
}
