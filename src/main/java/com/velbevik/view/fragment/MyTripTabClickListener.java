/*
 * Highlights the my-trip tab, then opens either the trip detail view or the trip itself, depending
 * on a saved detail-view flag.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.GuideHtmlPoiTripActivity;
import com.quito.guide.R;

final class MyTripTabClickListener implements View.OnClickListener{
    final ToolBarFragment fragment;

    MyTripTabClickListener(ToolBarFragment toolBarFragment){
        fragment = toolBarFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.selectTab(R.id.myTripRL);
        Activity context = fragment.getActivity();
        // When the saved flag says a detail view was open, the detail activity is reopened.
        // Otherwise the trip is started from the host activity's trip DAO, so the host must be an
        // AbstractMtripActivity.
        if (fragment.settings.getBoolean("KY_IS_DETAIL_VIEW_OPEN")) {
            Navigator.getInstance().startGuideActivity(context, GuideHtmlPoiTripActivity.class);
        } else {
            Navigator.getInstance().startTripFromDao(context, ((AbstractMtripActivity) fragment.getActivity()).getTripDao());
        }
    }
}
