/*
 * Shows a point of interest from the pass-tour list using a search loader. Going back reopens the
 * pass-tour list with the selected id, and GuideBrowserListPassTourActivity is named as its
 * subject class.
 */
package com.velbevik.view;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.SearchCursor;

public class GuideHtmlPoiBrowserListPassTourActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final GuideQuery getDataProvider() {
		return new SearchCursor();
	}

	@Override
	protected final void handleBack() {
		super.handleBack();
		Navigator.getInstance().startPassTourList(selectedId, this);
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserListPassTourActivity.class;
	}

}
