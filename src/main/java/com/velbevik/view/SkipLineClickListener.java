/*
 * Opens the pass browser screen for the current place when the skip-the-line button is clicked.
 * The settings keys written first share a suffix made of that screen's class name and the app
 * name, and set a pager view at position 0 for this place's dbId.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;

final class SkipLineClickListener implements View.OnClickListener {
	final PoiDetailFragment owner;
	

	SkipLineClickListener(PoiDetailFragment poiDetailActivity) {
		owner = poiDetailActivity;
	}

	@Override
	public void onClick(final View arg0) {
		final String BLANK_PREFIX = "_" + GuideHtmlPoiBrowserPassActivity.class.getName() + "_" + AppConfig.getInstance(owner.getActivity().getApplicationContext()).getAppName();
		owner.settings.putBoolean("KY_HAS_VIEW_PAGER" + BLANK_PREFIX, true);
		owner.settings.putBoolean("id_poi_key_of_br" + BLANK_PREFIX, false);
		owner.settings.putInt("id_poi_key_of_br" + BLANK_PREFIX, owner.poi.dbId);
		owner.settings.putInt("CURRENT_POSITION_POI" + BLANK_PREFIX, 0);
		Navigator.getInstance().startGuideActivityWithParent(owner.getActivity(), GuideHtmlPoiBrowserPassActivity.class, owner.getActivity().getIntent());
	}
}
