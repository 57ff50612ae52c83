package com.velbevik.billing.util;

/** Outcome of a billing request: the store's response code (0 = success) and its message. */
public class PurchaseResult {
    private final int response;
    private final String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        // Any response other than 0 is a failure.
        return response != 0;
    }

    @Override
    public String toString() {
        return "PurchaseResult: " + message + " (response " + response + ")";
    }
}
