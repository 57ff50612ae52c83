package com.velbevik.util;

public final class AppUtils {

    private AppUtils() {
    }
}
