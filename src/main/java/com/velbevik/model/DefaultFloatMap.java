package com.velbevik.model;

import java.util.HashMap;

/** A map from keys to values in which a missing key counts as 0. */
public class DefaultFloatMap extends HashMap<String, Float> {

    public DefaultFloatMap() {
    }

    /** The value of {@code key}, 0 when absent. */
    public float getFloat(String key) {
        Float value = get(key);
        // The 0 is not put into the map, so containsKey stays false.
        return value != null ? value : 0f;
    }
}
