package com.velbevik.state;

import com.velbevik.types.BrowserAction;

/** The action the guide browser screens were last opened for. */
public final class BrowserState {
    private static final BrowserState INSTANCE = new BrowserState();

    /**
     * GUIDE_BROWSER until a screen sets another action.
     */
    public BrowserAction action = BrowserAction.GUIDE_BROWSER;

    private BrowserState() {
    }

    public static BrowserState getInstance() {
        return INSTANCE;
    }
}
