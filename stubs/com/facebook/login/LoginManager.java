// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): a sign-in that signs nobody in.
// A login starts the sign-in screen for a result, as the SDK does; no such screen is installed, so
// the result that comes back (if any) reaches the registered callback as onCancel (RESULT_CANCELED)
// or onError (anything else) through CallbackManager.onActivityResult, never as onSuccess.
// logOut clears the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final String SIGN_IN_SCREEN = "com.facebook.FacebookActivity";

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (callback != null) {
                            if (resultCode == Activity.RESULT_CANCELED) {
                                callback.onCancel();
                            } else {
                                callback.onError(new FacebookException("The sign-in service gave no access token"));
                            }
                        }
                        return true;
                    }
                });
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        try {
            activity.startActivityForResult(signInIntent(activity.getPackageName(), permissions),
                    CallbackManagerImpl.LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Log in attempt failed: the sign-in screen could not be started");
        }
    }

    public void logInWithReadPermissions(android.support.v4.app.Fragment fragment, Collection<String> permissions) {
        try {
            fragment.startActivityForResult(signInIntent(fragment.getActivity().getPackageName(), permissions),
                    CallbackManagerImpl.LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Log in attempt failed: the sign-in screen could not be started");
        }
    }

    /**
     * Read and publish logins take one path here; the Facebook SDK rejects a permission of the
     * other kind with FacebookException, which this stub never checks.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logInWithPublishPermissions(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private Intent signInIntent(String packageName, Collection<String> permissions) {
        Intent intent = new Intent();
        intent.setClassName(packageName, SIGN_IN_SCREEN);
        intent.putExtra("login_behavior", loginBehavior.name());
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        return intent;
    }
}
