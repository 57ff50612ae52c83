package com.velbevik.osm;

/** Display state of a map item (its {@code sortIndex}): 0 = plain marker. */
public final class ItemState {
    /** The item's balloon is open. */
    public static final int BALLOON = 1;
    /** The item's details are shown. */
    public static final int DETAILS = 2;
    /** The item's action balloon is open. */
    public static final int ACTION = 3;

    /**
     * Only constants; the private constructor keeps the class from being instantiated.
     */
    private ItemState() {
    }
}
