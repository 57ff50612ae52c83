/*
 * Base activity for Google in-app billing. onCreate creates a BillingHelper before calling
 * initServices, which subclasses extend and which starts auto-sync as the preferences request.
 * Activity results go to the helper first. Purchases and inventory queries go through the helper
 * only when it is idle. purchaseListener handles purchase results by storing the bought SKU,
 * notifying subclass hooks and opening the splash screen. Subclasses can override isInAppDisabled
 * to turn billing off.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velbevik.Navigator;
import com.velbevik.billing.util.BillingException;
import com.velbevik.billing.util.BillingHelper;
import com.velbevik.billing.util.InventoryListener;
import com.velbevik.billing.util.PurchaseListener;
import com.velbevik.billing.util.PurchaseResult;
import com.velbevik.billing.util.RouteRepository;
import com.velbevik.billing.util.RouteResult;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

/**
 * Extend this activity to deal with google in app billing
 *
 */
public abstract class AbstractInAppActivity extends FragmentActivity {

	/**
	 * Created in onCreate and disposed and cleared in onDestroy; the null checks keep later
	 * callbacks from using it.
	 */
	BillingHelper billingHelper;

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Without a helper, or with billing disabled, results go straight to the default handling.
		if (billingHelper == null || isInAppDisabled()) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			// Pass on the activity result to the helper for handling
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initServices so subclass setup can already use billing.
		billingHelper = new BillingHelper(this);
		initServices(savedInstanceState);
	}

	protected void initServices(final Bundle savedInstanceState) {
		// The two sync preferences are checked independently, so both launches can happen.
		if (AppPreferences.isAskSync(getApplicationContext())) {
			AutoSyncLauncher.startAutoSync(this, 1);
		}
		if (AppPreferences.isAskSyncJ(getApplicationContext())) {
			AutoSyncLauncher.startAutoSyncIfNeeded(this);
		}

	}

	@Override
	protected void onDestroy() {

		// Errors during teardown are swallowed so destruction always completes.
		try {
			super.onDestroy();

			if (billingHelper != null) {
				billingHelper.dispose();
				billingHelper = null;
			}

			inventoryListener = null;
			purchaseListener = null;
		} catch (final Exception exc) {
		}

	}

	/**
	 * @return false by default
	 */
	public boolean isBillingRequired() {
		return false;
	};

	/**
	 * Shows the generic error message on the panels that support it.
	 * @param text
	 */
	protected void showError(final String text) {
		// Only these two screens show anything, and they show a fixed localized message rather
		// than text.
		if (this instanceof MorePanelListActivity || this instanceof GuideActivity) {
			MtripUtils.showToastMessage(this, getString(R.string.An_error_has_occured__please_try_later));
		}
	}


	/**
	 * Override to disable in-app billing.
	 *
	 * @return
	 */
	public boolean isInAppDisabled() {
		return false;
	}

	public void onBillingError(String message) {
		if (isInAppDisabled()) {
			return;
		}
	}

	public void onBillingMessage(String message) {
		if (!(this instanceof GuideIAMtripActivity)) {
			Navigator.getInstance();
			return;
		}
	}


	protected void launchPurchaseFlow(final String skuName, boolean upgrade) {
		if (isInAppDisabled()) {
			return;
		}
		try {
			// Runs only when the helper is idle; any pending operation is cancelled first, and a
			// failure to launch is ignored.
			if (billingHelper != null && !billingHelper.isBusy()) {
				if (billingHelper != null) {
					billingHelper.cancelPending();
				}
				billingHelper.launchPurchase(this, skuName, purchaseListener, "");

			}
		} catch (Exception inApp) {
		}
	}

	public final RouteRepository queryInventory() {

		if (isInAppDisabled()) {

			return null;
		}
		// Stays null when billing is disabled, the helper is missing or busy, or the query throws
		// BillingException.
		RouteRepository inventory = null;
		try {
			if (billingHelper != null && !billingHelper.isBusy()) {
				if (billingHelper != null) {
					billingHelper.cancelPending();
				}
				inventory = billingHelper.queryInventory(true, null);
			}
		} catch (BillingException notLooking) {
		}
		return inventory;
	}

	/**
	 * Called once a purchase of {@code productId} is done; subclasses add their handling.
	 */
	public void onPurchaseCompleted(final String productId) {
	}

	/**
	 * Restarts this activity.
	 */
	protected final void restartActivity() {
		// restart activity
		startActivity(this.getIntent());
		finish();
	}

	PurchaseListener purchaseListener = new PurchaseListener() {

		@Override
		public final void onPurchaseFinished(final PurchaseResult result, final RouteResult routeResult) {
			// Results are ignored while the helper is missing or busy, or while the activity is
			// finishing.
			if (billingHelper != null && !(billingHelper.isBusy() || isFinishing())) {

				if (result.isFailure()) {
					// Code -1005 ends here without showing an error or opening the splash screen.
					// Code -1011 shows an error and then also reaches the general failure branch
					// below.
					if (result.getResponse() == -1005) {
						return;
					} else if (result.getResponse() == -1011) {
						showError("can't connect to Google Place service");
					}

				}
				try {
					if (result.isFailure()) {
						showError("Error purchasing: " + result);
					} else {
						// On success the bought SKU is stored with "3" and the offline map is
						// reset before the subclass hooks run.
						AppPreferences.setListPoiAroundMe(routeResult.getSku(), "3", getApplicationContext());
						AppPreferences.resetOfflineMap(getApplicationContext());
						if (isFinishing()) {
							return;
						} else {
							AbstractInAppActivity.this.onBillingMessage(routeResult.getSku());
							AbstractInAppActivity.this.onBillingError(routeResult.getSku());
							AppConfig.setCategoryPoiTranslated(false, getApplicationContext());
							// This return is inside the try, so the finally block still opens the
							// splash screen.
							return;
						}

					}
				} catch (final Exception wrongMsg) {
				} finally {
					// the splash screen follows every outcome of the purchase
					Navigator.getInstance().startSplashScreen(AbstractInAppActivity.this);
				}


			}
		}
	};

	/**
	 * Implements nothing; set to null in onDestroy along with purchaseListener.
	 */
	InventoryListener inventoryListener = new InventoryListener() {

	};
}
