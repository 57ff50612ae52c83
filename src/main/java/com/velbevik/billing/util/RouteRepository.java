package com.velbevik.billing.util;

import com.android.vending.billing.InAppStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The inventory answered by the store: the purchase state of the products asked for. A product
 * the store knows nothing about counts as not purchased.
 */
public class RouteRepository {

    private final Map<String, RouteResult> routes = new HashMap<String, RouteResult>();

    /**
     * Only purchased SKUs are stored; fetchRoute builds the others.
     */
    RouteRepository(final Set<String> purchasedSkus) {
        for (String sku : purchasedSkus) {
            routes.put(sku, new RouteResult(sku, InAppStore.STATE_PURCHASED));
        }
    }

    /**
     * The purchase of a product: status 0 when it is bought, otherwise not purchased. Null only
     * for a null product.
     */
    public RouteResult fetchRoute(final String sku) {
        if (sku == null) {
            return null;
        }
        final RouteResult route = routes.get(sku);
        // An unknown SKU gets a new not-purchased record on each call.
        return route != null ? route : new RouteResult(sku, InAppStore.STATE_NOT_PURCHASED);
    }
}
