package com.velbevik.view.component;

/** Receives the state changes of a switch: the switch's view id and its new state. */
public interface OnFavoriteChangedListener {
    /**
     * id lets one listener tell several switches apart.
     */
    void onFavoriteChanged(int id, boolean checked);
}
