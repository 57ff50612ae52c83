/*
 * Lets a holder ask whether a piece of work has finished and stop it.
 */
package com.velbevik.view.component;

public interface Cancellable {

	public boolean isDone();
	public void cancel();
	
}
