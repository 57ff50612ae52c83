/*
 * Turns dialog button ids into actions for a family of activities, puts purchases and location
 * features behind network, Play services and GPS checks, keeps the resource locale matched to the
 * saved preferences, and sends analytics hits. Dialogs shown here with an id (7 when offline, 94
 * for download errors, 344 for retry, 2222 for upgrade, and the GPS message ids) come back through
 * onDialogPositiveClick and onDialogNegativeClick, which the PhotoActionListener callbacks also
 * reach. Most cases either call a hook that subclasses can override or open a system screen.
 * Settings loaded in initServices feed the locale updates and the download checks. They are
 * dropped in onDestroy together with the handler, which queues the loading and delayed messages.
 * Analytics calls send only while analyticsEnabled is true, and some are also limited by package
 * name.
 */
package com.velbevik.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.velbevik.Navigator;
import com.velbevik.MtripApplication;
import com.velbevik.data.MainActivityHandler;
import com.velbevik.data.cache.DeviceLicense;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.DownloadStarter;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.fragment.PhotoActionListener;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.velbevik.view.fragment.UpgradeDialog;
import com.quito.guide.R;

import java.net.URLEncoder;
import java.util.Locale;

public abstract class AbstractMainMtripActivity extends AbstractInAppActivity 
		implements ActivityCallbacks, PhotoActionListener {

    /**
     * Created with the activity. It is released and set to null in onDestroy, so every later
     * method that checks it for null does nothing after that point.
     */
    public MainActivityHandler handler = new MainActivityHandler(this);
    public AppPreferences settings;   
    /**
     * Starts at 1 and is replaced by settings.rotation in initServices.
     */
    protected int savedMode = 1;
	
    /**
     * Private and checked before every analytics send. While it is false, each trackScreen,
     * trackEvent, trackDownload and onPurchaseCompleted hit is skipped.
     */
    private boolean analyticsEnabled = false;
	
	/**
	 * Returns false here. Subclasses can override it to report that they support offline use.
	 */
	public boolean hasOfflineMode() {
	    return false;
	}

    /**
     * Positive button of a dialog, identified by its id.
     */
    @Override
    public void onDialogPositiveClick(int dialogId, String extra) {
        // Each id matches the id passed when its dialog was shown, for example 7 from
        // checkNetworkOrPrompt, 94 from showDownloadError and 344 from showRetryDialog. An id with
        // no case is ignored.
        switch (dialogId) {
        case 6:
            setResult(RESULT_OK);
            finish();
            break;
        case 7:
            onConnectivityRetry();
            break;
        case 8:
            onWirelessRetry();
            break;
        case 9:
            onLinkRequested(extra);
            break;
        case 94:
            cancelAndFinish();
            break;
        // Asks the system to uninstall this package, then closes the activity.
        case 324:
            // uninstalling this app
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
            finish();
            break;
        case 344:
            onReset();
            break;
        case 560:
            clearLocalData();
            break;
        // Opens this app's page in the store app. If no activity handles market URIs, a message is
        // shown and the activity stays open.
        case 9381:
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
                finish();
            } catch (ActivityNotFoundException e) {
                MtripUtils.showMessage(this,
                        R.string.We_are_not_able_to_install_the_app_on_your_device___Please_download_mTrip_from_the_Android_Market__);
            }
            break;
        // Any exception thrown by the subclass hook is swallowed, so the button never crashes the
        // activity.
        case 9382:
            try {
                onUpgradeRequested();
            } catch (Exception e) {
                // ignored
            }
            break;
        case R.string.Link_will_be_opened_in_STRING__:
            try {
                // An empty link breaks out before finish(), so the activity stays open. A
                // non-empty link is opened, and the activity finishes whether or not a browser was
                // found.
                if (StringUtils.isEmpty(extra)) {
                    break;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extra)));
            } catch (Exception e) {
                MtripUtils.showMessage(this, R.string.noBrowerFound);
            }
            finish();
            break;
        // Both GPS dialogs open the location settings screen with request code 115, which the
        // default branch of onActivityResult passes to the superclass.
        case R.string.Turn_STRING__STRING_:
        case R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_:
            startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 115);
            break;
        default:
            break;
        }
    }

    /**
     * Negative button of a dialog, identified by its id.
     */
    @Override
    public void onDialogNegativeClick(int dialogId, String extra) {
        // The negative button carries the alternative action for each dialog rather than only a
        // plain cancel. For the upgrade dialog, 2222, it is the button that starts the purchase.
        switch (dialogId) {
        // For the offline dialogs the negative button opens the wireless settings with request
        // code 116, while the positive button calls the retry hooks.
        case 7:
        case 8:
            startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 116);
            break;
        case 94:
            finishCanceled();
            break;
        case 2222: {
            Context context = getApplicationContext();
            AppConfig.getInstance(context);
            // Buys the app's own package as an upgrade. launchPurchaseFlow first checks the
            // network and Play services.
            launchPurchaseFlow(AppConfig.getAppPackage(context), true);
            break;
        }
        case 9381:
        case 9382:
            try {
                Navigator.getInstance();
                AppConfig.getInstance(getApplicationContext());
                // The report text is the dialog id, two underscores and the app name, for example
                // "9381__Guide". Failures are swallowed.
                Navigator.reportIssue(this, dialogId + "__" + AppConfig.getAppName());
            } catch (Exception e) {
                // ignored
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDialogDismiss(int dialogId) {}

    /**
     * The dialogs (PopupDialogFragment and its kind) report their left button, right button and
     * closing through PhotoActionListener; these are the positive, negative and dismiss callbacks.
     */
    @Override
    public void onPhotoSelected(int dialogId, String extra) {
        // The left button maps to the positive action and the right button to the negative action.
        onDialogPositiveClick(dialogId, extra);
    }

    @Override
    public void onPhotoDeleted(int dialogId, String extra) {
        onDialogNegativeClick(dialogId, extra);
    }

    @Override
    public void onPageChanged(int dialogId) {
        onDialogDismiss(dialogId);
    }
    
    /**
	 * when user confirm the message dialog (his/her internet connection is down)
	 */
    protected void onConnectivityRetry() {
    }
    
    /**
	 * when user confirm the message dialog (his/her internet connection is down)
	 */
    protected void onWirelessRetry() {
    }

	/**
	 * when cancel at dialog box
	 */
    protected void finishCanceled() {
        // The cancel result tells the caller that the flow was abandoned before the activity
        // closes.
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
	 * when the download error dialog is confirmed
	 */
    protected void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onUpgradeRequested() {}

    /**
	 * called when a link dialog is confirmed
	 */
    protected void onLinkRequested(String link) {}

    /**
     * starts the content download and requests an automatic sync
     */
    protected void clearLocalData() {
        // getInstance is called first, apparently so that the static getters below read an
        // initialized config. The download starts before the auto sync is requested.
        AppConfig.getInstance(getApplicationContext());
        DownloadStarter.startDownload(this, AppConfig.getAppName(), AppConfig.isCategoryPoiTranslated(getApplicationContext()));
    	AutoSyncLauncher.requestAutoSync(this);
    }

    public boolean checkInternetConnection() {
        // Shows the standard "not connected" text in dialog 7 when there is no network.
        return checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet);
    }

    /**
     * @param msgNumber
     * @return true if connection available; false else
     */
    public final boolean checkNetworkOrPrompt(int msgNumber) {
        boolean connectionAvailable = true;
        
        // When offline, shows dialog id 7 with "try again" and cancel buttons, and returns false
        // so that the caller can stop. When the network is up, no dialog is shown and the result
        // is true.
        if (false == StringUtils.isNetworkAvailable(getApplicationContext())) {
            connectionAvailable = false;
            Navigator.getInstance();
            Navigator.showDialogWithTag(this.getSupportFragmentManager(), getString(R.string.try_again),
    				MarkerFactory.getCancelLabel(getApplicationContext()), getString(msgNumber), 7, null);
        }
        
        return connectionAvailable;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    // 1001 is the request code of the Play services error dialog shown by launchPurchaseFlow.
	    case 1001:
	        // Google Play services could not be resolved
	        if (RESULT_CANCELED == resultCode) {
	            // Opening play store, in the browser if the store app is missing
	            String packageName = "com.google.android.gms";
	            String url = "https://play.google.com/store/apps/details?id="+packageName;
	            // Checks whether the store app is installed. If getPackageInfo throws, the https
	            // URL stays in place, so the store page opens in a browser instead.
	            PackageManager pkgMgr = getPackageManager();
	            String pkgName = "com.android.vending";
	            try {
	                pkgMgr.getPackageInfo(pkgName, 0);
	                url = "market://details?id="+packageName;
	            }catch(Exception e) {
	            	// store app not installed
	            }
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            // NEW_TASK opens the store in its own task. CLEAR_WHEN_TASK_RESET removes it from
	            // this task when the task is reset from the launcher.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	            startActivity(intent);
	        }
	        break;
	    default:
	        super.onActivityResult(requestCode, resultCode, data);
	        break;
	    }
	}
	
	@Override
	protected void initServices(final Bundle loadingBundle) {
	    super.initServices(loadingBundle);
	    
	    // getting settings
	    getSettings();
	    // Caching device mode
	    savedMode = settings.rotation;
	    
        // Only these activity types have the saved locale applied at start-up. Every activity
        // still gets it in onResume.
        final boolean hasLocale = this instanceof GuideContainerSplashScreenActivity
        		|| this instanceof GuideActivity
        		|| this instanceof AugmentedRealityActivity
				|| this instanceof AbstractGuideHtmlPoiActivity;
        
	    // locale
	    if (hasLocale) {
	        Resources resources = getResources();
	        Configuration config = resources.getConfiguration();
	        // This compares the Locale references, not their values, so an equal but different
	        // Locale object still triggers an update.
	        if ((config != null) && (config.locale != settings.locale)) {
	            config.locale = settings.locale;
	            resources.updateConfiguration(config, resources.getDisplayMetrics());
	        }
	    }
	}
	
    public final AppPreferences getSettings() {
        // Creates the settings lazily, only once and never while finishing. After onDestroy has
        // nulled the field, a finishing activity gets null back.
        if ((settings == null) && (false == isFinishing())) {
            settings = AppPreferences.getInstance(getApplicationContext());
        }
        return settings;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Releasing the handler and setting it to null turns later handler-based calls
        // (showLoading, hideLoading, sendDelayedMessage) into no-ops.
        if (null != handler) {
            handler.release();
            handler = null;
        }
        
        settings = null;
    }

    /**
     * Tracks the completed upgrade with the screen it was made from.
     */
    @Override
    public void onPurchaseCompleted(String productId) {
        // The superclass handling runs first. The analytics event is added only when tracking is
        // enabled.
        super.onPurchaseCompleted(productId);
        if (analyticsEnabled) {
            String screenLabel = "";
            // The first matching type wins, so an activity that matches several checks gets the
            // earliest label. An activity that matches none sends an empty label.
            if (this instanceof GuideIAMtripActivity) {
                screenLabel = "Product_List";
            } else if (this instanceof AugmentedRealityActivity) {
                screenLabel = "AR";
            } else if (this instanceof TripActivity) {
                screenLabel = "Itinerary";
            } else if (this instanceof MoreSearchPoiListActivity) {
                screenLabel = "Search";
            } else if (this instanceof MyTripActivity) {
                screenLabel = "ItineraryHome";
            } else if (this instanceof TripGeniusActivity) {
                screenLabel = "Genius";
            } else if (this instanceof GuideActivity) {
                screenLabel = "Guide";
            } else if (this instanceof AbstractGuideBrowserListActivity) {
                screenLabel = "Browse";
            } else if (this instanceof AbstractGuideHtmlPoiActivity) {
                screenLabel = "Poi";
            } else if (this instanceof AbstractGuideAroundActivity) {
                screenLabel = "AroundMe";
            }
            // Sent with isInPro true, so the hit goes out only when the package name contains
            // "com.velbevik".
            trackEvent("Container", "Upgrade_Done_android", screenLabel, true);
        }
    }

    /**
     * Starts the purchase only when online and Google Play services are available.
     */
    @Override
    public final void launchPurchaseFlow(String productId, boolean isUpgrade) {
        // When offline, checkInternetConnection has already shown dialog 7, and nothing else
        // happens.
        if (checkInternetConnection()) {
            int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            // Any nonzero result means Play services are not ready. The error dialog uses request
            // code 1001, which onActivityResult handles.
            if (availability != 0) {
                GooglePlayServicesUtil.getErrorDialog(availability, this, 1001).show();
            } else {
                super.launchPurchaseFlow(productId, isUpgrade);
            }
        }
    }
    
	public void onReset() {}
	
	/**
	 * Tracks under both package conditions. trackScreenView limits tracking to packages outside
	 * "com.velbevik", and trackScreenChecked can limit it to packages inside.
	 */
	public boolean trackScreenName(String screenName) {
		return trackScreen(screenName, false, false);
	}

	public final boolean trackScreenView(String analyticsLabel) {
		return trackScreen(analyticsLabel, false, true);
	}

	public final boolean trackScreenChecked(String analyticsLabel,
			boolean isInPro) {
		return trackScreen(analyticsLabel, isInPro, false);
	}

	/**
	 * @param analyticsLabel
	 * @param isInPro only tracked in the mTrip app
	 * @param isInLite only tracked outside the mTrip app
	 * @see #trackScreenChecked(String, boolean)
	 * @see #trackEvent(String, String, String, boolean)
	 * @see #trackScreenView(String)
	 */
	private boolean trackScreen(String analyticsLabel, boolean isInPro, boolean isInLite) {
		boolean isTracked = false;
		
		// The package test lowercases the name and looks for "com.velbevik". If isInPro and
		// isInLite are both true, the two conditions exclude each other and nothing is tracked.
		if (analyticsEnabled
			    && (!isInPro || getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik"))
                && (!isInLite || !getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik"))) 
			{
			// The cast assumes that the Application object is a MtripApplication, which supplies
			// the shared tracker.
			Tracker tracker = (((MtripApplication)this.getApplication()).getTracker());
			tracker.setScreenName(analyticsLabel);
			// Sets the screen name on the tracker before building the view hit, so later hits from
			// the same tracker also carry this name.
			tracker.send(new HitBuilders.AppViewBuilder().build());
			isTracked = true;
		}
		
		return isTracked;
	}

    @Override
    public boolean trackEvent(final String category, final String action, final String label, 
	        final boolean isInPro) {
	    // Delegates with isInLite false, so only the isInPro package condition applies.
	    return trackEvent(category, action, label, isInPro, false);
	}
		
	/**
	 * Tracks the event in every app (see {@link #trackEvent(String, String, String, boolean)}).
	 */
	public final boolean trackEvent(final String category, final String action, final String label) {
		return trackEvent(category, action, label, false);
	}

	/**
	 * @param category
	 * @param action
	 * @param label
	 * @param isInPro only tracked in the mTrip app
	 * @param isInLite only tracked outside the mTrip app
	 */
	public final boolean trackEvent(final String category, final String action,
			final String label, final boolean isInPro, final boolean isInLite) {
		boolean isTracked = false;
		
       try {
            // Uses the same package filter as trackScreen. Any exception, including a failure in
            // the cast, the tracker or the encoding, is swallowed and returns false.
            if (analyticsEnabled
                    && (!isInPro || getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik"))
                    && (!isInLite || !getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik"))) {
                MtripApplication application = (MtripApplication)this.getApplication();
                Tracker tracker = application.getTracker();
                // The label is URL-encoded as UTF-8, for example "Old Town" becomes "Old+Town". A
                // null label is sent as an empty string.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel((label != null) 
                                ? URLEncoder.encode(label, "UTF-8") 
                                : "")
                        .build());
                isTracked = true;
            }
       }
       catch (final Exception exception) {
           // ignored
       }
		
		return isTracked;
	}

	@Override
	public boolean isValidPlace(final String category, final String action,
			final String label) {
		// Sends an analytics event under every package name and returns whether it was sent. It
		// makes no check on the place itself.
		return trackEvent(category, action, label, false);
	}

    public final void showMessage(int msgId) {
        // The cast relies on this activity being a FragmentActivity, which the
        // getSupportFragmentManager calls elsewhere in this class also rely on.
        Navigator.showSimpleDialog((FragmentActivity)this, getString(msgId));
    }
    
    public final void showErrorMessage(int msgId) {
        Navigator.showOkDialog(this, getString(msgId));
    }

    public final void showInfoDialog(String msg) {
        Navigator.getInstance();
        Navigator.showInfoDialog(this, msg);
    }

    public final void showRetryDialog(String msg) {
        Navigator.getInstance();
        // Dialog 344 routes its positive button to onReset.
        Navigator.showDialogWithTag(getSupportFragmentManager(), getString(R.string.try_again),
                getString(R.string.Cancel), msg, 344, null);
    }

    @Override
    protected void onResume() {
        // Reapplies the saved locale on every resume, before the superclass resume. settings must
        // already be set here, as getSettings sets it.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = settings.locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources res = getResources(); 
        // Change locale settings in the app.
        if (newConfig != null) {
            // Overrides the locale in the incoming configuration so that a system locale change
            // does not replace the app's chosen language.
            newConfig.locale = settings.locale;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
    }

    /**
     * @return true if downloading 
     */
	protected final boolean isDownloadingContent() {
	    // Returns true if any of the three secure download flags is set. It returns false when
	    // settings is null.
	    return ((null != settings)
	            && (settings.isSecureFlag("IS_DOWNLOADING_PICTURE") 
			            || settings.isSecureFlag("IS_DOWNLOADING_WIKI") 
			            || settings.isSecureFlag("IS_DOWNLOADING_DATA")));
	}
	    
	public final boolean hasPendingDownload() {
	    boolean hasPendingDownload = false;
	    
	    if (isDownloadingContent()) {
	        hasPendingDownload = true;
	    } else if (null != settings) {
	        // The fallback key is "HAS_DOWNLOADING_MSG" followed by the app name, for example
	        // "HAS_DOWNLOADING_MSGGuide". The config is initialized first so that getAppName can
	        // be read.
	        AppConfig.getInstance(getApplication());
	        hasPendingDownload = settings.getBoolean("HAS_DOWNLOADING_MSG" 
	                + AppConfig.getAppName());
	    }
	    
	    return hasPendingDownload;
	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    
	    Window window = getWindow();
	    // Sets a 32-bit RGBA pixel format on the window surface.
	    window.setFormat(PixelFormat.RGBA_8888);
	    
	}

    public void onLocationChanged(Location location) {
    }
    
    public void onLoadComplete() {
    }
    
    /**
     * shows the download error dialog when online
     */
    public final void showDownloadError() {
        // Only reports when online. Offline, the user sees dialog 7 instead. The report dialog
        // uses id 94, whose buttons call cancelAndFinish or finishCanceled.
        if (checkInternetConnection()) {
            Navigator.sendErrorReport(this,
            		getString(R.string.There_was_an_error_while_downloading_the_file___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING,
            		"support@guide.example"), 
                    94);
        }
    }
    
    /**
     * Sends a delayed-detail message to the handler.
     * @param delayTime carried in arg1
     */
    public final void sendDelayedMessage(int delayTime) {
        if (!isFinishing() && (null != handler)) {
            // The message is sent at once with what 346. The delay travels only as data in arg1,
            // for the handler to interpret.
            Message msg = new Message();
            msg.arg1 = delayTime;
            msg.what = 346;
            handler.sendMessage(msg);
        }
    }
    
    /**
	 * show upgrade/ pro version dialog box
	 * The purpose is to promote upgrade (see #launchPurchaseFlow)
	 */
	public final boolean showUpgradeDialog() {
		boolean dialogShown = false;
		
        // Returns false without a dialog when billing is not required. Otherwise it returns true
        // even if showing the dialog threw.
        if (isBillingRequired()) {
           	Context context = getApplicationContext();
           	AppConfig.getInstance(context);
        	int attrCount = AppPreferences.getMapModeWithUserPoi(AppConfig.getAppPackage(context), context);
        	
        	// A count of zero or less is replaced by 1000, so the message never shows a zero or
        	// negative number of places.
        	if (0 >= attrCount) {
        		attrCount = 1000;
        	}
        	
        	String message = getString(R.string.and_get_tow_points____decimalValue__additional_places_with_free_updates__Trip_Genius_to_generate_personalized_itineraries__OFFLINE_maps_and_navigation__Full_augmented_reality__Add_your_own_places__Sync_itineraries_between_devices,
        			Integer.valueOf(attrCount)
                    );
            Navigator.getInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            String title = getString(R.string.Upgrade);
            try {
                // Dialog id 2222 comes back through onDialogNegativeClick, which starts the
                // purchase.
                UpgradeDialog.showUpgradeDialog(fragmentManager, "", title, message, 2222, "");
            } catch (Exception e) {
                // ignored
            }
            dialogShown = true;
        }
        
        return dialogShown;
    }	
    
    /** Shows the waiting dialog of the given id (93, 95), through the handler. */
    public final void showLoading(int dialogId) {
        // The dialog id is used as the handler message code, so hideLoading can remove the same
        // message.
        sendHandlerMessage(dialogId);
    }

    /** Removes the waiting dialog (the fragment tagged "loading"), and drops its show if still queued. */
    public final void hideLoading(int dialogId) {
        if (null != handler) {
            // Drops a pending show for this id that the handler has not yet run, so a show queued
            // just before this call cannot reopen the dialog after it is hidden.
            handler.removeMessages(dialogId);
        }
        PopupDialogFragment.hideLoading(getSupportFragmentManager());
    }

    /**
     * @param msgId
     */
    public final void sendHandlerMessage(int msgId) {
        if (null != handler) {
            handler.sendEmptyMessage(msgId);
        }
    }

    /**
     * @param exception
     */
    protected final void logException(Exception exception) {
        MtripUtils.logException(getClass(), exception, getApplicationContext());	
    }
	
	/**
	 * @param debugMsg 
	 */
	protected final void startSession(String debugMsg) {
	    try {
	        Context appCont = getApplicationContext();
	        // Checks the license only when the network is available and the cutoff has not passed.
	        // Every exception is swallowed, so failures are silent.
	        if (StringUtils.isNetworkAvailable(appCont)
	                && !MtripUtils.isPastJuneCutoff()) {
                new DeviceLicense(appCont);
                DeviceLicense.checkLicense();
	        }
        } catch (Exception ex) {
            // ignored
        }
	}
	
	public final boolean isLocationReady() {
		// Uses the most recent location known to GeoUtils. The result is true when a dialog was
		// shown, meaning the location is not usable yet.
		return ensureLocationAvailable(GeoUtils.findRecentLocation(getApplicationContext()));
	}
	
	/**
	 * @param location
	 * @return true if a dialog was shown
	 */
	public final boolean ensureLocationAvailable(final Location location) {
		boolean locationUnavailable = false;

		// When GPS is off, ensureGpsEnabled has already shown its dialog, so the else branch
		// returns true. When GPS is on but the location is null, this dialog is shown and the
		// result is true. A GPS that is on with a known location returns false.
		if (!ensureGpsEnabled()) {
			if (null == location) {
				// WE ARE NOT ABLE TO LOCATE YOUR POSITION. PLEASE CHECK YOUR
				// GPS SETTINGS: SEE FAQ SECTION.
				Navigator.getInstance();
				Navigator.showDialogWithTag(getSupportFragmentManager(),
						getString(R.string.Settings), getString(R.string.Cancel),
						getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_),
						R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_, null);
				locationUnavailable = true;
			}
		} else {
			locationUnavailable = true;
		}

		return locationUnavailable;
	}
	
	/**
	 * @return true if GPS is disabled and a dialog was shown
	 */
	public final boolean ensureGpsEnabled() {
		boolean gpsDisabled = false;

		// Shows a dialog with the id of the Turn_STRING__STRING_ message. Its positive button
		// opens the location settings with request code 115.
		if (false == StringUtils.isGpsEnabled(getApplicationContext())) {
			Navigator.getInstance();
			Navigator.showDialogWithTag(getSupportFragmentManager(), getString(R.string.Settings), getString(R.string.Cancel),
					getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_),
					R.string.Turn_STRING__STRING_, null);
			gpsDisabled = true;
		}

		return gpsDisabled;
	}
	
	/**
	 * @param password
	 * @return true if the password has at least 6 characters
	 */
	public final boolean validatePassword(final String password) {
		boolean isValid = true;

		// A null password counts as too short. For example, "abcde" (5 characters) shows the
		// dialog and returns false, while "abcdef" passes.
		if ((null == password) || (password.length() < 6)) {
			Navigator.showSimpleDialog((FragmentActivity)this, getString(R.string.Please_enter_a_password_of_at_least_decimalValue__characters,
					Integer.valueOf(6)));
			isValid = false;
		}

		return isValid;
   }

	/**
	 * @param responseCode
	 * @return 0 on success, else the given code
	 */
	protected int handleAuthError(int responseCode) {
		switch (responseCode) {
		// Both 200 and 208 count as success: the activity closes with RESULT_OK and 0 is returned.
		// Every other code shows a dialog and is returned unchanged.
		case 200:
		case 208:
			setResult(RESULT_OK);
			finish();
			responseCode = 0;
			break;
		case 203:
			// THE LOGGIN INFORMATION CORRESPONDS TO AN ACCOUNT BUT THE
			// PASSWORD IS INCORRECT.
			// IF YOU WANT TO CREATE A NEW ACCOUNT, MODIFY THE USERNAME AND
			// EMAIL ADDRESS. IF YOU HAVE FORGOTTEN YOUR PASSWORD, WE CAN
			// SEND YOU A LINK TO RESET YOUR PASSWORD.
			String authorisationMessage = getString(R.string.The_loggin_information_corresponds_to_an_account_but_the_password_is_incorrect)
					+ "\n\n"
					+ getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password);
			Navigator.showSimpleDialog((FragmentActivity)this, authorisationMessage);
			break;
		case 205:
			// AN ACCOUNT WITH THE SAME EMAIL ADDRESS ALREADY EXISTS
			Navigator.showSimpleDialog((FragmentActivity)this, getString(R.string.An_account_with_the_same_email_address_already_exists)
					+ "\n\n" + getString(R.string.Please_provide_another_email_address));
			break;
		default:
			// AUTHENTICATION FAILED. PLEASE RETRY
			Navigator.showSimpleDialog((FragmentActivity)this,
					getString(R.string.Authentication_failed)
					+ "\n\n" + getString(R.string.Please_retry));
			break;
		}
		return responseCode;
	}

	/**
	 * Tracks the result of a download.
	 * @param isPreview preview download
	 * @param success
	 * @param label appended to the app name
	 */
	public final void trackDownload(boolean isPreview, boolean success, String label) {
		if (analyticsEnabled) {
			AppConfig.getInstance(getApplicationContext());
			String appName = AppConfig.getAppName();
			// The event label is the lowercased app name, an underscore and the label, for example
			// app "Guide" with label "map" gives "guide_map". A null app name gives "_map".
			String eventLabel = new StringBuilder()
					.append(appName != null ? appName.toLowerCase(Locale.getDefault()) : "").append("_")
					.append(label).toString();
			boolean isStandalone = settings != null && settings.isGuideApp;
			// The suffix is "_st" for a guide app or "_ct" otherwise, followed by "_1" when online
			// and "_0" when offline. For example, a successful preview in a non-guide app while
			// online sends the action "preview_success_ct_1".
			String suffix = new StringBuilder().append(isStandalone ? "_st" : "_ct")
					.append(StringUtils.isNetworkAvailable(getApplicationContext()) ? "_1" : "_0").toString();
			if (isPreview) {
				if (success) {
					// Every branch passes isInPro true, so download events are sent only when the
					// package name contains "com.velbevik".
					trackEvent("download", "preview_success" + suffix, eventLabel, true);
				} else {
					trackEvent("download", "preview_failed" + suffix, eventLabel, true);
				}
			} else if (success) {
				trackEvent("download", "success" + suffix, eventLabel, true);
			} else {
				trackEvent("download", "failed" + suffix, eventLabel, true);
			}
		}
	}
}
