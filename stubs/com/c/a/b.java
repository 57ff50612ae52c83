// Stand-in for a library's obfuscated R.styleable (com.c.a.b): the one attribute array the code reads,
// a single integer attribute (the maximum text length).
package com.c.a;

public final class b {

    public static final int[] c = { android.R.attr.maxLength };

    private b() {
    }
}
