/*
 * Callback a host activity implements to receive the chosen category and its subject.
 */
package com.velbevik.view.fragment;

public interface CategorySelectionListener {
	void onCategorySelected(int category, final int subject);
}
