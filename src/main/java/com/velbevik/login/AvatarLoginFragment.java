/*
 * Adds a round avatar to the Facebook login fragment that follows login state. A ProfileTracker
 * and the session-changed hook both call refreshAvatar. When logged out, it clears the image. When
 * logged in and the stored name or avatar address is blank, it saves the Facebook first name and,
 * if still missing, a picture address built from the profile id before loading the image.
 * loadCoverImage hands the stored avatar address to the activity's UI component under a cache key
 * derived from the profile mode.
 */
package com.velbevik.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CircleImageView;
import com.quito.guide.R;

public final class AvatarLoginFragment extends FacebookLoginFragment {

	private CircleImageView avatarView;
	private ProfileTracker profileTracker;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// Any profile change reloads the avatar; the tracker is stopped in onDestroy.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,Profile newProfile) {
				refreshAvatar();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.session_login_with_avatar_fragment, container,
			false);
		bindLoginButton(view);
		// Refreshes once when the view is built so the avatar matches the current login state.
		onSessionChanged();
		return view;
	}

	@Override
	protected void bindLoginButton(View view) {
		super.bindLoginButton(view);
		avatarView = (CircleImageView) view.findViewById(R.id.iconContactTV);
		avatarView.resetInset();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		avatarView = null;

		if (profileTracker!=null)
			profileTracker.stopTracking();
	}

	@Override
	protected void onSessionChanged() {
		super.onSessionChanged();
		refreshAvatar();
	}

	@Override
	protected void onLoginFailed() {
	    // Clears both the bitmap and the drawable so no earlier image stays visible.
	    avatarView.setImageBitmap(null);
	    avatarView.setImageDrawable(null);
    }

	void refreshAvatar() {
		if (!AbstractFacebookActivity.isLoggedIn()) {
			onLoginFailed();
		} else {

			String fromName = this.getPrimaryDao().getAppSettings().host;

			Context con = this.getActivity().getApplicationContext();

			EncryptedPrefs profile = AppPreferences.getInstance(con).getProfile(con);


			// Profile data is filled in only when the stored name or the avatar address is blank;
			// otherwise the image is loaded directly.
			if (StringUtils.isBlank(fromName) || StringUtils.isBlank(profile.getAvatarUrl(con))) {

			    AccessToken token = AccessToken.getCurrentAccessToken();

		        boolean loggedIn = (token != null);

		        if (loggedIn) {
		            Profile session = Profile.getCurrentProfile();

		            if (session != null) {
		                 // A missing first name is saved as "".
		                 String nickname = AppUtils.orDefault(session.getFirstName(), "");

		                 // Save logged user info.
		  			 	this.getPrimaryDao().saveFromName(nickname);

		  			 	// An existing avatar address is kept; the picture address is written only
		  			 	// when none is stored.
		  			 	if (StringUtils.isBlank(profile.getAvatarUrl(con))) {
		  			 		// builds image url from facebook user id
		  			 		this.getPrimaryDao().saveFromText("http://graph.facebook.com/" + session.getId() + "/picture?type=large");
		  			 	}

		  			    loadCoverImage( avatarView, profile.mode + "");
		            }
		        }


			} else {
				loadCoverImage( avatarView, profile.mode + "");
			}

		}
	}


	private void loadCoverImage(ImageView imgView, String code) {
		Context ctx = getActivity().getApplicationContext();
		AbstractMtripActivity activity = (AbstractMtripActivity)getActivity();
		// Spaces are stripped from the key, so " 2 " becomes "2" and the cache key becomes
		// "2_cover_img".
		code = code.trim().replaceAll(" ", "");
		EncryptedPrefs profile = AppPreferences.getInstance(getActivity().getApplicationContext()).getProfile(ctx);
		activity.getUiComponent().displayWithForce(code + "_cover_img", profile.getAvatarUrl(ctx), imgView, ctx, false, StoragePaths.getInstance(ctx).getRootDir());

	}


}
