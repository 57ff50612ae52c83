package com.velbevik.billing.util;

/** A purchase record of the store: the product's SKU and its purchase state (0 = purchased). */
public class RouteResult {
    private final String sku;
    private final int status;

    /**
     * Nothing is checked; status is compared with InAppStore's states.
     */
    public RouteResult(String sku, int status) {
        this.sku = sku;
        this.status = status;
    }

    public String getSku() {
        return sku;
    }

    public int getStatus() {
        return status;
    }
}
