package com.velbevik.util;

/** Glyphs of the subject icon font. */
public final class Symbols {
    /** Glyph used for a subject without a symbol of its own. */
    public static final String DEFAULT_SYMBOL = "a";

    private Symbols() {
    }
}
