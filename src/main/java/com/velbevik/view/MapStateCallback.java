package com.velbevik.view;

/**
 * Preference keys under which a detail screen keeps the state its list or map restores.
 */
public interface MapStateCallback {

    String getSubjectKey();

    String getSubtitle();

    String getCategory();

    /**
     * Key of the position that the list or map restores.
     */
    String getPositionKey();

    String getHint();
}
