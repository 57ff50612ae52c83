/*
 * Profile screen that shows the user's name and avatar and handles Facebook login and logout.
 * onCreate initialises the Facebook SDK, registers LoginCallback and starts ProfileChangeTracker,
 * and onCreateView binds the views and calls updateLoginState. Login returns through
 * onActivityResult with request code 54. Logout runs LogoutTask once onPhotoSelected receives key
 * 48 from the confirmation dialog. loadProfile fills in the name and avatar, copying them from the
 * current Facebook profile into the primary DAO when either is missing.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.component.CircleImageView;
import com.quito.guide.R;

/**
 * Shows the user's profile and handles Facebook login and logout.
 */
public final class UserProfileFragment extends BaseFragment implements PhotoActionListener {

    /**
     * The view fields are package-private so LogoutTask can reset them; onDestroy clears all four.
     */
    CircleImageView avatarView;
    View loginButton;
    TextView nameView;
    View contentView;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;

    /** {@inheritDoc} */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the login request 54 refreshes the login state.
        if (requestCode == 54 && resultCode == Activity.RESULT_OK) {
            updateLoginState();
        }
        // Every result is also forwarded to the Facebook callback manager so its login flow can
        // finish.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /** {@inheritDoc} */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager and login manager are used.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback(this));
        // Constructing the tracker starts it listening, so profile changes call loadProfile from
        // here on.
        profileTracker = new ProfileChangeTracker(this);
    }

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.user_profile_fragment, container, false);

        loginButton = v.findViewById(R.id.loginBtn);
        // Hidden until updateLoginState decides which state to show.
        loginButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(new LoginClickListener(this));

        nameView = (TextView) v.findViewById(R.id.nameET);
        getPrimaryDao();
        avatarView = (CircleImageView) v.findViewById(R.id.iconContactTV);
        avatarView.resetInset();

        // The whole root view opens the logout confirmation when tapped.
        contentView = v;
        contentView.setOnClickListener(new LogoutClickListener(this));
        // Runs after nameView is bound, because updateLoginState uses nameView without a null
        // check.
        updateLoginState();

        return v;
    }

    /** {@inheritDoc} */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        avatarView = null;
        nameView = null;
        contentView = null;
        loginButton = null;
        // Tracking is stopped so later profile changes no longer call loadProfile on this
        // destroyed fragment.
        if (profileTracker != null) {
            profileTracker.stopTracking();
            profileTracker = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onPageChanged(final int page) {

    }

    /** {@inheritDoc} */
    @Override
    public final void onPhotoDeleted(final int key, final String accountKey) {
    }

    /** {@inheritDoc} */
    @Override
    public final void onPhotoSelected(final int key, final String accountKey) {
        // 48 is the tag LogoutClickListener gives the confirmation dialog; other keys are ignored.
        if (key == 48) {
            new LogoutTask(this).execute();
        }
    }

    private void loadCoverImage(final ImageView avatarImageView, final String mode) {
        final Context applicationContext = getActivity().getApplicationContext();
        // The cache key is the mode with its spaces removed plus "_cover_img", so mode "1 2" gives
        // "12_cover_img".
        getComponent().displayWithForce(mode.trim().replaceAll(" ", "") + "_cover_img",
                AppPreferences.getInstance(getActivity().getApplicationContext()).getProfile(applicationContext).getAvatarUrl(applicationContext),
                avatarImageView, applicationContext, false,
                StoragePaths.getInstance(getActivity().getApplicationContext()).getRootDir());
    }

    /**
     * Load the user picture.
     */
    final void loadProfile() {
        // The stored user name comes from the app settings' host field.
        final String userName = getPrimaryDao().getAppSettings().host;
        final boolean isLoggedIn = AbstractFacebookActivity.isLoggedIn();
        final Context applicationContext = getActivity().getApplicationContext();
        final EncryptedPrefs me = AppPreferences.getInstance(applicationContext).getProfile(applicationContext);
        // The Facebook branch runs only when the user is logged in and either the name or the
        // avatar URL is empty. For example, logged in with name "Ann" and no avatar takes this
        // branch, while a logged-out user always takes the else branch.
        if ((StringUtils.isEmpty(userName) || StringUtils.isEmpty(me.getAvatarUrl(applicationContext)))
                && isLoggedIn) {
            // A current access token and profile are also required; if either is missing, neither
            // the name nor the avatar is shown.
            final boolean loggedIn = AccessToken.getCurrentAccessToken() != null;
            if (loggedIn) {
                final Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    final String fname = AppUtils.orDefault(profile.getFirstName(), "");
                    // The first name, or "" when it is null, is saved even if a name was already
                    // stored.
                    getPrimaryDao().saveFromName(fname);
                    if (StringUtils.isEmpty(me.getAvatarUrl(applicationContext))) {
                        // A Graph picture URL built from the profile id is saved only when no
                        // avatar URL is stored yet.
                        getPrimaryDao().saveFromText("http://graph.facebook.com/" + profile.getId() + "/"
                                + "picture?type=normal");
                    }
                    if (nameView != null) {
                        nameView.setText(fname);
                    }
                    loadCoverImage(avatarView, me.mode + "");
                }
            }
        } else {
            loadCoverImage(avatarView, me.mode + "");
            if (nameView != null) {
                nameView.setText(userName);
            }
        }
    }

    private void updateLoginState() {
        if (FacebookLoginTask.isLoggedIn(getActivity().getApplicationContext())) {
            if (loginButton != null) {
                loginButton.setVisibility(View.GONE);
            }
            // nameView is not null-checked here, unlike loginButton, so this must run while the
            // views are bound.
            nameView.setVisibility(View.VISIBLE);
            loadProfile();
        } else {
            if (loginButton != null) {
                loginButton.setVisibility(View.VISIBLE);
            }
            nameView.setVisibility(View.INVISIBLE);
        }
    }

}
