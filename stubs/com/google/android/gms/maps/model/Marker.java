// Stand-in for Google Play services (maps): a marker on a GoogleMap, made from MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        // The options are shared, so editing them later changes this marker, unlike Google Maps.
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
