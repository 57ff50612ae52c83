package com.velbevik.view.album;

/** Result actions of the album share dialog. */
public final class AlbumConstants {
    /** Share on the social network; the album screens handle the "send_by_fbk" result. */
    public static final String ACTION_SEND_PICTURE_BY_FACEBOOK = "send_by_fbk";
    /** Share through another application. */
    public static final String ACTION_SEND_PICTURE_BY_OTHER_APPLICATION = "send_by_other_application";

    /**
     * Only constants live here, so the private constructor stops instances being made.
     */
    private AlbumConstants() {
    }
}
