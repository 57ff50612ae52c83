/*
 * Coupon page that goes to the guide screen through Navigator.startGuide when the user goes back.
 */
package com.velbevik.view;

import android.content.Context;

import com.velbevik.Navigator;

public class GuideHtmlPoiBrowserCouponSingleActivity extends
		GuideHtmlPoiBrowserCouponActivity {

	@Override
	protected final void getCurrentFragment() {
		Navigator.getInstance().startGuide((Context) this);
	}
	
}
