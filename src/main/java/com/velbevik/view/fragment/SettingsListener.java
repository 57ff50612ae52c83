/*
 * Single-method callback that signals changed data and takes no arguments.
 */
package com.velbevik.view.fragment;

public interface SettingsListener {
	void onDataChanged();
}
