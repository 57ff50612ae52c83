package com.velbevik.state;

import com.velbevik.types.BrowserMode;

/** The list mode the "on my way" map returns to. */
public final class MyWayState {
    private static final MyWayState INSTANCE = new MyWayState();

    /**
     * GUIDE until a list sets another mode; the value lasts the process.
     */
    public BrowserMode browserMode = BrowserMode.GUIDE;

    private MyWayState() {
    }

    public static MyWayState getInstance() {
        return INSTANCE;
    }
}
