/*
 * Ties a web view's page history to the forward and back controls of a ListPager, which is built
 * with a null list. Forward and back steps run only when the activity's webView exists and
 * canGoForward or canGoBack allows them. The two update methods enable or disable each control
 * from that history state, and the constructor runs both once so the controls start in the right
 * state. Unlike the about-page variant, no load counter is kept and the start content is never
 * reloaded.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.ListPager;
import com.quito.guide.R;

final class GuideBookingWebViewNavigator extends ListPager<String> {

	
	
	/**
	 * Host activity whose webView is read on every step and update.
	 */
	final GuideBookingWebViewActivity activity;
	
	// ================================================================================
	
	@SuppressWarnings("unchecked")
	public GuideBookingWebViewNavigator (
			final GuideBookingWebViewActivity activity,
			final View forward, final View back) {
		// The null list leaves the page order to the web view history.
		super(null, forward, back);
		this.activity = activity;
		
		// nextView and previousView come from ListPager; with a null webView these calls leave the
		// controls unchanged.
		updateForwardState(nextView, false);
		updateBackState(previousView, false);
	}

	// ------------------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.component.ListPager#goForward()
	 */
	@Override
	public void goForward() {
		if ((activity.webView != null) && activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}

	// ------------------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.component.ListPager#goBack()
	 */
	@Override
	public void goBack() {
		if ((activity.webView != null) && activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}

	// ------------------------------------------------------------------------------
	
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

	// ------------------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.component.ListPager#updateBackState(android.view.View, boolean)
	 */
	@Override
	public void updateBackState(final View view, final boolean advanceFlag) {
		if (activity.webView != null) {
			final boolean bool = activity.webView.canGoBack();
			
			if (bool) {
				// Mirrors updateForwardState, using previousPictureIV and canGoBack.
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
