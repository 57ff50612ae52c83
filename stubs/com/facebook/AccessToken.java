// Stand-in for the Facebook SDK (com.facebook.AccessToken): the current token is null until
// something sets it; the stand-in service never sets one by itself.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String accessToken) {
        this.token = accessToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Unlike the SDK, never persisted.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
