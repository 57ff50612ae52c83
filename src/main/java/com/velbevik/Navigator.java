/*
 * Sends the app's screen changes and dialogs through one set of methods. Each method builds an
 * Intent or a DialogFragment, fills its extras or arguments, and starts it. Starting goes through
 * a chain of helpers: open adds the new-task flag for a non-activity context, openForResult asks
 * for a result only with an Activity and a code other than -1, and the three-argument open,
 * switchTo and switchToHome decide whether the caller is finished and whether the task is cleared
 * above the target. Many screens read their inputs from shared state written here just before the
 * start call: preference keys built from a class name and the app name, and the AppSession,
 * BrowserState, EditSession and PlaceDraft singletons. Those writes must stay ahead of the start,
 * because the new screen reads them when it is created. The last dialog shown is kept through a
 * weak reference, so closeDialogs can dismiss it.
 */
package com.velbevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
import com.velbevik.enums.ChangeType;
import com.velbevik.enums.LocateMode;
import com.velbevik.enums.MapMode;
import com.velbevik.enums.ModeEnum;
import com.velbevik.model.PointOfInterest;
import com.velbevik.session.AppSession;
import com.velbevik.session.EditSession;
import com.velbevik.session.PlaceDraft;
import com.velbevik.state.BrowserState;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.AddAPoiActivity;
import com.velbevik.view.AddAPoiEditActivity;
import com.velbevik.view.AlertDialogValidationActivity;
import com.velbevik.view.AugmentedRealityActivity;
import com.velbevik.view.CameraActivity;
import com.velbevik.view.CityAreaListFragment;
import com.velbevik.view.AccommodationChoiceFragment;
import com.velbevik.view.CurrencyConverterActivity;
import com.velbevik.view.DatePickerFragment;
import com.velbevik.view.DialogChangePicturePoiActivity;
import com.velbevik.view.DialogShareItineraryLinkActivity;
import com.velbevik.view.DialogShareTripLinkActivity;
import com.velbevik.view.EditFieldActivity;
import com.velbevik.view.EditPictureCommentActivity;
import com.velbevik.view.GetUserMessageActivity;
import com.velbevik.view.GoogleMapViewActivity;
import com.velbevik.view.GuideAboutWebViewActivity;
import com.velbevik.view.GuideAboutYourVoyageActivity;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.GuideAroundMeActivity;
import com.velbevik.view.GuideBookingDateActivity;
import com.velbevik.view.GuideBookingWebViewActivity;
import com.velbevik.view.GuideBrowserCheckInListActivity;
import com.velbevik.view.GuideBrowserCouponListActivity;
import com.velbevik.view.GuideBrowserListActivity;
import com.velbevik.view.GuideBrowserListPassTourActivity;
import com.velbevik.view.GuideBrowserMapActivity;
import com.velbevik.view.GuideBrowserMapCheckInActivity;
import com.velbevik.view.GuideBrowserMapNearMyAccomodationActivity;
import com.velbevik.view.GuideBrowserMapOnMyWayActivity;
import com.velbevik.view.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.GuideChooserMtripLoginActivity;
import com.velbevik.view.GuideContainerPanelListActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.GuideGeneralInfoListActivity;
import com.velbevik.view.GuideGetUserCommentActivity;
import com.velbevik.view.GuideHtmlPoiBrowserCouponActivity;
import com.velbevik.view.GuideHtmlPoiBrowserCouponMapActivity;
import com.velbevik.view.GuideHtmlPoiBrowserCouponRelatedActivity;
import com.velbevik.view.GuideHtmlPoiBrowserCouponSingleActivity;
import com.velbevik.view.GuideIAMtripActivity;
import com.velbevik.view.GuideJoinMtripActivity;
import com.velbevik.view.GuideLoadTripActivity;
import com.velbevik.view.GuideLoadVoyageActivity;
import com.velbevik.view.GuideLoginActivity;
import com.velbevik.view.GuideLoginMainActivity;
import com.velbevik.view.GuideLoginRegisterActivity;
import com.velbevik.view.GuideMoreSubwayActivity;
import com.velbevik.view.GuideMtripLoginActivity;
import com.velbevik.view.GuideNearByPlaceActivity;
import com.velbevik.view.GuideOthersDestinationsActivity;
import com.velbevik.view.GuidePoiPhotoActivityNew;
import com.velbevik.view.GuidePoiPhotoEditPictureCommentActivity;
import com.velbevik.view.GuideRateReviewActivity;
import com.velbevik.view.GuideSearchArticleListActivity;
import com.velbevik.view.GuideSuggestedItineraryActivity;
import com.velbevik.view.GuideTreeArticleListActivity;
import com.velbevik.view.GuideTripJournalActivity;
import com.velbevik.view.GuideTripJournalAddPictureDActivity;
import com.velbevik.view.GuideTripJournalEditNoteActivityNEW;
import com.velbevik.view.GuideTripJournalEditNoteOnlyActivity;
import com.velbevik.view.GuideTripJournalMainActivity;
import com.velbevik.view.GuideTripJournalMainSelectionActivity;
import com.velbevik.view.GuideTripJournalShareJournalLinkDialogActivity;
import com.velbevik.view.GuideUsersReviewActivity;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.GuideVoyageDocumentsActivity;
import com.velbevik.view.GuideVoyageSelectionActivity;
import com.velbevik.view.GuideYourAgencyActivity;
import com.velbevik.view.InfoTabWebViewActivity;
import com.velbevik.view.InternalWebViewPageActivity;
import com.velbevik.view.LocateOnMapActivity;
import com.velbevik.view.LocateOnOnlineMapActivity;
import com.velbevik.view.LocatePOIOnMapActivity;
import com.velbevik.view.LocatePOIOnOnlineMapActivity;
import com.velbevik.view.MapViewActivity;
import com.velbevik.view.MapViewRoutingActivity;
import com.velbevik.view.MorePanelHelpListActivity;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.MoreSearchPoiListActivity;
import com.velbevik.view.MoreSettingsActivity;
import com.velbevik.view.MyTripActivity;
import com.velbevik.view.RouteUserFragment;
import com.velbevik.view.RoutingOptionsFragment;
import com.velbevik.view.SavedItemsActivity;
import com.velbevik.view.ShareItemsDetailActivity;
import com.velbevik.view.ShareJournalProgressActivity;
import com.velbevik.view.ShareProgressActivity;
import com.velbevik.view.SubmitChangeActivity;
import com.velbevik.view.SynchronisationTaskUpdateActivity;
import com.velbevik.view.TimePickerDialogFragment;
import com.velbevik.view.TripActivity;
import com.velbevik.view.TripActivitySwitchActivity;
import com.velbevik.view.TripGeniusActivity;
import com.velbevik.view.TripMapActivity;
import com.velbevik.view.TripMapSwitchActivity;
import com.velbevik.view.TripSettingActivity;
import com.velbevik.view.WebViewActivity;
import com.velbevik.view.WebViewDescriptionActivity;
import com.velbevik.view.album.DialogShareAlbumActivity;
import com.velbevik.view.fragment.MessageDialog;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.postcard.DialogSendPostCardActivity;
import com.velbevik.view.postcard.WriteYourMessageActivity;
import com.velbevik.view.publish.GuidePublishJournalActivity;
import com.velbevik.view.publish.GuideTripJournalSettingsActivity;
import com.velbevik.view.publish.GuideUpdateSyncActivity;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Switchboard of the app: every screen change and most dialogs go through here.
 *
 * Rules used throughout:
 * - A screen whose own back handling leads somewhere through this class replaces its caller (the
 *   caller is finished); a screen whose back handling only finishes it is opened on top of its
 *   caller.
 * - A boolean "close" argument (startTripActivity(ctx, true) ...) tells whether the calling screen
 *   is finished.
 * - An int request code of -1 starts the screen plainly; any other value starts it for a result.
 * - Map screens use the offline map engine (MapViewActivity, TripMapActivity,
 *   GuideBrowserMapActivity, LocateOnMapActivity, LocatePOIOnMapActivity, MapViewRoutingActivity);
 *   the online (Google) screens are used only by the methods that ask for an online map.
 */
public final class Navigator {

    /** Request code of the system gallery picker (handled in onActivityResult as 81). */
    private static final int PICK_IMAGE = 81;
    /** Request code of a camera capture (handled in onActivityResult as 84). */
    private static final int TAKE_PHOTO = 84;
    /** Request code of the locate-on-map screens (handled in onActivityResult as 923). */
    private static final int LOCATE_ON_MAP = 923;
    /** Request code of the picture chooser of a place (handled in onActivityResult as 83). */
    private static final int CHANGE_PICTURE = 83;
    /** Request code of the text entry screens (handled in onActivityResult as 34). */
    private static final int USER_TEXT = 34;

    /**
     * Recipient of the support mails built by reportIssue and by the mail branch of startSubway;
     * both use a mailto URI with the issue text as the subject.
     */
    private static final String SUPPORT_ADDRESS = "support@guide-help.example";

    /**
     * Created lazily by getInstance. The class has no instance fields, so every instance behaves
     * the same; all state lives in static fields and in the stores the methods write.
     */
    private static Navigator instance;

