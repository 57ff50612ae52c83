/*
 * Wires the Facebook SDK into the activity base for logging in and for sharing itinerary,
 * dashboard, journal, visit, review and photo posts. initServices sets up the SDK, a callback
 * manager, a share dialog and the login callback only when isFacebookEnabled is true, and
 * onActivityResult feeds results back to that manager. Share requests record their code in
 * pendingRequestCode; when a login finishes, the login callback turns that code into a link bundle
 * through prepareShareBundle and posts it with shareLink. Each sharer uses the native dialog when
 * the matching canShow flag was true at setup, and otherwise posts through ShareApi.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import com.velbevik.Navigator;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AbstractFacebookActivity extends AbstractMtripActivity {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    protected boolean canSharePhoto;
    protected boolean canShareLink;

    /**
     * Code of the share to run after a login. The initial -1 matches no case in
     * prepareShareBundle, so a login finished before any share request posts nothing.
     */
    public int pendingRequestCode = -1;

    /**
     * Logged in means the SDK holds a current access token; no permission is checked.
     */
    public static boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The callback manager exists only when Facebook was enabled at setup, so results are
        // forwarded only then; the superclass always sees them.
        if (isFacebookEnabled()) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean isFacebookEnabled() {
        return true;
    }

    /**
     * Shows the loading state for code 93 and returns false; subclasses may override it.
     */
    protected boolean onShareUnavailable(int requestCode) {
        showLoading(93);
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        if (isFacebookEnabled()) {
            // The SDK is initialized before the callback manager and share dialog are created from
            // it.
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            // Dialog support is checked once here; the share methods pick the dialog or ShareApi
            // from these cached flags.
            canSharePhoto = ShareDialog.canShow(SharePhotoContent.class);
            canShareLink = ShareDialog.canShow(ShareLinkContent.class);
            shareDialog = new ShareDialog(this);

            // Login results reach loginCallback through the callback manager, which in turn
            // receives them from onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callbackManager = null;
        shareDialog = null;
        // The callbacks are nulled after super.onDestroy. sharePhoto and shareLink read
        // shareCallback into a local first, and sharePhoto skips registering a callback when it is
        // null.
        loginCallback = null;
        shareCallback = null;
    }

    /**
     * Returns the token string of the SDK's current access token, or null when there is none;
     * isLoggedIn relies on that null.
     */
    public static String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null) ? accessToken.getToken() : null;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    // Login callback: shares the pending request once logged in
    FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            // Runs the share that triggered the login, identified by the stored request code.
            prepareShareBundle(pendingRequestCode);
        };

        @Override
        public void onCancel() {
            // A cancelled login still shares when a token is already held from an earlier login.
            if (isLoggedIn()) {
                prepareShareBundle(pendingRequestCode);
            }
        };

        @Override
        public void onError(final FacebookException facebookException) {
            // The exception message, when present, is appended below the generic error text after
            // a blank line.
            if (facebookException != null) {
                Navigator.showCancelOnlyDialog(AbstractFacebookActivity.this, getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later) + "\n\n" + facebookException.getMessage());
            } else {
                Navigator.showCancelOnlyDialog(AbstractFacebookActivity.this, getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
            }
        };
    };

    // Share callback: only reports errors
    FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(final Sharer.Result result) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(final FacebookException facebookException) {
            if (facebookException != null) {
                Navigator.showCancelOnlyDialog(AbstractFacebookActivity.this, getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later) + "\n\n" + facebookException.getMessage());
            } else {
                Navigator.showCancelOnlyDialog(AbstractFacebookActivity.this, getString(R.string.An_error_has_occured_while_publishing_on_Facebook___Please_try_later));
            }
        }
    };

    /**
     * Builds an Open Graph review action around a point-of-interest object titled with caption;
     * the URL and image are added only when non-empty. Any exception while building or showing is
     * swallowed, so the caller is not told of a failure. The dialog is chosen from canShareLink.
     */
    public final void shareReview(final String caption, final String url, final String imageUrl) {
        try {
            final ShareOpenGraphObject.Builder pointOfInterestBuilder = new ShareOpenGraphObject.Builder()
                .putString("og:type", "app-namespace:point_of_interest")
                .putString("og:title", caption);

            if (!StringUtils.isEmpty(url)) {
                pointOfInterestBuilder.putString("og:url", url);
            }
            if (!StringUtils.isEmpty(imageUrl)) {
                pointOfInterestBuilder.putString("og:image", imageUrl);
            }
            final ShareOpenGraphObject pointOfInterest = pointOfInterestBuilder.build();

            final ShareOpenGraphAction visitAction = new ShareOpenGraphAction.Builder()
                .setActionType("app-namespace:review")
                .putObject("point_of_interest", pointOfInterest)
                .build();
            final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("point_of_interest")
                .setAction(visitAction)
                .build();

            if (canShareLink) {
                shareDialog.registerCallback(callbackManager, shareCallback);
                shareDialog.show(content);
            } else {
                ShareApi.share(content, shareCallback);
            }
        } catch (final Exception e) {
            // NOP
        }
    }

    public final void shareVisit(final int requestCode, final Date startDate, final String url, final String caption, final String imageUrl, final String text) {
        // Recorded as the pending code for the login callback, though this method itself starts no
        // login.
        pendingRequestCode = requestCode;

        final ShareOpenGraphObject.Builder pointOfInterestBuilder = new ShareOpenGraphObject.Builder()
            .putString("og:type", "app-namespace:point_of_interest")
            .putString("og:title", caption);

        if (!StringUtils.isEmpty(imageUrl)) {
            pointOfInterestBuilder.putString("og:image", imageUrl);
        }
        if (!StringUtils.isEmpty(url)) {
            pointOfInterestBuilder.putString("og:url", url);
        }
        if (!StringUtils.isEmpty(text)) {
            pointOfInterestBuilder.putString("og:description", text);
        }
        if (startDate != null) {
            // The pattern writes local time with an RFC 822 zone offset such as +0200, with no
            // colon. Locale.US keeps the digits ASCII.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            pointOfInterestBuilder.putString("point_of_interest:start_time", dateFormat.format(startDate));
        }

        final ShareOpenGraphObject pointOfInterest = pointOfInterestBuilder.build();

        final ShareOpenGraphAction visitAction = new ShareOpenGraphAction.Builder()
            .setActionType("app-namespace:visit")
            .putObject("point_of_interest", pointOfInterest)
            .build();
        final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
            .setPreviewPropertyName("point_of_interest")
            .setAction(visitAction)
            .build();

        // Uses the dialog when link content could be shown at setup; otherwise posts directly
        // through ShareApi with the same callback.
        if (canShareLink) {
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(content);
        } else {
            ShareApi.share(content, shareCallback);
        }
    }

    /**
     * A null bitmap builds nothing, but the request code is still recorded. The share callback is
     * read once into a local, so both branches use the same reference.
     */
    protected final void sharePhoto(final Bitmap bitmap, final int requestCode) {
        final FacebookCallback<Sharer.Result> callback = shareCallback;
        pendingRequestCode = requestCode;

        if (bitmap != null) {
            final SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

            final List<SharePhoto> list = new ArrayList<SharePhoto>();
            list.add(photo);

            final SharePhotoContent content = new SharePhotoContent.Builder()
                .setPhotos(list)
                .build();

            if (canSharePhoto) {
                // After onDestroy the callback is null, so the dialog is then shown without
                // registering one.
                if (callback != null) {
                    shareDialog.registerCallback(callbackManager, callback);
                }
                shareDialog.show(content);
            } else {
                ShareApi.share(content, callback);
            }
        }
    }

    /**
     * On Wi-Fi it logs in and shares once the login callback fires; on any other connection the
     * post is queued instead. With Facebook disabled, only a screen-name tracking event is sent,
     * and a failure there is ignored.
     */
    public final void publishOnFacebook(final int requestCode) {
        // This step checks if Facebook enabled
        if (!isFacebookEnabled()) {
            try {
                trackScreenName("onPublishOnFacebookClik " + getClass().getName());
            } catch (final Exception e) {
                // NOP
            }
        } else {
            if (StringUtils.isWifiConnected(getApplicationContext())) {
                loginAndPublish(requestCode);
            } else {
                queueShare(requestCode);
            }
        }
    }

    /** A sign-in request: the login publishOnFacebook makes on Wi-Fi, whatever the network. */
    protected final void requestFacebookAuth(final int requestCode) {
        loginAndPublish(requestCode);
    }

    private void loginAndPublish(final int requestCode) {
        pendingRequestCode = requestCode;
        // WEB_ONLY makes the SDK log in through a web page rather than an installed app. The code
        // is stored first because the login result arrives later, through loginCallback.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }

    /**
     * Builds the link bundle for one of three request codes and posts it with shareLink; any other
     * code, including the initial -1, does nothing. In the bundle, message becomes the shared
     * title, and caption, which holds the site name, is the fallback title.
     */
    protected void prepareShareBundle(final int requestCode) {
        final Bundle params = new Bundle();
        final Context context = getApplicationContext();

        switch (requestCode) {
            case 315:
                // Code 315 links the itinerary page whose URL is built from the trip store.
                params.putString("link", "http://" + MtripUtils.buildItineraryUrl(getTripDao()));
                params.putString("caption", "travelbook.example");
                params.putString("message", getString(R.string.Check_out_my_itinerary__));
                shareLink(params, requestCode);
                break;
            case 303:
                params.putString("link", "http://" + MtripUtils.buildUserUrl(context));
                params.putString("caption", "travelbook.example");
                params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
                shareLink(params, requestCode);
                break;
            case 311: {
                // If the journal URL cannot be built, no keys are put. shareLink still runs with
                // an empty bundle, which gives content with no title and no link.
                try {
                    params.putString("link", "http://" + MtripUtils.buildJournalUrl(getJournalDao(), context));
                    params.putString("caption", "travelbook.example");
                    // An empty description makes shareLink leave the description out, since it
                    // tests for emptiness.
                    params.putString("description", "");
                    params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
                } catch (final Exception e) {
                    // NOP
                }
                shareLink(params, requestCode);
                break;
            }
        }
    }

    /**
     * Saves the same bundles that prepareShareBundle builds, under a key per request code, through
     * the trip store's savePost, and then shows a toast. Any failure, including building the URL,
     * is swallowed with no toast; unknown codes save nothing.
     */
    protected void queueShare(final int requestCode) {
        try {
            final Bundle params = new Bundle();
            final Context applicationContext = getApplicationContext();

            switch (requestCode) {
                case 315: {
                    params.putString("link", "http://" + MtripUtils.buildItineraryUrl(getTripDao()));
                    params.putString("caption", "travelbook.example");
                    params.putString("message", getString(R.string.Check_out_my_itinerary__));
                    getTripDao().savePost("link_itinerary", params);
                    MtripUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
                    break;
                }
                case 303: {
                    params.putString("link", "http://" + MtripUtils.buildUserUrl(applicationContext));
                    params.putString("caption", "travelbook.example");
                    params.putString("message", getString(R.string.Check_out_my_trip_dashboard__));
                    getTripDao().savePost("link_dashboard", params);
                    MtripUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
                    break;
                }
                case 311: {
                    params.putString("link", "http://" + MtripUtils.buildJournalUrl(getJournalDao(), applicationContext));
                    params.putString("caption", "travelbook.example");
                    params.putString("description", "");
                    params.putString("message", getString(R.string.I_just_published_my_trip_journal_with_pictures__notes_and_visits__));
                    getTripDao().savePost("link_journal", params);
                    MtripUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
                    break;
                }
            }
        } catch (final Exception e) {
            // NOP
        }
    }

    /**
     * Maps the bundle onto link content. With message "M", caption "C" and description "D", the
     * title is M and the description is "C\nD". With only caption "C", the title is C and there is
     * no description. picture is read, but prepareShareBundle and queueShare never set it.
     */
    public final void shareLink(final Bundle params, final int requestCode) {
        final FacebookCallback<Sharer.Result> callback = shareCallback;
        pendingRequestCode = requestCode;

        final String picture = params.getString("picture");
        final String link = params.getString("link");
        final String description = params.getString("description");
        final String caption = params.getString("message");
        final String title = params.getString("caption");

        final ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        final boolean hasDescription = !StringUtils.isEmpty(description);
        final boolean hasTitle = !StringUtils.isEmpty(title);
        final boolean hasCaption = !StringUtils.isEmpty(caption);

        if (hasCaption) {
            builder.setContentTitle(caption);
        } else if (hasTitle) {
            builder.setContentTitle(title);
        }

        if (hasDescription && hasCaption) {
            builder.setContentDescription(title + "\n" + description);
        } else if (hasDescription) {
            builder.setContentDescription(description);
        }
        if (!StringUtils.isEmpty(link)) {
            builder.setContentUrl(Uri.parse(link));
        }
        if (!StringUtils.isEmpty(picture)) {
            builder.setImageUrl(Uri.parse(picture));
        }

        final ShareLinkContent content = builder.build();
        if (canShareLink) {
            shareDialog.registerCallback(callbackManager, callback);
            shareDialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }

    /**
     * Unlike publishOnFacebook, any network connection is enough, and checkNetworkOrPrompt decides
     * whether to go on. A held token skips the login and shares at once; otherwise the share runs
     * from the login callback.
     */
    public final void publishWhenOnline(final int requestCode) {
        // This step checks if Facebook enabled
        if (!isFacebookEnabled()) {
            try {
                trackScreenName("onPublishOnFacebookClik " + getClass().getName());
            } catch (final Exception e) {
                // NOP
            }
        } else if (checkNetworkOrPrompt(R.string.No_network_is_detected)) {
            if (!isLoggedIn()) {
                loginAndPublish(requestCode);
            } else {
                prepareShareBundle(requestCode);
            }
        }
    }
}
