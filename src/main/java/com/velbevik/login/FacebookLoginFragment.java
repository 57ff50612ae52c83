/*
 * Base fragment that connects the Facebook SDK login button to this fragment. onCreate initializes
 * the SDK and creates a CallbackManager, bindLoginButton attaches the button to it, and
 * onActivityResult forwards results so the callbacks fire. A cancelled or failed login calls
 * onLoginFailed. Both onLoginFailed and onSessionChanged are empty here, for subclasses to
 * override.
 */
package com.velbevik.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.velbevik.view.fragment.AbstractTripFragment;
import com.quito.guide.R;

public class FacebookLoginFragment extends AbstractTripFragment {

	private LoginButton loginButton;
	private CallbackManager callbackManager;

	// Initializes the Facebook SDK and registers an empty login callback
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is initialized before the callback manager is created and the login manager is
		// used.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

		callbackManager = CallbackManager.Factory.create();

		// The handlers registered here are all empty; the button's callback in bindLoginButton is
		// the one that reacts to a cancelled or failed login.
		LoginManager.getInstance()
			    .registerCallback(callbackManager,
			        new FacebookCallback<LoginResult>() {

							@Override
							public void onCancel() {
		                    }

		                    @Override
		                    public void onError(FacebookException exception) {
		                    }

							@Override
							public void onSuccess(LoginResult loginResult) {

							}
					    });
	}

	protected void onLoginFailed() {

	}

	protected void bindLoginButton(View view) {
		loginButton = (LoginButton) view.findViewById(R.id.login_button);
		// Binding the button to this fragment routes the login activity result to this fragment's
		// onActivityResult.
		loginButton.setFragment(this);
		// A successful login does nothing here; cancel and error both call onLoginFailed.
		loginButton.registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onCancel() {
					onLoginFailed();
		        }

				@Override
				public void onError(FacebookException exception) {
					onLoginFailed();
				}

				@Override
				public void onSuccess(LoginResult loginResult) {

				}
			});
	}

	protected void onSessionChanged() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, neither registered callback would receive the login result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.session_login_fragment, container,
			false);
		bindLoginButton(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both are cleared when the fragment is destroyed; the button is bound again in the next
		// onCreateView.
		callbackManager = null;
		loginButton = null;
	}

}
