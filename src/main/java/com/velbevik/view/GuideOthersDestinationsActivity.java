/*
 * Shows other destinations in a web view and takes over every link tapped in it. A link is tested
 * in order: a ".pdf" ending opens through `GuideLauncher`, a URL containing the current guide slug
 * (case-insensitive) restarts the current trip, and a "?id=" query is treated as an app package to
 * launch or open. Back simply finishes the activity.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import java.util.Locale;

public class GuideOthersDestinationsActivity extends WebViewActivity {

	/** {@inheritDoc} */
	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		trackScreenChecked("Others/Other_Destinations", true);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.guide_others_destinations_activity;
	}

	@Override
	protected final void handleBack() {
		finish();
	}

	@Override
	protected final WebViewClient createWebViewClient() {
		return new WebViewClient() {

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// The order matters: a PDF link that also contains the slug opens as a PDF.
					if (url != null && url.endsWith(".pdf")) {
						GuideLauncher.openPdf(GuideOthersDestinationsActivity.this, url);
					} else if (url != null
							&& url.toLowerCase(Locale.getDefault()).contains(
									getTripDao().getGuideSlug().toLowerCase(Locale.getDefault()))) {
						Navigator.getInstance().startTripFromDao(GuideOthersDestinationsActivity.this,
								getTripDao());
					} else if (url != null && url.indexOf("?id=") > 0) {
						// For ".../details?id=com.example.app" the id is "com.example.app";
						// anything after it, such as "&hl=en", stays in the id. `indexOf` > 0
						// ignores "?id=" at position 0.
						String pkgId = url.substring(url.indexOf("?id=") + 4);
						if (MtripUtils.isPackageInstalled(pkgId, getApplicationContext())) {
							MtripUtils.launchApp(pkgId, GuideOthersDestinationsActivity.this);
						} else if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}						
					}

				} catch (Exception e) {
					// Any exception here, including a null slug from the DAO, shows an error
					// naming the package and the URL.
					showError(getPackageName() + " Can't launch " + url + " " + e.getMessage());
				}
				// Returning true for every URL means the web view never navigates on its own, so
				// links that match no branch do nothing.
				return true;
			}
		};
	}

	@Override
	protected final int onVisitUpdated() {
		return 0;
	}

}