    /** Last dialog shown through this class, dismissed by closeDialogs. */
    private static WeakReference<DialogFragment> lastDialog;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Callers use it to reach the non-static navigation methods.
     */
    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private Navigator() {
    }

    // ------------------------------------------------------------------ helpers

    private static String appName(Context context) {
        // The value returned by getInstance is discarded; only the call, made with the application
        // context, is needed before the static getAppName is read. That name ends every preference
        // key built in this class, so a screen finds a value written here only under the same app
        // name.
        AppConfig.getInstance(context.getApplicationContext());
        return AppConfig.getAppName();
    }

    private static AppPreferences prefs(Context context) {
        // Always passes the application context, so whatever the preference singleton keeps is
        // never the calling screen.
        return AppPreferences.getInstance(context.getApplicationContext());
    }

    private static void open(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that
        // is not an Activity, such as the application or a service. From an Activity the new
        // screen joins the caller's task instead.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void openForResult(Context context, Intent intent, int requestCode) {
        // A result can be requested only through an Activity. A code of -1, or any non-activity
        // context, falls back to a plain start, so no onActivityResult follows. For example,
        // openForResult(applicationContext, intent, 80) starts the screen in a new task and no
        // result ever arrives.
        if (requestCode != -1 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            open(context, intent);
        }
    }

