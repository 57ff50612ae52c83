package com.velbevik.session;

import com.velbevik.types.BrowserMode;

/** State of the running app session: the mode the guide browser was last opened in. */
public final class AppSession {
    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final AppSession INSTANCE = new AppSession();

    public BrowserMode browserMode = BrowserMode.GUIDE;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }
}
