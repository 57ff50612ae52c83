/*
 * Ties a web view's own page history to the forward and back controls of a ListPager, so paging
 * steps through the pages the activity's webView has visited instead of a list. The pager is built
 * with a null list, and both moves check canGoForward or canGoBack before stepping. Each step also
 * adjusts the activity's shared urlLoadCount; when back steps bring it to zero or below, the
 * original content is reloaded from the launching intent's extras. The two update methods enable
 * or disable a control from the web view's history state, and the constructor runs both once so
 * the controls start in the right state.
 */
package com.velbevik.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.ListPager;
import com.quito.guide.R;

final class GuideAboutWebViewNavigator extends ListPager<String> {

	
	
	/**
	 * Host activity whose webView and urlLoadCount this navigator reads and changes.
	 */
	final GuideAboutWebViewActivity activity;
	
	// ==================================================================================
	
	@SuppressWarnings("unchecked")
	public GuideAboutWebViewNavigator (
			final GuideAboutWebViewActivity activity,
			final View forward, final View back) {
		// No list is passed, because the page order comes from the web view history.
		super(null, forward, back);
		this.activity = activity;
		
		// nextView and previousView are inherited from ListPager; if webView is still null here,
		// both update calls leave the controls as they are.
		updateForwardState(nextView, false);
		updateBackState(previousView, false);
	}

	// --------------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.component.ListPager#goForward()
	 */
	@Override
	public void goForward() {
		if ((activity.webView != null) && activity.webView.canGoForward()) {
			// The counter goes up before the forward step, so it holds how many pages the view is
			// ahead of the first loaded content.
			activity.urlLoadCount++;
			activity.webView.goForward();
		}
	}

	// --------------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.component.ListPager#goBack()
	 */
	@Override
	public void goBack() {
		if ((activity.webView != null) && activity.webView.canGoBack()) {
			// Mirrors the increment in goForward, e.g. two forward steps give 2, and two back
			// steps give 1 and then 0.
			activity.urlLoadCount--;
			activity.webView.goBack();
			// At zero or below the user is back at the start, so the starting content is loaded
			// again rather than relying on the history entry.
			if (activity.urlLoadCount <= 0) {
				final Intent intent = activity.getIntent();
				final String boddy  = intent.getStringExtra("data_web_view_key");
				final String url    = intent.getStringExtra("url_web_view_key");
				
				// Reset before reloading so a count that went negative cannot carry over into
				// later steps.
				activity.urlLoadCount = 0;
				activity.loadContent(boddy, url, intent.getBooleanExtra("is_load_web_view_key", false));
			}
		}
	}

	// --------------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.component.ListPager#updateForwardState(android.view.View, boolean)
	 */
	@Override
	public void updateForwardState(final View view, final boolean advanceFlag) {
		if (activity.webView != null) {
			final boolean bool = activity.webView.canGoForward();
			
			if (bool) {
				if (view instanceof ViewGroup) {
					view.findViewById(R.id.nextPictureIV).setEnabled(true);
				} else {
					view.setEnabled(true);
				}
			} else {
				if (view instanceof ViewGroup) {
					view.findViewById(R.id.nextPictureIV).setEnabled(false);
				} else {
					view.setEnabled(false);
				}
			}
			view.setEnabled(bool);
		}
	}

	// ---------------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.component.ListPager#updateBackState(android.view.View, boolean)
	 */
	@Override
	public void updateBackState(final View view, final boolean advanceFlag) {
		if (activity.webView != null) {
			final boolean bool = activity.webView.canGoBack();
			
			// Same scheme as updateForwardState, with the previousPictureIV child and canGoBack.
			if (bool) {
				if (view instanceof ViewGroup) {
					view.findViewById(R.id.previousPictureIV).setEnabled(true);
				} else {
					view.setEnabled(true);
				}
			} else {
				if (view instanceof ViewGroup) {
					view.findViewById(R.id.previousPictureIV).setEnabled(false);
				} else {
					view.setEnabled(false);
				}
			}
			view.setEnabled(bool);
		}
	}
}