    /** Opens the screen and finishes the calling one when asked to. */
    private static void open(Context context, Intent intent, boolean closeCaller) {
        // The start comes before the finish, so the new screen is launched while the caller is
        // still alive. Only an Activity can be finished; with any other context the closeCaller
        // flag has no effect.
        open(context, intent);
        if (closeCaller && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Opens a screen that replaces its caller. */
    private static void switchTo(Context context, Intent intent) {
        open(context, intent, true);
    }

    /** Opens a top-level screen: the screens above it in the task are cleared. */
    private static void switchToHome(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        // With CLEAR_TOP, if the target already runs in the task, the screens above it are
        // finished and that instance comes forward. Because this goes through switchTo, the caller
        // is also finished, even when it sits below the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switchTo(context, intent);
    }

    private static void remember(DialogFragment dialog) {
        // Only the most recent dialog is held, and any earlier one is forgotten. The weak
        // reference does not keep a dismissed or destroyed dialog alive, so closeDialogs may find
        // it cleared.
        lastDialog = new WeakReference<DialogFragment>(dialog);
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Two-button dialog; the left button reports onPhotoSelected(dialogId, data), the right one
     * onPhotoDeleted(dialogId, data) to the activity.
     */
    public static void showDialogWithTag(FragmentManager fm, String leftButton, String rightButton,
            String message, int dialogId, String data) {
        // The tag depends only on the dialog id. Showing the same id again first removes the
        // fragment already under that tag, so no duplicate appears. Dialogs with different ids can
        // be on screen together, but closeDialogs reaches only the last one.
        String tag = "dialog" + dialogId;
        PopupDialogFragment.removeFragmentByTag(fm, tag);
        PopupDialogFragment dialog = new PopupDialogFragment();
        // STYLE_NO_TITLE leaves no title area, which is why showCancelOkDialog puts its title
        // inside the message text.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        // The dialog id is stored under this key. The same key name carries other values elsewhere
        // in this class (request codes, texts, note ids), and each target screen reads the type it
        // expects.
        args.putInt("facebook-session", dialogId);
        args.putString("KEY_BTN_LEFT", leftButton);
        args.putString("KEY_BTN_RIGHT", rightButton);
        // The data is handed back untouched to both button callbacks. Every wrapper in this class
        // passes null here; only direct callers of showDialogWithTag supply a value.
        args.putString("KY_DATA", data);
        args.putString("KY_TEXT", message);
        dialog.setArguments(args);
        dialog.show(fm, tag);
        // Remembered right after show, so a later closeDialogs can dismiss this dialog rather than
        // an older one.
        remember(dialog);
    }

    /** One-button dialog whose button reports onPhotoDeleted(dialogId, null). */
    private static void showSingleButtonDialog(FragmentManager fm, String button, String message, int dialogId) {
        // The dialog returned by MessageDialog.showMessageDialog is remembered, like the
        // two-button dialogs, so closeDialogs can dismiss it too.
        remember(MessageDialog.showMessageDialog(fm, "", button, message, dialogId, null));
    }

    public static void showConfirmDialog(FragmentActivity activity, String positiveButton, String negativeButton,
            String message, int dialogId) {
        // The positive text becomes the left button, so it reports onPhotoSelected(dialogId,
        // null), and the negative text, on the right, reports onPhotoDeleted(dialogId, null).
        showDialogWithTag(activity.getSupportFragmentManager(), positiveButton, negativeButton, message, dialogId, null);
    }

    public static void showOkCancelDialog(FragmentActivity activity, String message, int dialogId) {
        // OK on the left reports onPhotoSelected(dialogId, null); Cancel on the right reports
        // onPhotoDeleted(dialogId, null).
        showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.OK),
                activity.getString(R.string.Cancel), message, dialogId, null);
    }

    public void showCancelOkDialog(FragmentActivity activity, String title, String message, int dialogId) {
        // Title and message are joined with a line break into one text, because the popup has no
        // title area. For example, "Trip" and "Delete it?" show as two lines of the same message.
        showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.OK),
                activity.getString(R.string.Cancel), title + "\n" + message, dialogId, null);
    }

    public static void showOkDialog(FragmentActivity activity, String message) {
        // All the single-button variants from here to showCancelOnlyDialog use dialog id 0. Their
        // button therefore reports onPhotoDeleted(0, null), and the activity cannot tell them
        // apart by id.
        showSingleButtonDialog(activity.getSupportFragmentManager(), activity.getString(R.string.OK), message, 0);
    }

    public static void showSimpleDialog(FragmentActivity activity, String message) {
        // Builds exactly the same dialog as showOkDialog.
        showSingleButtonDialog(activity.getSupportFragmentManager(), activity.getString(R.string.OK), message, 0);
    }

    public static void showSimpleDialog(FragmentManager fm, String button, String message, int dialogId) {
        // The only single-button wrapper that lets the caller choose the button text and the id
        // reported back.
        showSingleButtonDialog(fm, button, message, dialogId);
    }

    public static void showInfoDialog(FragmentActivity activity, String message) {
        // Builds the same OK dialog with id 0 as showOkDialog.
        showSingleButtonDialog(activity.getSupportFragmentManager(), activity.getString(R.string.OK), message, 0);
    }

    public static void showMessage(FragmentActivity activity, String message) {
        // Builds the same OK dialog with id 0 as showOkDialog.
        showSingleButtonDialog(activity.getSupportFragmentManager(), activity.getString(R.string.OK), message, 0);
    }

    public static void showCancelDialog(FragmentActivity activity, String message) {
        // Differs from the OK variants only in the button text; the button still reports
        // onPhotoDeleted(0, null).
        showSingleButtonDialog(activity.getSupportFragmentManager(), activity.getString(R.string.Cancel), message, 0);
    }

    public static void showCancelOnlyDialog(FragmentActivity activity, String message) {
        // Builds the same dialog as showCancelDialog.
        showSingleButtonDialog(activity.getSupportFragmentManager(), activity.getString(R.string.Cancel), message, 0);
    }

    /** Waiting message with a single (cancel) button. */
    public static void showMessageDialog(FragmentManager fm, String button, String message, int dialogId) {
        // Same call as showSimpleDialog(FragmentManager, ...); the caller passes the text of the
        // single button.
        showSingleButtonDialog(fm, button, message, dialogId);
    }

    /** Dialog id 6: the positive button finishes the download screen. */
    public static void showAbortDownloadDialog(FragmentActivity activity) {
        // Yes is the left button and reports onPhotoSelected(6, null); Cancel is the right one and
        // reports onPhotoDeleted(6, null).
        showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.YES),
                activity.getString(R.string.Cancel), activity.getString(R.string.Do_you_want_to_stop_the_download__),
                6, null);
    }

    /** Download error of a screen; the screen itself knows how (dialog 94, online only). */
    public void showDownloadError(FragmentActivity activity) {
        ((AbstractMainMtripActivity) activity).showDownloadError();
    }

    /**
     * Error dialog: the left button closes the screen, the right one retries (see the handling of
     * the dialog id in AbstractMainMtripActivity, id 94).
     */
    public static void sendErrorReport(FragmentActivity activity, String message, int dialogId) {
        // OK is on the left and try again on the right, so the two choices arrive as
        // onPhotoSelected and onPhotoDeleted with the caller's dialog id.
        showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.OK),
                activity.getString(R.string.try_again), message, dialogId, null);
    }

    /** Opens a mail to support; the issue text ("dialogId__app") is the subject. */
    public static void reportIssue(Activity activity, String issue) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mail, with the support
        // recipient filled in.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SUPPORT_ADDRESS, null));
        mail.putExtra(Intent.EXTRA_SUBJECT, issue);
        // The start is not wrapped in a handler, so on a device with no mail app the
        // ActivityNotFoundException reaches the caller. startSubway catches the same case.
        activity.startActivity(mail);
    }

    /** Alert screen with a title, a message and two buttons, for a result of the given id. */
    public void showValidationAlert(Activity activity, String title, String message, String leftButton,
            String rightButton, int requestCode) {
        // The screen is an activity styled as an alert, so its answer comes back through
        // onActivityResult with the given request code.
        Intent intent = new Intent(activity, AlertDialogValidationActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("mess", message);
        intent.putExtra("KEY_BTN_LEFT", leftButton);
        intent.putExtra("KEY_BTN_RIGHT", rightButton);
        // The request code is also put in the extras, so the alert screen has it available while
        // it is running.
        intent.putExtra("facebook-session", requestCode);
        // Needs an Activity, since the answer arrives as a result.
        activity.startActivityForResult(intent, requestCode);
    }

    /** Same alert screen without a title. */
    public void showValidationAlert(Activity activity, String leftButton, String rightButton, String message,
            int requestCode) {
        // The arguments come in a different order from the six-argument form (buttons first, then
        // the message) and are reordered here, with an empty title passed in.
        showValidationAlert(activity, "", message, leftButton, rightButton, requestCode);
    }

    /** Ways to fill an itinerary (one by one, or automatically). */
    public void showChoiceDialog(FragmentManager fm) {
        RoutingOptionsFragment dialog = new RoutingOptionsFragment();
        // The tag is the class's toString text. Nothing here removes an earlier fragment with that
        // tag, unlike showDialogWithTag, so a second call while one is shown adds another.
        dialog.show(fm, RoutingOptionsFragment.class.toString());
        remember(dialog);
    }

    /** Choice of the accommodation: one of the guide, a private place or a favourite (list 1040). */
    public static void showConfirmationDialog(FragmentManager fm) {
        AccommodationChoiceFragment dialog = new AccommodationChoiceFragment();
        // Same tag and remember pattern as showChoiceDialog; the choice is reported by the
        // fragment itself.
        dialog.show(fm, AccommodationChoiceFragment.class.toString());
        remember(dialog);
    }

    /** What to add to the trip's current period: on my way, near the accommodation, favourites, its subjects (list 1041). */
    public static void showPeriodMenu(FragmentManager fm) {
        CityAreaListFragment dialog = new CityAreaListFragment();
        // Shown the same way as the other choice fragments; the last one shown is the one
        // closeDialogs can dismiss.
        dialog.show(fm, CityAreaListFragment.class.toString());
        remember(dialog);
    }

    /** Directions dialog of a place: from the previous place, the accommodation or elsewhere. */
    public static void showRouteDialog(int poiId, int previousPoiId, int previousSubjectId, FragmentActivity activity,
            boolean showAccommodation, boolean showPrevious, ModeEnum mode, FragmentManager fm) {
        // The end place goes to preferences as well as to the fragment arguments. This is the same
        // preference that startTripWithProfile, startTripWithLimit and startLocateOnMap set before
        // any routing.
        AppPreferences.setEndPoiId(poiId, activity.getApplicationContext());
        RouteUserFragment dialog = new RouteUserFragment();
        Bundle args = new Bundle();
        args.putInt("end_location_id", poiId);
        args.putInt("previous_location_id", previousPoiId);
        args.putInt("KY_CURRENT_SUBJECT", previousSubjectId);
        args.putBoolean("show_acco_btn", showAccommodation);
        args.putBoolean("show_previous_btn", showPrevious);
        // The mode is stored by constant name, so the fragment can restore it with
        // ModeEnum.valueOf. Renaming a constant changes the stored text, and mode must not be
        // null.
        args.putString("MODE_KEY", mode.name());
        dialog.setArguments(args);
        dialog.show(fm, RouteUserFragment.class.toString());
        remember(dialog);
    }

    public static void showFirstDayDialog(FragmentManager fm, boolean isFirstDay, long dateMillis) {
        DatePickerFragment dialog = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("KY_IS_FIRST_DAY", isFirstDay);
        // The date is passed in epoch milliseconds, with the first-day flag, so one picker serves
        // both ends of the trip.
        args.putLong("KY_d", dateMillis);
        dialog.setArguments(args);
        dialog.show(fm, DatePickerFragment.class.toString());
        remember(dialog);
    }

    public void showTimePickerDialog(FragmentManager fm, int hourOfDay, int minute) {
        // The hour (0 to 23 in the usual Android picker convention) and minute start the picker at
        // the given time.
        TimePickerDialogFragment dialog = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_HOUR_OF_DAY", hourOfDay);
        args.putInt("KEY_MINUTE", minute);
        dialog.setArguments(args);
        dialog.show(fm, TimePickerDialogFragment.class.toString());
        remember(dialog);
    }

    /** Search panel (places and streets) over a map; back pops it (popBackStackOrContinue). */
    public static void showSearch(FragmentManager fm) {
        // The panel is added over the whole content view and pushed on the back stack under its
        // class name. popBackStackOrContinue relies on that entry to close it on back. The commit
        // is asynchronous, so the panel appears only after the current UI work.
        fm.beginTransaction().add(android.R.id.content, new SearchFragment(), SearchFragment.class.toString())
                .addToBackStack(SearchFragment.class.toString()).commit();
    }

    /** Search panel opened on a search text; the host activity gives the text (getQueryText). */
    public static void showSearchResults(String searchMessage, FragmentManager fm) {
        showSearch(fm);
    }

    /**
     * @return true when there was no panel to close, so the caller goes on with its own back
     *         handling; false when a panel was closed
     */
    public static boolean popBackStackOrContinue(FragmentActivity activity, FragmentManager fm) {
        // Any back stack entry counts, not only the search panel, and only the top entry is
        // popped. For example, with the panel open the count is 1, so the first back closes it and
        // returns false; on the next back the count is 0 and the method returns true.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return false;
        }
        return true;
    }

    public static void closeDialogs() {
        // The reference is null before the first dialog, and get() returns null once the dialog
        // has been collected. isAdded skips a fragment no longer attached to its activity.
        DialogFragment dialog = lastDialog != null ? lastDialog.get() : null;
        if (dialog != null && dialog.isAdded()) {
            // Unlike dismiss, dismissAllowingStateLoss does not throw when the activity has
            // already saved its state.
            dialog.dismissAllowingStateLoss();
        }
        // Cleared in every case, so a second call does nothing until another dialog is remembered.
        lastDialog = null;
    }

    /**
     * The licence check refused the app: on the UI thread, dialog 9381 offers the store page of
     * the app (positive) or a mail to support (negative).
     */
    public void postOnUiThread(final FragmentActivity activity) {
        // The licence answer may come from a background thread, and fragments must be shown on the
        // UI thread, so the dialog is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity is skipped, because a fragment transaction on it could fail
                // or show nothing.
                if (!activity.isFinishing()) {
                    showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.Download),
                            activity.getString(R.string.Contact_us), activity.getString(
                                    R.string.We_are_not_able_to_install_the_app_on_your_device___Please_download_mTrip_from_the_Android_Market__),
                            9381, null);
                }
            }
        });
    }

    /** Share choices of the current journal. */
    public void showJournalShareDialog(Activity activity) {
        // The share choices are the same screen that startShareJournal opens.
        startShareJournal(activity);
    }

    // ------------------------------------------------------------------ start and homes

    public void startSplashScreen(Context context) {
        Intent intent = new Intent(context, GuideContainerSplashScreenActivity.class);
        // CLEAR_TOP removes the screens above an existing splash, and switchTo finishes the
        // caller, so the splash becomes the top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switchTo(context, intent);
    }

    public void startGuide(Context context) {
        // The guide is a home screen: the screens above it are cleared and the caller is finished.
        switchToHome(context, GuideActivity.class);
    }

    /**
     * Interstitial screen. Shown over one of the screens that count resumes for it, it closes back
     * to that screen; shown at start it leads to the guide.
     */
    public void startAds(Context context) {
        // Decided by the caller's class, with subclasses counted through instanceof. For example,
        // from TripActivity the extra is true and the caller stays open under the ads. From the
        // splash the extra is false and the caller is finished, so the ads screen leads onward by
        // itself.
        boolean interstitial = context instanceof TripActivity || context instanceof GuideActivity
                || context instanceof GuideTripJournalMainActivity || context instanceof MorePanelListActivity
                || context instanceof GuideBrowserListActivity;
        Intent intent = new Intent(context, GuideAdsActivity.class);
        intent.putExtra("KY_AUTO_CLOSE", interstitial);
        open(context, intent, !interstitial);
    }

    public void startTripActivity(Context context, boolean close) {
        Intent intent = new Intent(context, TripActivity.class);
        // CLEAR_TOP brings an existing itinerary forward and drops the screens above it; whether
        // the caller is finished depends only on close.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open(context, intent, close);
    }

    /** Itinerary in edit mode (or not). */
    public void setEditModeAndStartTrip(Context context, boolean editMode) {
        // The flag must be stored before the start, since the itinerary reads it when it is
        // created. The caller is always finished.
        prefs(context).putBoolean("is_edit_mode", editMode);
        startTripActivity(context, true);
    }

    /** Itinerary editor opened from the suggested itineraries. */
    public void startItineraryEditor(Context context, boolean close) {
        // Same stored flag as setEditModeAndStartTrip, but the caller decides whether it stays.
        prefs(context).putBoolean("is_edit_mode", true);
        startTripActivity(context, close);
    }

    /** "My Trip" tab: the itinerary when the current trip exists, else the trip home. */
    public void startTripFromDao(Context context, TripDao tripDao) {
        boolean hasTrip = false;
        // Any exception while reading the current trip, including a null trip, counts as having no
        // trip, so the user lands on the trip home instead of a broken itinerary.
        try {
            hasTrip = tripDao.getCurrentTrip().isAvailableIn(tripDao);
        } catch (Exception e) {
            // no usable current trip
        }
        if (hasTrip) {
            startTripActivity(context, true);
        } else {
            // With no usable trip the trip home opens as a top-level screen and the caller is
            // finished.
            switchToHome(context, MyTripActivity.class);
        }
    }

    /** "My Trip" of the travel-agency flavour: the voyage home. */
    public void startTripFromDao(Context context, VoyageDao voyageDao) {
        // The agency flavour always opens the voyage home and finishes the caller.
        startVoyage(context, true);
    }

    /** Itinerary as a list or as a map, as it was last shown. */
    public void startTripOrMap(Context context, boolean close) {
        // The key joins the map class name and the app name. With nothing stored the default false
        // opens the list, so the list is what a user sees first.
        boolean mapMode = prefs(context).getBoolean("KY_MAP_MODE_" + TripMapActivity.class.getName() + "_"
                + appName(context), false);
        if (mapMode) {
            startTripMap(context, close);
        } else {
            startTripActivity(context, close);
        }
    }

    public void startTripMap(Context context, boolean close) {
        // No CLEAR_TOP here, unlike startTripActivity, so an existing map instance further down
        // the task is not reused.
        open(context, new Intent(context, TripMapActivity.class), close);
    }

    public void startVoyage(Context context, boolean close) {
        Intent intent = new Intent(context, GuideVoyageActivity.class);
        // Same CLEAR_TOP handling as the itinerary, so going back to the voyage home removes the
        // screens opened above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open(context, intent, close);
    }

    public void startMorePanel(Context context) {
        // The more panel is a top-level screen, like the guide.
        switchToHome(context, MorePanelListActivity.class);
    }

    /** Settings list of the multi-guide container. */
    public void startPanelList(Context context) {
        // Opened on top of its caller, which stays in the task.
        open(context, new Intent(context, GuideContainerPanelListActivity.class));
    }

    /** Settings, from a screen that found no connection or from the voyage home. */
    public void startTravelSettings(Context context) {
        Intent intent = new Intent(context, MoreSettingsActivity.class);
        // A boolean sent under the shared key tells the settings screen it was opened from one of
        // these callers; startMoreSettings does not send it.
        intent.putExtra("facebook-session", true);
        open(context, intent);
    }

    public void startMoreSettings(Context context) {
        // Without the extra, and the caller is finished.
        switchTo(context, new Intent(context, MoreSettingsActivity.class));
    }

    public void startMorePanelHelp(Context context) {
        // Replaces its caller, following the back rule of the class.
        switchTo(context, new Intent(context, MorePanelHelpListActivity.class));
    }

    public void startMoreSearchPoi(Context context) {
        // Replaces its caller, like the other more-panel screens.
        switchTo(context, new Intent(context, MoreSearchPoiListActivity.class));
    }

    // ------------------------------------------------------------------ guide browser

    public void changeBrowserAction(BrowserAction action) {
        // The action lives in the shared browser state, so it must be set before the browser
        // screen that reads it is started.
        BrowserState.getInstance().action = action;
    }

    /**
     * List of places of a subject: the mode, subject and tag are stored where the list reads them.
     */
    public void startBrowserList(Context context, boolean close, BrowserMode mode, int subjectId, int tagId) {
        // The mode goes to the session singleton and the rest to preferences, all before the
        // start, because the list reads them when it is created.
        AppSession.getInstance().browserMode = mode;
        AppPreferences preferences = prefs(context);
        String app = appName(context);
        String name = GuideBrowserListActivity.class.getName();
        // The subject is written under two keys: a general one and one that includes the mode. For
        // example, mode GUIDE and subject 12 set both KY_CURRENT_SUBJECT_<list class>_<app> and
        // KY_CURRENT_SUBJECT_GUIDE_<list class>_<app> to 12.
        preferences.putInt("KY_CURRENT_SUBJECT_" + name + "_" + app, subjectId);
        preferences.putInt("KY_CURRENT_SUBJECT_" + mode.toString() + "_" + name + "_" + app, subjectId);
        // The tag is stored as given; the guide callers here pass -1.
        preferences.putInt("KY_KEY_TAG_" + name + "_" + app, tagId);
        Intent intent = new Intent(context, GuideBrowserListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open(context, intent, close);
    }

    /** Guide list for a subject, from the near-accommodation and on-my-way lists. */
    public void startBrowserMode(Context context, int subjectId) {
        // Always the guide mode, no tag filter (-1), and the caller is finished.
        startBrowserList(context, true, BrowserMode.GUIDE, subjectId, -1);
    }

    /**
     * Category picked in the category list of a subject (EditNameDialogFragment and the other
     * pickers): the guide list of that subject, filtered to that category (the list filters by
     * category name).
     */
    public static void startEditPoi(int categoryId, int subjectId, Context context) {
        ArrayList<String> categories = new ArrayList<String>();
        // The context must be an AbstractMtripActivity, or the cast throws ClassCastException. The
        // category name is read from the id and sent as a one-element list.
        categories.add(((com.velbevik.view.AbstractMtripActivity) context).getTripDao().getCategoryName(categoryId));
        // The key includes the GUIDE mode and the subject, and the following call passes that same
        // mode and subject. The filter stays stored for later openings of that subject until it is
        // overwritten.
        prefs(context).putString("current_category_key_" + BrowserMode.GUIDE.toString() + "_" + subjectId + "_"
                + appName(context), AppUtils.joinList(categories));
        getInstance().startBrowserList(context, true, BrowserMode.GUIDE, subjectId, -1);
    }

    public static void startBrowserMap(Context context) {
        // The map replaces its caller.
        switchTo(context, new Intent(context, GuideBrowserMapActivity.class));
    }

    public void startPassTourList(int selectedId, Context context) {
        // The subject is stored under the pass-tour list's own key before the list is started.
        prefs(context).putInt("KY_CURRENT_SUBJECT_" + GuideBrowserListPassTourActivity.class.getName() + "_"
                + appName(context), selectedId);
        switchTo(context, new Intent(context, GuideBrowserListPassTourActivity.class));
    }

    public void startNearAccommodation(Context context) {
        switchTo(context, new Intent(context, GuideBrowserNearAccomodationListActivity.class));
    }

    /** The list of the given subject near the accommodation (the subject is what the list reads). */
    public void startNearAccommodationList(int selectedId, Context context) {
        // Stored before the start, so the list shows this subject once it is created.
        prefs(context).putInt("KY_CURRENT_SUBJECT_" + GuideBrowserNearAccomodationListActivity.class.getName() + "_"
                + appName(context), selectedId);
        startNearAccommodation(context);
    }

    public void startNearAccommodationMap(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideBrowserMapNearMyAccomodationActivity.class));
    }

    public void startOnMyWayList(int selectedId, Context context) {
        // The same store-then-start order as the near-accommodation list, under the on-my-way
        // list's key.
        prefs(context).putInt("KY_CURRENT_SUBJECT_" + GuideBrowserOnMyWayListActivity.class.getName() + "_"
                + appName(context), selectedId);
        switchTo(context, new Intent(context, GuideBrowserOnMyWayListActivity.class));
    }

    public void startOnMyWayMap(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideBrowserMapOnMyWayActivity.class));
    }

    public void startCheckInList(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideBrowserCheckInListActivity.class));
    }

    public void startCheckInMap(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideBrowserMapCheckInActivity.class));
    }

    /** Detail pager of places: the place shown is the one stored by the caller. */
    public void startGuideActivity(Context context, Class<?> detailClass) {
        // The place shown is not passed in the intent, so the caller must store it before this
        // call.
        switchTo(context, new Intent(context, detailClass));
    }

    /** Detail pager that returns to the given parent screen. */
    public void startGuideActivityWithParent(Context context, Class<?> detailClass, Intent parent) {
        Intent intent = new Intent(context, detailClass);
        // The parent intent travels as a Parcelable extra inside the new intent, so the detail
        // screen holds a complete intent of the screen to return to.
        intent.putExtra("KY_PARENT_INTENT", parent);
        switchTo(context, intent);
    }

    public void startAroundMe(Context context) {
        switchTo(context, new Intent(context, GuideAroundMeActivity.class));
    }

    /**
     * Places near a place; from a detail pager the pager class is given so that the list opens it
     * again.
     */
    public void startNearByPlace(boolean close, int poiId, int subjectId, Context context, Class<?> detailClass) {
        AppPreferences preferences = prefs(context);
        String app = appName(context);
        String name = GuideNearByPlaceActivity.class.getName();
        // A value of -1 leaves the stored place and subject untouched, so the list keeps what it
        // showed last time.
        if (poiId != -1) {
            preferences.putInt("id_poi_key_of_br_" + name + "_" + app, poiId);
        }
        if (subjectId != -1) {
            preferences.putInt("KY_CURRENT_SUBJECT_" + name + "_" + app, subjectId);
        }
        Intent intent = new Intent(context, GuideNearByPlaceActivity.class);
        // The pager class goes in as a Serializable extra, so the list can reopen that pager.
        if (detailClass != null) {
            intent.putExtra("ON_ACTIVITY_CCCC", detailClass);
        }
        // The caller is finished unless it passed a pager class and close is false. For example,
        // from a pager with close false the pager stays under the list; with no pager class the
        // caller is finished whatever close says.
        open(context, intent, close || detailClass == null);
    }

    public void startAugmentedReality(Activity activity) {
        // Replaces the calling activity.
        switchTo(activity, new Intent(activity, AugmentedRealityActivity.class));
    }

    // ------------------------------------------------------------------ coupons

    public void startCouponList(Context context, int subjectId, List<String> categories) {
        AppPreferences preferences = prefs(context);
        String app = appName(context);
        // The subject goes under the coupon list's key, which is built like the other list keys.
        preferences.putInt("KY_CURRENT_SUBJECT_" + GuideBrowserCouponListActivity.class.getName() + "_" + app,
                subjectId);
        // A null list leaves an earlier stored category filter in place. Unlike startEditPoi,
        // whose key uses the mode name, these keys put the list class name between the prefix and
        // the subject.
        if (categories != null) {
            preferences.putString("current_category_key_" + GuideBrowserCouponListActivity.class.getName() + "_"
                    + subjectId + "_" + app, AppUtils.joinList(new ArrayList<String>(categories)));
        }
        switchTo(context, new Intent(context, GuideBrowserCouponListActivity.class));
    }

    public void startCouponBrowser(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideHtmlPoiBrowserCouponActivity.class));
    }

    public void startCouponSingleBrowser(List<String> categories, int subjectId, Context context) {
        AppPreferences preferences = prefs(context);
        String app = appName(context);
        String name = GuideHtmlPoiBrowserCouponSingleActivity.class.getName();
        // The same subject and category handling as startCouponList, under the single coupon
        // screen's class name.
        preferences.putInt("KY_CURRENT_SUBJECT_" + name + "_" + app, subjectId);
        if (categories != null) {
            preferences.putString("current_category_key_" + name + "_" + subjectId + "_" + app,
                    AppUtils.joinList(new ArrayList<String>(categories)));
        }
        switchTo(context, new Intent(context, GuideHtmlPoiBrowserCouponSingleActivity.class));
    }

    public void startCouponMap(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideHtmlPoiBrowserCouponMapActivity.class));
    }

    public void startCouponRelated(Context context, Intent parent) {
        Intent intent = new Intent(context, GuideHtmlPoiBrowserCouponRelatedActivity.class);
        // The parent intent goes with the related list, so its back can return there.
        intent.putExtra("KY_PARENT_INTENT", parent);
        switchTo(context, intent);
    }

    // ------------------------------------------------------------------ maps and routing

    public void startExplorationMap(Context context, boolean close) {
        // The exploration mode is stored before the map is started, and close decides whether the
        // caller stays.
        AppPreferences.setMapMode(2, MapMode.EXPLORATION.value, context.getApplicationContext());
        open(context, new Intent(context, MapViewActivity.class), close);
    }

    public void startMapWithMode(MapMode mode, Context context) {
        // Same stored mode, but the caller is always finished.
        AppPreferences.setMapMode(2, mode.value, context.getApplicationContext());
        switchTo(context, new Intent(context, MapViewActivity.class));
    }

    /**
     * Map centred on a place. With a mode the offline map opens in that mode; without one (the
     * callers ask for it only when online) the online map shows the place.
     */
    public void startMapView(Context context, boolean close, int poiId, MapMode mode) {
        Intent intent;
        // With a mode, the mode is stored and the place is sent as the centre key of the offline
        // map. Without one, the online map gets the place under ID_POI_KEY and the stored mode is
        // left as it was.
        if (mode != null) {
            AppPreferences.setMapMode(2, mode.value, context.getApplicationContext());
            intent = new Intent(context, MapViewActivity.class);
            intent.putExtra("ID_POI_KEY_TO_CENTER", poiId);
        } else {
            intent = new Intent(context, GoogleMapViewActivity.class);
            intent.putExtra("ID_POI_KEY", poiId);
        }
        open(context, intent, close);
    }

    public void launchWithRequest(Context context, boolean close, int poiId, MapMode mode) {
        // Same arguments and result as startMapView.
        startMapView(context, close, poiId, mode);
    }

    public void startMapAtPoi(MapMode mode, Context context, int poiId) {
        // The arguments are reordered, and the caller is always finished.
        startMapView(context, true, poiId, mode);
    }

    /** Place (or picture of a place) on the offline map; back returns to the parent screen. */
    public void startLocatePoiMap(Context context, boolean isPicture, int poiId, int pictureId, MapMode mode,
            boolean keepSelection, int selection, Class<?> parentClass, Intent parent) {
        // Copying the parent keeps the extra added below off the caller's own intent. With no
        // parent, a bare intent for parentClass is built instead, so one of the two must be
        // non-null.
        Intent back = parent != null ? new Intent(parent) : new Intent(context, parentClass);
        // The selection is put in the back intent only when asked, so the parent reopens at its
        // default position otherwise.
        if (keepSelection) {
            back.putExtra("current_selection", selection);
        }
        Intent intent = new Intent(context, LocatePOIOnMapActivity.class);
        intent.putExtra("is_picture", isPicture);
        intent.putExtra("ID_POI_KEY", poiId);
        intent.putExtra("ID_PICTURE", pictureId);
        // The map mode travels as an extra here and is not written to preferences, unlike
        // startMapView.
        intent.putExtra("com.velbevik.map.mode", mode.value);
        intent.putExtra("KY_PARENT_INTENT", back);
        switchTo(context, intent);
    }

    public void startLocatePoiOnlineMap(Context context, int poiId, int pictureId, MapMode mode, int selection,
            Intent parent) {
        // The parent must not be null, since it is copied directly. The selection is always added
        // and is_picture is always true.
        Intent back = new Intent(parent);
        back.putExtra("current_selection", selection);
        Intent intent = new Intent(context, LocatePOIOnOnlineMapActivity.class);
        intent.putExtra("is_picture", true);
        intent.putExtra("ID_POI_KEY", poiId);
        intent.putExtra("ID_PICTURE", pictureId);
        intent.putExtra("com.velbevik.map.mode", mode.value);
        intent.putExtra("KY_PARENT_INTENT", back);
        switchTo(context, intent);
    }

    public void startLocateOnline(double latitude, double longitude, Activity activity) {
        Intent intent = new Intent(activity, LocateOnOnlineMapActivity.class);
        intent.putExtra("center_latitude_key", latitude);
        intent.putExtra("center_longitude_key", longitude);
        // A plain start; the caller stays and receives no result.
        activity.startActivity(intent);
    }

    private static Intent locateIntent(Context context, LocateMode mode, double latitude, double longitude, int zoom) {
        // Builds the extras all the locate-on-map starts share: the mode by constant name, the
        // centre and the zoom.
        Intent intent = new Intent(context, LocateOnMapActivity.class);
        intent.putExtra("MODE_KEY", mode.name());
        intent.putExtra("center_latitude_key", latitude);
        intent.putExtra("center_longitude_key", longitude);
        intent.putExtra("com.velbevik.osm.views.zoom", zoom);
        return intent;
    }

    /** Start point of a route picked on the map (result: start_lat / start_lon). */
    public void startLocateOnMap(Activity activity, double latitude, double longitude, int zoom, int endPoiId,
            int tileId, LocateMode mode) {
        // The end place is stored, as in the routing methods, before the point is picked.
        AppPreferences.setEndPoiId(endPoiId, activity.getApplicationContext());
        Intent intent = locateIntent(activity, mode, latitude, longitude, zoom);
        intent.putExtra("com.velbevik.osm.views.tile", tileId);
        // Every locate start answers with the same request code, so the caller tells the cases
        // apart by the data in the result, not by the code.
        activity.startActivityForResult(intent, LOCATE_ON_MAP);
    }

    public void startLocateOnMapNoMessage(LocateMode mode, double latitude, double longitude, int zoom,
            Activity activity, int tileId) {
        // The same screen and extras as startLocateOnMap, except that the end place is not stored.
        Intent intent = locateIntent(activity, mode, latitude, longitude, zoom);
        intent.putExtra("com.velbevik.osm.views.tile", tileId);
        activity.startActivityForResult(intent, LOCATE_ON_MAP);
    }

    public void startLocationOnMapNoMessage(LocateMode mode, double latitude, double longitude, int zoom,
            Activity activity, int tileId) {
        // Same call with the same arguments.
        startLocateOnMapNoMessage(mode, latitude, longitude, zoom, activity, tileId);
    }

    /** Place being added, located on the map with a street search. */
    public void startLocateOnMapWithSearch(LocateMode mode, double latitude, double longitude, int zoom,
            Activity activity, String searchText, String picturePath, PointOfInterest place) {
        // The place being added goes through the edit session singleton instead of the intent, so
        // it must be set before the start.
        EditSession.getInstance().currentPoi = place;
        Intent intent = locateIntent(activity, mode, latitude, longitude, zoom);
        intent.putExtra("MESSAGE_KEY_OF_SEARCH", searchText);
        // The search text and picture path are extras the locate screen receives alongside the
        // shared ones.
        intent.putExtra("URL_PICTURE", picturePath);
        activity.startActivityForResult(intent, LOCATE_ON_MAP);
    }

    private static void startRouting(Context context, MapMode mode) {
        // Every routing start stores the map mode first and then replaces the caller with the
        // routing map.
        AppPreferences.setMapMode(2, mode.value, context.getApplicationContext());
        switchTo(context, new Intent(context, MapViewRoutingActivity.class));
    }

    /** Route from a point (the current location or a picked point) to a place. */
    public void startTripWithProfile(int endPoiId, GeoPoint start, MapMode mode, Context context) {
        Context appContext = context.getApplicationContext();
        // The start place id becomes -1, so the route starts from the stored coordinates instead
        // of a place.
        AppPreferences.setEndPoiId(endPoiId, appContext);
        AppPreferences.setStartPoiId(-1, appContext);
        // The coordinates are stored as floats, which keep about seven significant digits;
        // 48.856614 survives as about 48.85661. start must not be null.
        AppPreferences.setStartLat((float) start.getLatitude(), appContext);
        AppPreferences.setStartLon((float) start.getLongitude(), appContext);
        startRouting(context, mode);
    }

    /** Route from the current location; routingEnabled turns the routing on. */
    public void startTrip(int endPoiId, GeoPoint start, MapMode mode, Context context, boolean geoLocated,
            boolean routingEnabled) {
        Context appContext = context.getApplicationContext();
        // The location flag and the routing switch are stored before the route settings, so the
        // routing screen finds all of them when it is created.
        AppPreferences.setGeoLoc(geoLocated, appContext);
        AppPreferences.setSecondBtnChecked(routingEnabled, appContext);
        startTripWithProfile(endPoiId, start, mode, context);
    }

    /** Route between two places. */
    public void startTripWithLimit(int endPoiId, int startPoiId, MapMode mode, Context context) {
        Context appContext = context.getApplicationContext();
        AppPreferences.setEndPoiId(endPoiId, appContext);
        // The start place is stored and the stored start coordinates are cleared, so no
        // coordinates from an earlier route remain next to the two places.
        AppPreferences.setStartPoiId(startPoiId, appContext);
        AppPreferences.clearStartPosition(appContext);
        startRouting(context, mode);
    }

    // ------------------------------------------------------------------ trip

    public void startTripSettings(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, TripSettingActivity.class));
    }

    public void startTripSwitch(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, TripActivitySwitchActivity.class));
    }

    public void startTripSwitchMap(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, TripMapSwitchActivity.class));
    }

    public void startSuggestedItinerary(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideSuggestedItineraryActivity.class));
    }

    /** Trip Genius; with a request code it answers its caller, else it replaces it. */
    public void startTripGenius(Context context, boolean close, int requestCode) {
        Intent intent = new Intent(context, TripGeniusActivity.class);
        // A request code wins over close. The caller stays open to receive the answer, and close
        // is ignored.
        if (requestCode != -1) {
            openForResult(context, intent, requestCode);
        } else {
            open(context, intent, close);
        }
    }

    public void startLoadTrip(Context context, boolean close) {
        // close decides whether the caller stays below the loader.
        open(context, new Intent(context, GuideLoadTripActivity.class), close);
    }

    /**
     * Form of a place: a new private place, or (edit) a place already in the guide.
     */
    public void startAddPoi(int poiId, int categoryId, int subjectId, int typeResId, Context context,
            boolean close, int requestCode, boolean edit) {
        // The form reads its inputs from this singleton and not from the intent, so every field is
        // set before the start.
        PlaceDraft draft = PlaceDraft.getInstance();
        draft.poiId = poiId;
        draft.categoryId = categoryId;
        draft.subjectId = subjectId;
        draft.typeResId = typeResId;
        // typeId and typeResId both receive the same value.
        draft.typeId = typeResId;
        draft.editing = edit;
        // edit chooses the form class.
        Intent intent = new Intent(context, edit ? AddAPoiEditActivity.class : AddAPoiActivity.class);
        // As in startTripGenius, a request code makes close irrelevant.
        if (requestCode != -1) {
            openForResult(context, intent, requestCode);
        } else {
            open(context, intent, close);
        }
    }

    /** The description editor; the add-a-place forms read its text (extra "result_value") as request 6. */
    public void startEditField(Activity activity) {
        // Request code 6 is fixed here, so the form must not use 6 for another request.
        activity.startActivityForResult(new Intent(activity, EditFieldActivity.class), 6);
    }

    public void startShareItinerary(Activity activity, boolean afterLogin) {
        // No screen reads the flag: after a login and for a trip already shared the same share
        // screen opens.
        activity.startActivity(new Intent(activity, DialogShareItineraryLinkActivity.class));
    }

    public void startShareTrip(Activity activity) {
        // Opened on top of the caller, which stays below the share screen.
        activity.startActivity(new Intent(activity, DialogShareTripLinkActivity.class));
    }

    /**
     * Review screen of a place, over the calling screen. The two flags differ between the map,
     * review-list and detail callers; the review screen needs neither.
     */
    public static void startRateReview(Activity activity, int poiId, boolean fromMap, boolean fromReviews) {
        Intent intent = new Intent(activity, GuideRateReviewActivity.class);
        intent.putExtra("ID_POI_KEY", poiId);
        // A plain start; only the place id is sent.
        activity.startActivity(intent);
    }

    public void startUsersReview(Activity activity, int poiId, Intent parent) {
        Intent intent = new Intent(activity, GuideUsersReviewActivity.class);
        intent.putExtra("ID_POI_KEY", poiId);
        // The parent intent lets the review list lead back to the screen it came from.
        intent.putExtra("KY_PARENT_INTENT", parent);
        activity.startActivity(intent);
    }

    public void startSubmitChange(String text, ChangeType type, Activity activity) {
        Intent intent = new Intent(activity, SubmitChangeActivity.class);
        intent.putExtra("KY_TEXT", text);
        // The title key carries the change type's code, not a text.
        intent.putExtra("title_key", type.code);
        activity.startActivity(intent);
    }

    // ------------------------------------------------------------------ pictures

    /** System gallery picker (result 81). */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE);
    }

    /** Camera (result 84): the in-app camera when the device has one. */
    public static void takePhoto(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // Without the camera feature, the system capture action is started instead of the in-app
        // camera, under the same request code.
        if (!activity.getPackageManager().hasSystemFeature("android.hardware.camera")) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    public void startChangePoiPicture(Activity activity, int poiId) {
        Intent intent = new Intent(activity, DialogChangePicturePoiActivity.class);
        intent.putExtra("ID_POI_KEY", poiId);
        // The chooser answers with CHANGE_PICTURE; the place id tells it which place the picture
        // belongs to.
        activity.startActivityForResult(intent, CHANGE_PICTURE);
    }

    public void startPhotoGallery(Activity activity, int poiId, Intent parent) {
        Intent intent = new Intent(activity, GuidePoiPhotoActivityNew.class);
        intent.putExtra("ID_POI_KEY", poiId);
        // The parent intent lets the gallery lead back to the screen it came from.
        intent.putExtra("KY_PARENT_INTENT", parent);
        activity.startActivity(intent);
    }

    /** Full-screen album from the given position; the ids (if any) are the pictures shown. */
    public void startPhotoFullScreen(Context context, int position, int[] pictureIds, int albumId,
            Class<?> albumClass) {
        AppPreferences preferences = prefs(context);
        String app = appName(context);
        // The position and album id are stored under keys built from the album class. Each album
        // class keeps its own values, and they must be written before the start.
        preferences.putInt("current_selection_" + albumClass.getName() + "_" + app, position);
        preferences.putInt("id_poi_key_of_br_" + albumClass.getName() + "_" + app, albumId);
        Intent intent = new Intent(context, albumClass);
        // The picture ids travel as an int array and may be null, as the comment above allows.
        intent.putExtra("KY_POI_LIST", pictureIds);
        switchTo(context, intent);
    }

    public static void startEditPictureComment(Activity activity, String comment) {
        Intent intent = new Intent(activity, EditPictureCommentActivity.class);
        // USER_TEXT (34) is shared by every text screen and by the result of startLoginMain. An
        // activity that uses more than one of them must tell the results apart by other means.
        intent.putExtra("facebook-session", comment);
        activity.startActivityForResult(intent, USER_TEXT);
    }

    public void startPoiPhotoEditComment(Activity activity, String pictureKey) {
        Intent intent = new Intent(activity, GuidePoiPhotoEditPictureCommentActivity.class);
        // The picture key is sent under the same extra name the comment screen above uses for its
        // text.
        intent.putExtra("facebook-session", pictureKey);
        activity.startActivityForResult(intent, USER_TEXT);
    }

    public void startAlbumShare(Activity activity, boolean hasPictureToShare, boolean showEditButton) {
        Intent intent = new Intent(activity, DialogShareAlbumActivity.class);
        intent.putExtra("KEY_HAS_PICTURE_TO_SHARE", hasPictureToShare);
        intent.putExtra("SHOW_EDIT_BTN", showEditButton);
        // The share choices answer (result 80) with "send_by_mail", "send_by_fbk", ...
        activity.startActivityForResult(intent, 80);
    }

    // ------------------------------------------------------------------ postcards

    private static void startPostCard(Context context, int poiId, BrowserAction action, String pictureFile,
            Intent parent) {
        // The action is written to the browser state before the chooser is created, so the chooser
        // finds it.
        BrowserState.getInstance().action = action;
        Intent intent = new Intent(context, DialogSendPostCardActivity.class);
        intent.putExtra("ID_POI_KEY", poiId);
        // The picture and the parent are optional extras, added only when present.
        if (pictureFile != null) {
            intent.putExtra("URL_PICTURE", pictureFile);
        }
        if (parent != null) {
            intent.putExtra("KY_PARENT_INTENT", parent);
        }
        // The chooser answers (result 80) with the way to send: "send_by_mail" or "send_by_fbk".
        openForResult(context, intent, 80);
    }

    public void startPostCard(int poiId, Context context, BrowserAction action, Class<?> detailClass, Intent parent) {
        // Without a parent, a bare intent for detailClass becomes the return target, so one of the
        // two must be given.
        startPostCard(context, poiId, action, null, parent != null ? parent : new Intent(context, detailClass));
    }

    public void startPostCardJournal(int poiId, Context context, String pictureFile, BrowserAction action) {
        // Without a parent intent, so the chooser has no return target in its extras.
        startPostCard(context, poiId, action, pictureFile, null);
    }

    public void startPostCardWithFile(int poiId, Context context, String pictureFile, BrowserAction action,
            Intent parent) {
        // Passes the picture file and the parent unchanged.
        startPostCard(context, poiId, action, pictureFile, parent);
    }

    public void startGetUserComment(String text, Activity activity) {
        Intent intent = new Intent(activity, GuideGetUserCommentActivity.class);
        intent.putExtra("KY_TEXT", text);
        // Answers with USER_TEXT, like the other text screens.
        activity.startActivityForResult(intent, USER_TEXT);
    }

    /** Text of a message: the postcard/review message screen for a place, else a user message. */
    public static void startGetUserMessage(Activity activity, String previousMessage) {
        // The message screen depends on the caller's class: GetUserMessageActivity for the join
        // and register screens, WriteYourMessageActivity for all others. The previous text is sent
        // so editing starts from it.
        Intent intent = new Intent(activity, activity instanceof GuideJoinMtripActivity
                || activity instanceof GuideLoginRegisterActivity ? GetUserMessageActivity.class
                : WriteYourMessageActivity.class);
        intent.putExtra("previous_message_key", previousMessage);
        activity.startActivityForResult(intent, USER_TEXT);
    }

    // ------------------------------------------------------------------ journal

    public void startTripJournal(Context context, TripDao tripDao) {
        // The journal is a top-level screen: the screens above it are cleared and the caller is
        // finished.
        switchToHome(context, GuideTripJournalMainActivity.class);
    }

    public void startJournalEntry(Context context, boolean close) {
        // Same target and flag as startTripJournal, but close decides whether the caller stays.
        Intent intent = new Intent(context, GuideTripJournalMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open(context, intent, close);
    }

    public void startJournalFromActivity(Context context, boolean close) {
        // Same call with the same arguments.
        startJournalEntry(context, close);
    }

    public void startTripJournalView(Context context, boolean close) {
        // No CLEAR_TOP here, unlike the journal main screen.
        open(context, new Intent(context, GuideTripJournalActivity.class), close);
    }

    public void startTripJournalSettings(Context context) {
        // Opened on top of the journal.
        open(context, new Intent(context, GuideTripJournalSettingsActivity.class));
    }

    public void startPublishJournal(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuidePublishJournalActivity.class));
    }

    public void startShareJournal(Context context) {
        // Opened on top of its caller.
        open(context, new Intent(context, GuideTripJournalShareJournalLinkDialogActivity.class));
    }

    public void startShareJournalProgress(Context context) {
        // Opened on top of the share screen.
        open(context, new Intent(context, ShareJournalProgressActivity.class));
    }

    public void startJournalSelection(Activity activity) {
        // The selection answers with request code 39.
        activity.startActivityForResult(new Intent(activity, GuideTripJournalMainSelectionActivity.class), 39);
    }

    public void startAddPictureDialog(Activity activity) {
        // The picture dialog answers with request code 40.
        activity.startActivityForResult(new Intent(activity, GuideTripJournalAddPictureDActivity.class), 40);
    }

    /** Text note of the journal: a new one (-1) or the given one (result 249). */
    public void startJournalEdit(Activity activity, int noteId, int position) {
        Intent intent = new Intent(activity, GuideTripJournalEditNoteOnlyActivity.class);
        // The note id -1 asks for a new note, as the comment above says; the list position is sent
        // back so the caller can place the result.
        intent.putExtra("facebook-session", noteId);
        intent.putExtra("current_selection", position);
        activity.startActivityForResult(intent, 249);
    }

    /** Opening a note of a journal list: the note editor of that entry. */
    public void startGeneralInfo(Activity activity, int position, int noteId) {
        // The position and note id come in the opposite order here and are reordered for
        // startJournalEdit.
        startJournalEdit(activity, noteId, position);
    }

    /**
     * Note (with pictures) on a place of the journal, for the given request code. The check-ins
     * pass the place's row id with fromUserBubble set, so the note is tied to the place.
     */
    public void startJournalEditNote(Activity activity, boolean canChangeJournal, int requestCode, int poiId,
            boolean fromUserBubble, int noteId, long date, boolean newEntry) {
        Intent intent = new Intent(activity, GuideTripJournalEditNoteActivityNEW.class);
        // The note screen receives every value as an extra, and the caller chooses the request
        // code the answer comes back with.
        intent.putExtra("KY_F_US_B_P", fromUserBubble);
        intent.putExtra("ID_POI_KEY", poiId);
        intent.putExtra("KY_CAN_CHANGE_JOURNAL", canChangeJournal);
        intent.putExtra("facebook-session", noteId);
        // The date is a long, presumably epoch milliseconds like the date picker's, and newEntry
        // is sent as its own extra.
        intent.putExtra("KY_d", date);
        intent.putExtra("new_entry", newEntry);
        activity.startActivityForResult(intent, requestCode);
    }

    // ------------------------------------------------------------------ account

    public void startMtripLogin(Context context, int mode) {
        Intent intent = new Intent(context, GuideMtripLoginActivity.class);
        // The mode is sent as an extra and also used as the request code. For example, mode 52
        // starts the login for result 52, while a mode of -1 starts it plainly with no answer.
        intent.putExtra("MODE_KEY", mode);
        openForResult(context, intent, mode);
    }

    public void startLogin(Activity activity, int requestCode) {
        // The caller chooses the request code of the answer.
        activity.startActivityForResult(new Intent(activity, GuideLoginActivity.class), requestCode);
    }

    /** Login (result 34); the login hands the given code back in its "facebook-session" extra. */
    public void startLoginMain(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GuideLoginMainActivity.class);
        // The caller's code travels as an extra while the answer always comes back as 34. The
        // caller has to read the extra to know which flow the login was for.
        intent.putExtra("facebook-session", requestCode);
        activity.startActivityForResult(intent, 34);
    }

    public void startChooserLogin(int mode, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GuideChooserMtripLoginActivity.class);
        intent.putExtra("MODE_KEY", mode);
        // The mode goes to the chooser as an extra, and the caller chooses the request code.
        activity.startActivityForResult(intent, requestCode);
    }

    public void startJoinMtrip(int mode, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GuideJoinMtripActivity.class);
        intent.putExtra("MODE_KEY", mode);
        // Same structure as startChooserLogin, for the join screen.
        activity.startActivityForResult(intent, requestCode);
    }

    public void join(int mode, Activity activity, int requestCode) {
        // Same call with the same arguments.
        startJoinMtrip(mode, activity, requestCode);
    }

    /** Sign-in (49, 52, 54) or new account (51, 55) of the chooser. */
    public void startAccountFlow(int mode, Activity activity, int requestCode) {
        // Only modes 51 and 55 open the register screen; every other mode opens the join screen.
        // For example, mode 49 opens the join screen.
        Intent intent = new Intent(activity, mode == 51 || mode == 55 ? GuideLoginRegisterActivity.class
                : GuideJoinMtripActivity.class);
        intent.putExtra("MODE_KEY", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Account screen of the login chooser: join (-1) or register (55). */
    public void startUserAccount(Activity activity, int mode, boolean close) {
        // Only mode 55 opens the register screen here, so 51 leads to the join screen, unlike
        // startAccountFlow.
        Intent intent = new Intent(activity, mode == 55 ? GuideLoginRegisterActivity.class
                : GuideJoinMtripActivity.class);
        intent.putExtra("MODE_KEY", mode);
        open(activity, intent, close);
    }

    // ------------------------------------------------------------------ voyage

    public void startLoadVoyage(Context context) {
        Intent intent = new Intent(context, GuideLoadVoyageActivity.class);
        // The FORCE_DL extra is always true, so every voyage load started here asks the loader to
        // download.
        intent.putExtra("FORCE_DL", true);
        open(context, intent);
    }

    public void startVoyageSelection(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideVoyageSelectionActivity.class));
    }

    public void startVoyageDocuments(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, GuideVoyageDocumentsActivity.class));
    }

    public void startYourAgency(Context context) {
        // Opened on top of its caller.
        open(context, new Intent(context, GuideYourAgencyActivity.class));
    }

    public void startAboutVoyage(Context context, String text, String title) {
        Intent intent = new Intent(context, GuideAboutYourVoyageActivity.class);
        // The text and title travel as extras, and the caller stays below.
        intent.putExtra("KY_TEXT", text);
        intent.putExtra("title_key", title);
        open(context, intent);
    }

    // ------------------------------------------------------------------ articles and web pages

    /** General information articles; "1" is the root of the article tree. */
    public void startGeneralInfo(Context context, String title, String parentKey) {
        Intent intent = new Intent(context, GuideGeneralInfoListActivity.class);
        intent.putExtra("title_key", title);
        // The parent key of the tree level to show goes under the shared key; the caller is
        // finished.
        intent.putExtra("facebook-session", parentKey);
        switchTo(context, intent);
    }

    /**
     * Two uses share this signature: the transport map of the guide (a file name), and the
     * "Contact us" button of the error dialogs, which passes "dialogId__app" like reportIssue.
     */
    public static void startSubway(Context context, String value) {
        // The whole string must match: an optional minus sign, digits, two underscores, then
        // anything. For example, "12__x" goes to mail, while "metro.png" (no underscores) and null
        // go to the transport map, the latter with a null file name.
        if (value != null && value.matches("-?\\d+__.*")) {
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SUPPORT_ADDRESS, null));
            mail.putExtra(Intent.EXTRA_SUBJECT, value);
            // The exception from a device with no mail app is swallowed, and the return keeps the
            // transport map from opening in place of the mail.
            try {
                open(context, mail);
            } catch (Exception e) {
                // no mail application available
            }
            return;
        }
        Intent intent = new Intent(context, GuideMoreSubwayActivity.class);
        // The file name goes to the transport map as an extra; opened on top of its caller.
        intent.putExtra("file_name_key", value);
        open(context, intent);
    }

    /** Share tab without a journal: the general information (same as startGeneralInfo). */
    public void startSubway(Context context, String title, String parentKey) {
        // Same screen and extras as startGeneralInfo, and the caller is finished.
        startGeneralInfo(context, title, parentKey);
    }

    /** Articles of one category ("More info" of the more panel when backToMore). */
    public void startSearchArticles(Context context, String title, String parentKey, boolean backToMore, int mode) {
        Intent intent = new Intent(context, GuideSearchArticleListActivity.class);
        intent.putExtra("title_key", title);
        // Same title and parent-key extras as the general information list, plus the back target
        // and the mode.
        intent.putExtra("facebook-session", parentKey);
        intent.putExtra("KEY_BACK_TO_MORE", backToMore);
        intent.putExtra("MODE_KEY", mode);
        switchTo(context, intent);
    }

    public void startCategoryList(Context context, String title, String parentKey, boolean backToMore, int mode) {
        // Same call with the same arguments.
        startSearchArticles(context, title, parentKey, backToMore, mode);
    }

    /** Article tree under the given ids; mode 100 returns to the guide. */
    public void startTreeArticles(Context context, String title, String ids, Intent parent, boolean close, int mode) {
        Intent intent = new Intent(context, GuideTreeArticleListActivity.class);
        intent.putExtra("title_key", title);
        // The ids text goes under the shared key, and the parent only when given.
        intent.putExtra("facebook-session", ids);
        intent.putExtra("MODE_KEY", mode);
        if (parent != null) {
            intent.putExtra("KY_PARENT_INTENT", parent);
        }
        open(context, intent, close);
    }

    public void startCategoryBrowser(Context context, String title, String ids, Intent parent, boolean close, int mode) {
        // Same call with the same arguments.
        startTreeArticles(context, title, ids, parent, close, mode);
    }

    private static Intent webIntent(Context context, Class<?> target, String data, String title, String url,
            boolean isFile) {
        // Builds the extras every web screen shares. url may be null; isFile becomes the flag that
        // chooses between loading and showing text.
        Intent intent = new Intent(context, target);
        intent.putExtra("data_web_view_key", data);
        intent.putExtra("title_key", title);
        intent.putExtra("url_web_view_key", url);
        intent.putExtra("is_load_web_view_key", isFile);
        return intent;
    }

    /** HTML text (with the base url of its files), or a file when isFile. */
    public void startWebView(Context context, String data, String title, String url, boolean isFile) {
        open(context, webIntent(context, WebViewActivity.class, data, title, url, isFile));
    }

    public void startWebViewWithBackground(Context context, String data, String title, String url, int color) {
        // Always shown as text (isFile false), with the colour as an extra.
        Intent intent = webIntent(context, WebViewActivity.class, data, title, url, false);
        intent.putExtra("KW_VIEW_BKG", color);
        open(context, intent);
    }

    public void startWebViewDescription(Context context, String data, String title, int poiId) {
        // No base URL, and the place id is added so the description belongs to a place.
        Intent intent = webIntent(context, WebViewDescriptionActivity.class, data, title, null, false);
        intent.putExtra("ID_POI_KEY", poiId);
        open(context, intent);
    }

    public void startInfoTabWebView(Context context, String data, String title, String url) {
        // Unlike the other web views, this one replaces its caller.
        switchTo(context, webIntent(context, InfoTabWebViewActivity.class, data, title, url, false));
    }

    public void startAboutWebView(Context context, String data, String title, String url) {
        // Opened on top of its caller.
        open(context, webIntent(context, GuideAboutWebViewActivity.class, data, title, url, false));
    }

    public void startOtherDestinations(Context context, String data, String title) {
        // No base URL, opened on top of its caller.
        open(context, webIntent(context, GuideOthersDestinationsActivity.class, data, title, null, false));
    }

    /**
     * Web page inside the app. The page is always loaded from the url: the screen reads one flag
     * both as "load the url" and as "show the wait indicator until the page is loaded", so
     * showLoading cannot be told apart from it.
     */
    public void startInternalWebView(Context context, boolean showLoading, String title, String url) {
        Intent intent = new Intent(context, InternalWebViewPageActivity.class);
        // Only the title and the URL are sent; there is no data extra, unlike the pages built with
        // webIntent.
        intent.putExtra("title_key", title);
        intent.putExtra("url_web_view_key", url);
        intent.putExtra("is_load_web_view_key", true);
        open(context, intent);
    }

    /** Booking page; a notification id (not -1) is cancelled by the page. */
    public void startBookingWebView(int notificationId, Context context, String title, String url) {
        Intent intent = new Intent(context, GuideBookingWebViewActivity.class);
        // The notification id always goes as an extra, -1 included.
        intent.putExtra("NOTIFICATION_ID", notificationId);
        intent.putExtra("title_key", title);
        intent.putExtra("url_web_view_key", url);
        // The page is loaded from the url (not shown as html text).
        intent.putExtra("is_load_web_view_key", true);
        open(context, intent);
    }

    public void startBookingDate(Context context, String poiName, String link) {
        Intent intent = new Intent(context, GuideBookingDateActivity.class);
        // The place name goes under the shared key, with the booking link next to it.
        intent.putExtra("facebook-session", poiName);
        intent.putExtra("LINK_KEY", link);
        open(context, intent);
    }

    public static void openUri(String url, Context context) {
        // Uri.parse does not check the text. A URL that no app can open makes open throw
        // ActivityNotFoundException to the caller.
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ------------------------------------------------------------------ more panel

    public void startCurrencyConverter(Context context) {
        // Replaces its caller.
        switchTo(context, new Intent(context, CurrencyConverterActivity.class));
    }

    public void startUpdateSync(Context context, boolean close) {
        // close decides whether the caller stays below the update screen.
        open(context, new Intent(context, GuideUpdateSyncActivity.class), close);
    }

    /** Content update (result 35). */
    public void startSyncTaskUpdate(Activity activity) {
        // The answer comes back with request code 35.
        activity.startActivityForResult(new Intent(activity, SynchronisationTaskUpdateActivity.class), 35);
    }

    /** Upload of the items waiting to be shared (result 46); needs a connection. */
    public void startSyncTaskUpdateIfOnline(Activity activity) {
        // Connectivity is checked before the start, so the upload screen is never opened offline.
        // Offline, an OK dialog shows instead, and the cast requires the activity to be a
        // FragmentActivity.
        if (StringUtils.isNetworkAvailable(activity.getApplicationContext())) {
            activity.startActivityForResult(new Intent(activity, ShareProgressActivity.class), 46);
        } else {
            showOkDialog((FragmentActivity) activity, activity.getString(R.string.You_are_not_connected_to_the_Internet));
        }
    }

    public void startItemsDetail(Context context) {
        // Opened on top of its caller.
        open(context, new Intent(context, ShareItemsDetailActivity.class));
    }

    public void startSavedItems(Context context) {
        // Opened on top of its caller.
        open(context, new Intent(context, SavedItemsActivity.class));
    }
}
