/*
 * Highlights the more tab in the owning toolbar, then asks Navigator to open the more panel from
 * the fragment's activity, without reading or changing any state.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.Navigator;
import com.quito.guide.R;

final class MoreTabClickListener implements View.OnClickListener{
    final ToolBarFragment fragment;

    MoreTabClickListener(ToolBarFragment toolBarFragment){
        fragment = toolBarFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectTab(R.id.moreRL);
        Navigator.getInstance().startMorePanel(fragment.getActivity());
    }
}
