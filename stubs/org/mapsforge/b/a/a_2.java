// Stand-in for the app's mapsforge-side tag cache (obfuscated): tag values and key hashes by tag position.
package org.mapsforge.b.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public final Map<Integer, char[]> a = new ConcurrentHashMap<Integer, char[]>();
    public final Map<Integer, Integer> b_3 = new ConcurrentHashMap<Integer, Integer>();

    private a_2() {
    }

    public static a_2 b() {
        return INSTANCE;
    }

    /** Empties the cache. */
    public void d() {
        a.clear();
        b_3.clear();
    }
}
