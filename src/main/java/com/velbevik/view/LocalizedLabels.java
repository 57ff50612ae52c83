package com.velbevik.view;

/**
 * Read-only access to the localized texts of an item.
 */
public interface LocalizedLabels {

    /**
     * @return the title
     */
    String getTitle();

    /**
     * @return the subtitle
     */
    String getSubtitle();

    /**
     * @return the category
     */
    String getCategory();

    /**
     * @return the description
     */
    String getDescription();

    /**
     * @return the hint
     */
    String getHint();

}
