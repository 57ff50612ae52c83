package com.velbevik.types;

/** Action of the guide browser screens. */
public enum BrowserAction {
    /**
     * Plain constants; renaming one changes its name() and valueOf() text.
     */
    GUIDE_BROWSER,
    GUIDE_BROWSER_FAVORITE,
    GUIDE_BROWSER_ADD_TO_MY_TRIP,
    GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE,
    GUIDE_BROWSER_ACCO,
    MORE_PICTURE
}
