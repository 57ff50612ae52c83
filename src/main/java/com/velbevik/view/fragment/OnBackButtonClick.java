package com.velbevik.view.fragment;

/** Host of the back button bar: told when the button is pressed, with the button's code. */
public interface OnBackButtonClick {
    void onBackButtonClick(int code);
}
