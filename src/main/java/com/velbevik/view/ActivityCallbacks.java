package com.velbevik.view;

/** The screen that trip changes are reported to, for usage tracking. */
public interface ActivityCallbacks {

    /** Records a user action ({@code category}, {@code action}, {@code label}); true when it was recorded. */
    boolean isValidPlace(String category, String action, String label);

    /** Positive button of the dialog {@code dialogId}; {@code extra} is the dialog's data. */
    void onDialogPositiveClick(int dialogId, String extra);

    /** Negative button of the dialog {@code dialogId}. */
    void onDialogNegativeClick(int dialogId, String extra);

    /** The dialog {@code dialogId} was closed. */
    void onDialogDismiss(int dialogId);

    /** Records an event; {@code isInPro}: only in the full app. True when it was recorded. */
    boolean trackEvent(String category, String action, String label, boolean isInPro);
}
