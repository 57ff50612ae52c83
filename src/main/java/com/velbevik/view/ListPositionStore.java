/*
 * Thin static facade over the shared preference instance: each method fetches that instance again
 * and forwards the call with its arguments unchanged, adding no caching or key prefixes of its
 * own.
 */
package com.velbevik.view;

import com.velbevik.util.AppPreferences;

/**
 * Static access to the list positions and screen states the activities keep between visits
 * (scroll rows, selected places, open panels). The values live in the app's preference store, the
 * same one the activities reach through their settings field, so a key written here can be read
 * there and the other way round. The store must have been created (every activity does so in
 * onCreate) before these are used.
 */
final class ListPositionStore {

    /**
     * Whether the general-info list shows a search box; no screen switches it on, since that list
     * has no search of its own.
     */
    static boolean searchEnabled;

    /**
     * The private constructor keeps the class from being instantiated, so only its static members
     * are used.
     */
    private ListPositionStore() {
    }

    private static AppPreferences store() {
        return AppPreferences.getInstance(null);
    }

    /** The int under a key, 0 when unset. */
    static int getInt(final String key) {
        return store().getInt(key);
    }

    /**
     * Unlike the one-argument form, the caller chooses the value returned for an unset key.
     */
    static int getInt(final String key, final int defValue) {
        return store().getInt(key, defValue);
    }

    static void putInt(final String key, final int value) {
        store().putInt(key, value);
    }

    static boolean getBoolean(final String key, final boolean defValue) {
        return store().getBoolean(key, defValue);
    }

    static void putBoolean(final String key, final boolean value) {
        store().putBoolean(key, value);
    }

    static float getFloat(final String key, final float defValue) {
        return store().getFloat(key, defValue);
    }

    static void putString(final String key, final String value) {
        store().putString(key, value);
    }

    static void remove(final String key) {
        store().remove(key);
    }

    /**
     * All the given keys are passed on in one call; with no keys, an empty array is forwarded.
     */
    static void removeKeys(final String... keys) {
        store().removeKeys(keys);
    }
}
