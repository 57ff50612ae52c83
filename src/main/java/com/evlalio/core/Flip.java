package com.evlalio.core;

/**
 * Constants indicating how an image or graphics object is flipped.
 */
public final class Flip {

    /**
     * Flip modes are single values, not combined bits: 1 flips horizontally, 2 vertically.
     */
    public static final int FLIP_X = 1;
    public static final int FLIP_Y = 2;

    private static final int[] VALUES = { FLIP_X, FLIP_Y };

    protected Flip() {
    }

}
