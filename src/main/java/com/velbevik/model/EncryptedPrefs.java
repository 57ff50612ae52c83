package com.velbevik.model;

import android.content.Context;

/**
 * The user's profile as AppPreferences keeps it in its encrypted preference store
 * (AppPreferences.saveProfile / getProfile). {@code host} is the display name, {@code mode} the
 * share user id, {@code apiKey}/{@code apiSecret} the logo addresses (normal and high
 * resolution). The values are held here in plain form; the store encrypts them. The Context
 * parameters of the accessors are not needed for that and are unused.
 */
public class EncryptedPrefs {
    public String apiKey;
    public String apiSecret;
    public String host;
    /**
     * Starts at -1 until a share user id is set.
     */
    public int mode = -1;
    public String shareMode;
    public String region;
    public String locale;

    /**
     * These are reached only through the accessors, while the public fields above are set
     * directly.
     */
    private String userId;
    private String secret;
    private String phone;
    private String password;
    private String email;
    private String token;
    private String name;
    private String avatarUrl;

    public EncryptedPrefs() {
    }

    public String getUserId(Context context) {
        return userId;
    }

    public void setUserId(String userId, Context context) {
        this.userId = userId;
    }

    /** The user's security key; {@code plain} is accepted for the callers' form and changes nothing. */
    public String getSecret(boolean plain, Context context) {
        return secret;
    }

    /**
     * The plain flag is ignored here too; the key is stored as given.
     */
    public void setSecret(String secret, boolean plain, Context context) {
        this.secret = secret;
    }

    /** True when a security key is set. */
    public boolean hasSecret() {
        // Both null and an empty string count as no key.
        return secret != null && secret.length() > 0;
    }

    /** First name. */
    public String getPhone(Context context) {
        return phone;
    }

    public void setPhone(String phone, Context context) {
        this.phone = phone;
    }

    /** Last name. */
    public String getPassword(Context context) {
        return password;
    }

    public void setPassword(String password, Context context) {
        this.password = password;
    }

    public String getEmail(Context context) {
        return email;
    }

    public void setEmail(String email, Context context) {
        this.email = email;
    }

    public String getToken(Context context) {
        return token;
    }

    public void setToken(String token, Context context) {
        this.token = token;
    }

    public String getName(Context context) {
        return name;
    }

    public void setName(String name, Context context) {
        this.name = name;
    }

    public String getAvatarUrl(Context context) {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl, Context context) {
        this.avatarUrl = avatarUrl;
    }
}
