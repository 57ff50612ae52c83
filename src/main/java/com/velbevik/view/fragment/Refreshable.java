/*
 * Lets a page refresh its content in place; SearchPagerAdapter calls it on each page.
 */
package com.velbevik.view.fragment;

public interface Refreshable {

    void refresh();
}
