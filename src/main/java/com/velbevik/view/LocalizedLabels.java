package com.velbevik.view;

/**
 * The preference keys under which a list or detail screen keeps its state (the screen that opens
 * another one stores the values under these keys, suffixed with the target's class name).
 */
public interface LocalizedLabels {

    /**
     * @return the key of the current subject id
     */
    String getCurrentSubjectKey();

    /**
     * @return the key of the selected row's position
     */
    String getPositionKey();

    /**
     * @return the key of the "opened from elsewhere" flag
     */
    String getSubtitle();

    /**
     * @return the key of the selected item id
     */
    String getCategory();

    /**
     * @return the key of the "has a view pager" flag
     */
    String getHint();

}
