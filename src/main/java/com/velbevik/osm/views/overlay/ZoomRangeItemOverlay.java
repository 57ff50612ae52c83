package com.velbevik.osm.views.overlay;

/**
 * Overlay list, visible only below a maximum zoom.
 */
public final class ZoomRangeItemOverlay<T extends DrawableItem> extends ItemOverlay<T> {
    /**
     * minZoom is stored only; visibility depends on maxZoom alone.
     */
    private int minZoom = -1, maxZoom = -1;

    public ZoomRangeItemOverlay() {
        // -1 turns off the base zoom limit; visibility is decided by isVisibleAt below.
        super(-1);
    }
    
    @Override
    protected final boolean isVisibleAt(byte zoomLevel) {
        // Upper bound is exclusive: with maxZoom 15, zoom 14 shows and 15 hides.
        return maxZoom<0||zoomLevel<this.maxZoom;
    }

    /**
     * Empty, so the focused item is never set and no item is skipped in drawing.
     */
    @Override
    public final void setFocusItem(T item) {}//Do Not support focus

    /**
     * Set visible range of zoom.
     * 
     * @param min
     *            lower zoom bound, stored but not used for visibility.
     * @param max
     *            -1 for unlimited range, otherwise items show only below
     *            this zoom (exclusive).
     */
    public final void setZoomRange(int min, int max) {
        this.minZoom = min;
        this.maxZoom = max;
    }
}
