package com.velbevik.view;

/** The screen that trip changes are reported to, for usage tracking. */
public interface ActivityCallbacks {

    /** Records a user action ({@code category}, {@code action}, {@code label}); true when it was recorded. */
    boolean isValidPlace(String category, String action, String label);
}
