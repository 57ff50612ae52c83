/*
 * Holds a one-character string parsed from a hex code point, plus two mutable statics: a default
 * map zoom and a feature switch.
 */
package com.velbevik.util;

/**
 *  Class global app constants
 */
public final class AppConstants
{
    public static final String SPECIAL_CHAR = String.valueOf ((char) Integer.parseInt("1003", 16));

    public static float DEFAULT_ZOOM = 17.0f;

    public static boolean FEATURE_ENABLED = false;
    
}
