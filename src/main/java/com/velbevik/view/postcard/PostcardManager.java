package com.velbevik.view.postcard;

/**
 * Postcard composition: what the picture-choice popup tells the postcard screen.
 */
final class PostcardManager {

    /** The outcome of the picture choice. */
    enum PostcardStatus {
        /** The place's own picture is kept for the postcard. */
        KEEP_OWN_PICTURE
    }

    /**
     * Never instantiated; the class only holds the enum.
     */
    private PostcardManager() {
    }
}
