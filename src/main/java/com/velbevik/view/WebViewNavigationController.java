/*
 * Drives forward and back buttons from the activity's WebView history instead of from a list,
 * which is why it is built on ListPager with a null list. A button press moves through the history
 * only when a step exists. The update methods enable or disable each button to match canGoForward
 * and canGoBack, along with the arrow image inside it when the button is a ViewGroup.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.ListPager;
import com.quito.guide.R;

final class WebViewNavigationController extends ListPager<String> {

	final InternalWebViewPageActivity activity;

	public WebViewNavigationController(final InternalWebViewPageActivity activity, View forwardBtn, View backwardBtn) {
		super(null, forwardBtn, backwardBtn);
		this.activity = activity;
		// Sets the starting button states; nothing changes while the activity has no WebView yet.
		updateForwardState(nextView, false);
		updateBackState(previousView, false);
	}

	@Override
	public final void goForward() {
		if ((activity.webView != null) && activity.webView.canGoForward()) {
			activity.webView.goForward();
		}
	}

	@Override
	public final void goBack() {
		if ((activity.webView != null) && activity.webView.canGoBack()) {
			activity.webView.goBack();
		}
	}

	@Override
	public final void updateForwardState(final View forwardBtn, final boolean forceRefresh) {
		if (activity.webView != null) {
			boolean canGo = activity.webView.canGoForward();
			if (canGo) {
				if (forwardBtn instanceof ViewGroup) {
					forwardBtn.findViewById(R.id.nextPictureIV).setEnabled(true);
				} else {
					forwardBtn.setEnabled(true);
				}
			} else {
				if (forwardBtn instanceof ViewGroup) {
					activity.findViewById(R.id.nextPictureIV).setEnabled(false);
				} else {
					forwardBtn.setEnabled(false);
				}
			}
			// After the child image is handled, the button itself ends up enabled exactly when
			// navigation is possible.
			forwardBtn.setEnabled(canGo);
		}
	}

	@Override
	public final void updateBackState(final View backwardBtn, final boolean forceRefresh) {
		if (activity.webView != null) {
			boolean canGo = activity.webView.canGoBack();
			if (canGo) {
				if (backwardBtn instanceof ViewGroup) {
					backwardBtn.findViewById(R.id.previousPictureIV).setEnabled(true);
				} else {
					backwardBtn.setEnabled(true);
				}
			} else {
				if (backwardBtn instanceof ViewGroup) {
					backwardBtn.findViewById(R.id.previousPictureIV).setEnabled(false);
				} else {
					backwardBtn.setEnabled(false);
				}
			}
			backwardBtn.setEnabled(canGo);

		}
	}
}
