// Stand-in for the Facebook SDK (com.facebook.login.widget.LoginButton): a button that starts the
// stand-in sign-in (LoginManager) from its fragment, or logs out when a token is present.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class LoginButton extends Button {

    private Fragment fragment;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        showState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a token is present this logs out at once, while the SDK's button by default
                // first asks the user to confirm the logout.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    showState();
                } else if (fragment != null) {
                    LoginManager.getInstance().logInWithReadPermissions(fragment, Collections.<String>emptyList());
                } else if (getContext() instanceof Activity) {
                    LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), Collections.<String>emptyList());
                }
            }
        });
    }

    private void showState() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Log in");
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
