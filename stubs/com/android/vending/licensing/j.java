// Stand-in for the licensing library's error codes (obfuscated, app-modified): eleven distinct codes.
package com.android.vending.licensing;

public final class j {

    public static final int a = 1;
    public static final int b = 2;
    public static final int c = 3;
    public static final int d = 4;
    public static final int e = 5;
    public static final int f = 6;
    public static final int g = 7;
    public static final int h = 8;
    public static final int i = 9;
    public static final int j = 10;
    public static final int k = 11;

    private j() {
    }
}
