// Stand-in for the licensing library's preference store (obfuscated PreferenceObfuscator with typed
// get/put): stores and reads for real through SharedPreferences. A "secure" value goes through the
// obfuscator a_2 as a String (which keeps it as given) and is parsed back on read, falling back to
// the default when it cannot be parsed; other values are stored with their own type, and read as a
// String any value gives its text, as in the library's all-text store.
package com.android.vending.licensing;

import android.content.SharedPreferences;

public final class n {

    private final SharedPreferences preferences;
    private final a_2 obfuscator;

    public n(SharedPreferences preferences, a_2 obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
    }

    private String readSecure(String key) {
        String stored = preferences.getString(key, null);
        return stored == null ? null : obfuscator.b(stored, key);
    }

    private void writeSecure(String key, String value) {
        preferences.edit().putString(key, obfuscator.a(value, key)).commit();
    }

    public String b(String key, String def, boolean secure) {
        if (secure) {
            String value = readSecure(key);
            return value == null ? def : value;
        }
        Object value = preferences.getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public void a(String key, String value, boolean secure) {
        if (secure) {
            writeSecure(key, value);
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    public boolean b(String key, boolean def, boolean secure) {
        if (secure) {
            String value = readSecure(key);
            if ("true".equals(value)) {
                return true;
            }
            if ("false".equals(value)) {
                return false;
            }
            return def;
        }
        return preferences.getBoolean(key, def);
    }

    public void a(String key, boolean value, boolean secure) {
        if (secure) {
            writeSecure(key, String.valueOf(value));
        } else {
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    public int b(String key, int def, boolean secure) {
        if (secure) {
            String value = readSecure(key);
            if (value == null) {
                return def;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return preferences.getInt(key, def);
    }

    public void a(String key, int value, boolean secure) {
        if (secure) {
            writeSecure(key, String.valueOf(value));
        } else {
            preferences.edit().putInt(key, value).commit();
        }
    }

    public float b(String key, float def) {
        return preferences.getFloat(key, def);
    }

    public void a(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public long b(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void a(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /** Whether a value is stored under {@code key}. */
    public boolean a(String key) {
        return preferences.contains(key);
    }

    /** Removes the value stored under {@code key}. */
    public void a(String key, boolean secure) {
        preferences.edit().remove(key).commit();
    }

    /** Removes the values stored under {@code keys}. */
    public void a(boolean secure, String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
