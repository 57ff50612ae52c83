// Stand-in for the Skobbler maps SDK: one search hit (id, name, location).
package com.skobbler.ngx.search;

import com.skobbler.ngx.SKCoordinate;

public class SKSearchResult {

    private long id;
    private String name;
    private SKCoordinate location;

    public SKSearchResult() {
    }

    public SKSearchResult(long id, String name, SKCoordinate location) {
        this.id = id;
        this.name = name;
        this.location = location;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SKCoordinate getLocation() {
        return location;
    }
}
