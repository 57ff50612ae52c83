/*
 * Callback contract for reporting which page position became selected.
 */
package com.velbevik.view.fragment;

public interface OnPageSelectedListener {
	public void onPageSelected(int position);
}
