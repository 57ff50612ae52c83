/*
 * Coupon page that, on back, restarts the intent passed in the KY_PARENT_INTENT extra and then
 * closes itself; if that throws, it only closes.
 */
package com.velbevik.view;

import android.content.Intent;

public class GuideHtmlPoiBrowserCouponRelatedActivity extends
		GuideHtmlPoiBrowserCouponActivity {

	@Override
	protected final void getCurrentFragment() {
		try {
			startActivity((Intent) getIntent().getParcelableExtra("KY_PARENT_INTENT"));
			finish();
		} catch (Exception e) {
			finish();
		}
	}
	
}
