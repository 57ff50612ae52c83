package com.velbevik.view.fragment;

/** Told when the user changed the app's language in the settings. */
public interface OnLanguageChangedListener {
    /**
     * No argument is passed; the listener reads the new language itself.
     */
    void onLanguageChanged();
}
