package com.velbevik.model;

/**
 * Result of checking a guide's data files. The five main checks are the guide database
 * ({@code hasMap}), the street files ({@code hasDownload}), the transport files ({@code valid}),
 * the guide's readiness ({@code hasAuth}) and the map file ({@code hasUnzip}); {@code name}
 * collects the check report.
 */
public class FileChecking {
    public final String path;
    public final boolean selected;
    /**
     * Starts empty, so report text can be appended without a null check.
     */
    public String name = "";

    public boolean initialized;
    public boolean sizeOk;
    public boolean hasMap;
    public boolean hasDownload;
    public boolean valid;
    public boolean hasAuth;
    public boolean hasUnzip;
    /** The guide's article (wiki) files are present or need no check. */
    public boolean hasTrip;
    public boolean installed;
    public boolean verified;
    public boolean ready;

    public FileChecking(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    /** True when every main check passed. */
    public boolean isComplete() {
        // hasTrip, sizeOk and the other flags play no part in this.
        return hasMap && hasDownload && valid && hasAuth && hasUnzip;
    }

    /** True when the guide cannot open yet: its database or its readiness check failed. */
    public boolean hasProblems() {
        // A guide can have no problems and still be incomplete, for example when only its map file
        // is missing.
        return !hasMap || !hasAuth;
    }
}
