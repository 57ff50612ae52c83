package com.velbevik.view;

/** Receives the option picked in an options dialog. */
public interface OptionChosenListener {
    /**
     * optionId is whatever id the dialog gave the picked option.
     */
    void onOptionChosen(int optionId);
}
