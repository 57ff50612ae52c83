package com.velbevik.model;

import java.util.HashMap;

/** A map from ids to counts in which a missing id counts as 0. */
public class DefaultIntMap extends HashMap<Integer, Integer> {

    public DefaultIntMap() {
    }

    /** The count of {@code key}, 0 when absent. */
    public Integer getInt(int key) {
        Integer value = get(key);
        // The 0 is not put into the map, so containsKey stays false.
        return value != null ? value : Integer.valueOf(0);
    }
}
