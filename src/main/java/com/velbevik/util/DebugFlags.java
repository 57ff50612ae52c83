/*
 * Static app-wide defaults: enable and load flags, a grey default colour, a five-entry weights
 * array and a shared empty Stat array.
 */
package com.velbevik.util;

import android.graphics.Color;

import com.velbevik.model.Stat;

public final class DebugFlags {

    public static boolean isEnabled = false;
    public static int defaultColor = Color.GRAY;
    public static boolean isLoaded = false;
    public static final double[] weights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0};
    public static final Stat[] emptyBlocks = new Stat[]{};

}
