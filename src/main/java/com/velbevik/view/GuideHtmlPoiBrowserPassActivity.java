/*
 * Shows a point of interest in the pass flow, loaded by the tour-type id stored under the category
 * key. On back it restarts the intent passed in KY_PARENT_INTENT and closes. If that throws, it
 * opens the guide screen instead.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.TourTypeCursor;

public class GuideHtmlPoiBrowserPassActivity extends AbstractGuideHtmlPoiActivity{

	@Override
	public final GuideQuery getDataProvider() {
		return new TourTypeCursor(settings.getInt(getCategory()));
	}
	
	@Override
	protected final void handleBack() {
		super.handleBack();
		try {
			startActivity((Intent) getIntent().getParcelableExtra("KY_PARENT_INTENT"));
			finish();
		} catch (Exception e) {
			Navigator.getInstance().startGuide((Context) this);
		}
	}	
	
	@Override
	protected final Class<?> getSubjectClass() {
		// Names this class itself as its subject class.
		return GuideHtmlPoiBrowserPassActivity.class;
	}
	
}
