/*
 * Two-method contract: callers push a float level and poll activity.
 */
package com.velbevik.data;

/**
 * Something whose level can be set and that reports whether it is active.
 */
public interface OrientationListener {
    void setLevel(float level);

    boolean isActive();
}
