// Stand-in for the Play Store's in-app billing service (com.android.vending.billing.IInAppBillingService):
// it holds no purchase, so every product answers "not purchased" and a purchase cannot be completed
// (billing unavailable). Only a test's own call to setPurchased may change that.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class InAppStore {

    /** Response codes of the billing service. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** Purchase states of the billing service. */
    public static final int STATE_PURCHASED = 0;
    public static final int STATE_NOT_PURCHASED = 1;

    private static final Set<String> purchased = new HashSet<String>();

    private InAppStore() {
    }

    public static synchronized int getPurchaseState(String sku) {
        return sku != null && purchased.contains(sku) ? STATE_PURCHASED : STATE_NOT_PURCHASED;
    }

    public static synchronized Set<String> getPurchasedSkus() {
        return new HashSet<String>(purchased);
    }

    /** A purchase request: the stand-in store cannot sell anything. */
    public static int purchase(String sku) {
        // The sku is ignored here; the Play service would offer the purchase instead.
        return RESULT_BILLING_UNAVAILABLE;
    }

    /** For tests only: marks a product as bought (or not). */
    public static synchronized void setPurchased(String sku, boolean isPurchased) {
        if (isPurchased) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }
}
