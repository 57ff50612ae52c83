package com.velbevik.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppStore;

import java.util.List;

/**
 * Talks to the store's in-app billing: buys a product and reads which products are bought. One
 * request at a time ({@link #isBusy()}).
 */
public class BillingHelper {

    /** Request code of the purchase screen of the store. */
    static final int PURCHASE_REQUEST = 10001;

    private final Context context;
    private boolean busy;
    private boolean disposed;
    private PurchaseListener pendingListener;
    private String pendingSku;

    public BillingHelper(final Context context) {
        // Keeping the application context means the helper holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Drops a purchase that is still waiting for the store's answer. */
    public void cancelPending() {
        pendingListener = null;
        pendingSku = null;
        busy = false;
    }

    /**
     * Starts the purchase of a product; the listener gets the outcome.
     */
    public void launchPurchase(final Activity activity, final String sku, final PurchaseListener listener, final String payload) {
        if (disposed) {
            return;
        }
        // InAppStore.purchase answers directly, so finishPurchase runs and busy is false again
        // before this method returns.
        busy = true;
        pendingListener = listener;
        pendingSku = sku;
        final int response = InAppStore.purchase(sku);
        finishPurchase(response);
    }

    private void finishPurchase(final int response) {
        // The pending state is read and cleared before the listener runs. The listener can then
        // start another purchase without having its state wiped afterwards.
        final PurchaseListener listener = pendingListener;
        final String sku = pendingSku;
        cancelPending();
        if (listener == null) {
            return;
        }
        if (response == InAppStore.RESULT_OK) {
            listener.onPurchaseFinished(new PurchaseResult(0, "Purchase done"), new RouteResult(sku, InAppStore.STATE_PURCHASED));
        } else {
            listener.onPurchaseFinished(new PurchaseResult(response, "Billing unavailable"), new RouteResult(sku, InAppStore.STATE_NOT_PURCHASED));
        }
    }

    /**
     * The answer of the store's purchase screen; true when it belonged to a purchase of this
     * helper.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // False for other request codes, or when no purchase waits, so the caller handles the
        // result itself.
        if (requestCode != PURCHASE_REQUEST || pendingListener == null) {
            return false;
        }
        final int response = data != null ? data.getIntExtra("RESPONSE_CODE", InAppStore.RESULT_BILLING_UNAVAILABLE)
                : InAppStore.RESULT_BILLING_UNAVAILABLE;
        // A cancelled screen, or a result without data, counts as billing unavailable.
        finishPurchase(resultCode == Activity.RESULT_OK ? response : InAppStore.RESULT_BILLING_UNAVAILABLE);
        return true;
    }

    /**
     * The products bought, as known to the store.
     */
    public RouteRepository queryInventory(final boolean querySkuDetails, final List<String> moreSkus) throws BillingException {
        // Unlike launchPurchase, which silently returns once disposed, this throws.
        if (disposed) {
            throw new BillingException("billing helper disposed");
        }
        return new RouteRepository(InAppStore.getPurchasedSkus());
    }

    public void dispose() {
        cancelPending();
        // A pending purchase is dropped, so its listener is never called.
        disposed = true;
    }
}
