package com.velbevik.billing.util;

/** Receives the outcome of a purchase flow. */
public interface PurchaseListener {
    /**
     * Called once per purchase that finishes, never for one dropped by cancelPending or dispose.
     */
    void onPurchaseFinished(PurchaseResult result, RouteResult routeResult);
}
