/*
 * Facebook login callback that UserProfileFragment registers on its CallbackManager; success,
 * cancel and error all do nothing, so this callback never changes the screen.
 */
package com.velbevik.view.fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

final class LoginCallback implements FacebookCallback {
    final UserProfileFragment owner;

    LoginCallback(final UserProfileFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(final FacebookException exception) {
    }

    @Override
    public final void onSuccess(final Object result) {
    }
}
