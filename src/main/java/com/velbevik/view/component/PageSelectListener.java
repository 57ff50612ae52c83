/*
 * Callback given the position of a newly selected page.
 */
package com.velbevik.view.component;

public interface PageSelectListener { void onPageSelected(int position);
}
