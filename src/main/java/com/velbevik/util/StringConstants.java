package com.velbevik.util;

/** Shared text constants. */
public final class StringConstants {
    /** Label shown for a subject that has no name. */
    public static final String DEFAULT_LABEL = "";

    /**
     * Holds only constants; the private constructor keeps the class from being instantiated.
     */
    private StringConstants() {
    }
}
