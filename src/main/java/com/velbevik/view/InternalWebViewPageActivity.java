/*
 * Web view screen whose client sends PDF links to GuideLauncher and loads every other link in
 * place. When a page finishes, it updates the previous and next controls and hides the loading
 * indicator. A button reopens the url extra in an external browser.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.velbevik.data.GuideLauncher;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class InternalWebViewPageActivity extends WebViewActivity {

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Returning true means the web view never loads a link on its own, so this client
			// decides each one.
			if (url != null && url.endsWith(".pdf")) {
				GuideLauncher.openPdf(InternalWebViewPageActivity.this, url);
			} else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Skipped while the activity is finishing, since callbacks can arrive after it starts
			// closing.
			if (!isFinishing()) {
				if (pictureNavigator != null) {
					pictureNavigator.updateButtons(null, -1);
				}
				InternalWebViewPageActivity.this.hideLoading(95);
			}
		}

	};

	WebViewNavigationController pictureNavigator;

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		RelativeLayout previousPictureLayout =
				(RelativeLayout) findViewById(R.id.previousPictureRL);
		RelativeLayout nextPictureLayout =
				(RelativeLayout) findViewById(R.id.nextPictureRL);

		pictureNavigator = new WebViewNavigationController(this, previousPictureLayout,
				nextPictureLayout);

		View openInWebViewBtn = findViewById(R.id.openInWebViewBtn);
		openInWebViewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pathUrl = getIntent().getStringExtra("url_web_view_key");
				if (StringUtils.isValidUrl(pathUrl)) {
					// Any failure here, such as no activity handling ACTION_VIEW, shows a short
					// toast instead.
					try {
						Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pathUrl));
						startActivity(webIntent);
					} catch (Exception e) {
						MtripUtils.showShortToast(InternalWebViewPageActivity.this, R.string.noBrowerFound);
					}
				}
			}

		});
		// The loading indicator is shown only when the caller sets this flag.
		boolean isLoadWebView = getIntent().getBooleanExtra("is_load_web_view_key", false);
		if (isLoadWebView) {
			showLoading(95);
		}
	}

	@Override
	protected void onDestroy() {
		pictureNavigator = null;
		if (webViewClient != null) {
			webViewClient = null;
		}
		super.onDestroy();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.internal_web_view_activity;
	}

	@Override
	protected final WebViewClient createWebViewClient() {
		return webViewClient;
	}

	@Override
	protected final void handleBack() {
		// Back closes the screen without walking the page history.
		finish();
	}

}
