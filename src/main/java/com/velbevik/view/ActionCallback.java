/*
 * Callback interface with one no-argument method, called after an action is performed.
 */
package com.velbevik.view;

public interface ActionCallback
{
	void onActionPerformed();
}
