// Stand-in for the app's mapsforge-side tag cache: tag values and key hashes by tag position.
package org.mapsforge.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TagCache {

    private static final TagCache INSTANCE = new TagCache();

    public final Map<Integer, char[]> values = new ConcurrentHashMap<Integer, char[]>();
    public final Map<Integer, Integer> keyHashes = new ConcurrentHashMap<Integer, Integer>();

    private TagCache() {
    }

    public static TagCache getInstance() {
        return INSTANCE;
    }

    /** Empties the cache. */
    public void clear() {
        values.clear();
        keyHashes.clear();
    }
}
