/*
 * Web view screen that highlights one toolbar tab and replaces the back action.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;

import com.velbevik.Navigator;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

import java.io.File;

public class InfoTabWebViewActivity extends WebViewActivity {

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		ToolBarFragment toolbarFragment = (ToolBarFragment)getSupportFragmentManager()
		.findFragmentById(R.id.toolbarFragment);
		toolbarFragment.selectTab(R.id.shareRL);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.info_tab_web_view_activity;
	}

	@Override
	protected final void handleBack() {
		// Back first walks the page history when the web view has focus. Otherwise, if the load
		// flag is set, it deletes the file named by the url extra, then hands control to
		// Navigator.
		if (webView.isFocused() && webView.canGoBack()) {
			webView.goBack();
		} else {
			 Intent intent = getIntent();
			if (intent != null) {
				 String pathUrl =
					intent.getStringExtra("url_web_view_key");
				 boolean isLoadWebView = intent.getBooleanExtra("is_load_web_view_key", false);
				 if (isLoadWebView) {
					 File file = new File(pathUrl);
					 file.delete();
				 }
				
			}
			Navigator.getInstance().startVoyage(this, true);
		}
	}
}
