package com.velbevik.util;

public final class MtripUtils {

    private MtripUtils() {
    }
}
