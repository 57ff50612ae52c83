package com.velbevik.view.component;

/** Host of the city area selector and area list: told when the user picks an area. */
public interface AreaSelectionCallback {

    /** The selected city area changed; the host shows or reloads accordingly. */
    void onAreaSelected();

    /**
     * True when the host works on the selected region (the map screens), false when it lists
     * areas for the whole guide.
     */
    boolean hasSelection();
}
