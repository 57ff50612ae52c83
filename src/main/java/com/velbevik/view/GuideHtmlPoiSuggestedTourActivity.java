/*
 * Shows a point of interest of a suggested tour, using a string-id loader filtered by the id
 * stored under the category key. On back it restarts the KY_PARENT_INTENT intent and closes, or
 * opens the guide screen if that throws.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.StringIdCursor;

public class GuideHtmlPoiSuggestedTourActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final GuideQuery getDataProvider() {
		return new StringIdCursor();
	}
	
	@Override
	protected final Object getFilterArgument() {
		// Returns null while settings is not yet available; otherwise returns the stored id boxed
		// as an Integer.
		return settings == null ? null : Integer.valueOf(settings.getInt(getCategory()));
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
		return GuideHtmlPoiSuggestedTourActivity.class;
	}
}
