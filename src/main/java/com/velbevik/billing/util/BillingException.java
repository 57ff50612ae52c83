package com.velbevik.billing.util;

/** A billing request that could not be carried out. */
public class BillingException extends Exception {

    /**
     * Thrown by queryInventory once the helper is disposed.
     */
    public BillingException(String message) {
        super(message);
    }
}
