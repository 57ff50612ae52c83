package com.velbevik.model;

import java.util.HashMap;

/** A map from ids to amounts in which a missing id counts as 0. */
public class DefaultDoubleMap extends HashMap<Integer, Double> {

    public DefaultDoubleMap() {
    }

    /** The amount of {@code key}, 0 when absent. */
    public Double getDouble(int key) {
        Double value = get(key);
        // The 0 is not put into the map, so containsKey stays false.
        return value != null ? value : Double.valueOf(0.0);
    }
}
