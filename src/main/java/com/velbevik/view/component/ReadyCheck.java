package com.velbevik.view.component;

/** Lets a controlling party ask whether this party is ready.
 */
public interface ReadyCheck {
/**
 * Returns true when this party is ready to be used.
 */
public boolean isReady();
}
