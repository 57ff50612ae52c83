package com.velbevik.model;

/** An expansion file the app ships with: main or patch file, its version code and its size. */
public class Stat {
    /** True for the main expansion file, false for the patch file. */
    public boolean enabled;
    /** Version code the file belongs to. */
    public int count;
    /** Expected size of the file, in bytes. */
    public long timestamp;

    /**
     * The arguments are in field order: main file flag, version code, then size in bytes.
     */
    public Stat(boolean enabled, int count, long timestamp) {
        this.enabled = enabled;
        this.count = count;
        this.timestamp = timestamp;
    }
}
