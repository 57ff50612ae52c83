/*
 * Base activity that lazily creates and caches its data-access objects and image loader, and
 * starts location tracking only on certain screen types. onResume uses counters and timestamps
 * kept in `settings` to pick at most one of these on each resume: an interstitial, a rate prompt,
 * a promotional pop-up or a share pop-up. onPause stops tracking and marks the screen paused.
 * onDestroy shuts down the loader and releases the tracker. Unless `shouldReleaseDaos` is
 * overridden, it also releases and nulls each DAO. Subclasses supply `handleBack`, which
 * `onBackPressed` calls.
 */
package com.velbevik.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
import com.velbevik.data.LocationTracker;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.PopUpDialogFragment;
import com.velbevik.view.fragment.RateAppDialogFragment;
import com.velbevik.view.fragment.ShareDialogFragment;
import com.velbevik.view.postcard.DialogSendPostCardActivity;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

public abstract class AbstractMtripActivity extends AbstractMtripParseActivity {
	
	/**
	 * Built on demand by getUiComponent; onDestroy clears its cache, shuts it down and sets it to
	 * null.
	 */
	public ImageLoader uiComponent;
	
	public TripDao tripDatabase;
	
	/**
	 * Set in initServices to true for the photo, locate-on-map, change-picture, postcard, trip and
	 * splash screens.
	 */
	private boolean isGuideScreen;

	protected PictureCache settingsDao;
	
	protected JournalDao journalDao;
	
	protected VoyageDao mainDatabase;
	
	protected boolean pendingLoad;
	
	/**
	 * Started in initServices only for some screens and stopped in onPause. onDestroy releases it
	 * and sets it to null, so getLocationManager returns null after that.
	 */
	LocationTracker locationManager = new LocationTracker();

	/** True between onPause and onResume. */
	private boolean paused;

	/**
	 * @return true while the screen is paused (fragments must not be shown then)
	 */
	public final boolean isPaused() {
		return paused;
	}
	
	/**
	 * 
	 * @return the uiComponent
	 */
	public final ImageLoader getUiComponent() {
		// createUiComponent is the subclass hook; it must also store the loader in uiComponent, or
		// each call here would build a new one.
		if (uiComponent == null)
			uiComponent = createUiComponent();
		return uiComponent;
	}

	/**
	 * @return the uiComponent
	 */
	protected ImageLoader createUiComponent() {
		if (uiComponent == null)
			uiComponent = new ImageLoader();
		return uiComponent;
	}
	
	/**
	 * @return true for connected
	 */
	public final boolean isConnectedOrPrompt()
	{
		boolean ok = StringUtils.isNetworkAvailable(this);
		if (!ok)
		{			
			// With no network the travel settings screen is opened, and false tells the caller not
			// to continue.
			Navigator.getInstance().startTravelSettings(this);
		}
		
		return ok;
	}
	
	/**
	 * @return the tripDao
	 */
	public final TripDao getTripDao() {
		
		if(tripDatabase == null)
		{
			// Built on the application context rather than the activity; the same instance is
			// reused until onDestroy releases it.
			tripDatabase = new TripDao(getApplicationContext());
		}
		
		return tripDatabase;
	}
	
	/**
	 * @return the settingsDao
	 */
	public final PictureCache getSettingsDao() {
		
		if(settingsDao == null)
		{
			settingsDao = new PictureCache(getApplicationContext());
		}
		
		return settingsDao;
	}
	

	/**
	 * @return the journalDao
	 */
	public final JournalDao getJournalDao() {
		
		if(journalDao == null)
		{
			// JournalDao needs the TripDao, so getTripDao creates that first when it is missing.
			journalDao = new JournalDao(getApplicationContext(), getTripDao());
		}
		
		return journalDao;
	}
	
	@Override
	public void onBackPressed() {
		try
		{
			handleBack();
		}
		catch (Exception e) {
			// Any exception from the subclass's back handling sends the user to the splash screen
			// instead of crashing.
			Navigator.getInstance().startSplashScreen(this);
		}
	}
	
	
	@Override
	protected void onPause() {
		// Null check is needed because onDestroy sets the tracker to null.
		if(locationManager!=null)
			locationManager.stop();
		if (uiComponent != null)
			uiComponent.shutdown = false;
		paused = true;
		super.onPause();
	}
	
	@Override
	public boolean onSearchRequested() {
		// On the five listed screens the search key opens POI search and returns false; on any
		// other screen it returns true and does nothing here.
		if (!(this instanceof GuideActivity || 
				this instanceof MyTripActivity || 
				this instanceof GuideTripJournalActivity || 
				this instanceof GuideTripJournalMainActivity || 
				this instanceof TripGeniusActivity))
			return true;
		else
		{
			Navigator.getInstance().startMoreSearchPoi(this);
			return false;
		}
	}

	public void onLoadingStarted(int code) {
		// Loading start and finish both use message code 93; start sends it at once and finish
		// sends it delayed.
		sendHandlerMessage(93);
	}
	
	public void onLoadingFinished(Integer Code, Integer Code2, String error)
	{
		sendDelayedMessage(93);
	}	
	
	/**
	 * Returns false when either argument is null or the point lies outside the trip's default box.
	 * Returns true when no box exists, when the point is inside it, or when the lookup throws.
	 * With showMsg, an outside point also clears the stored last-location time and shows the
	 * not-arrived dialog.
	 */
	public final boolean checkLocationAtDestination(Location current, TripDao tripDao, boolean showMsg)
	{
		if (tripDao != null && current != null)
		{
			try
			{
				MapRegion box = tripDao.findDefaultBox(true, true);
				if (box != null)
				{
					GeoPoint p = new GeoPoint(current);
					if (!box.containsPoint(p))
					{
						if (showMsg)
						{
							GeoUtils.clearLastLocationTime(getApplicationContext());
							Navigator.showCancelDialog(this, getString(R.string.It_appears_that_you_have_not_arrived_at_your_destination_yet___This_feature_will_be_enabled_once_you_reach_your_destination__));
						}
						
						return false;
					}
				}
			}
			catch (Exception e) {
				
			}
			return true;
		}
		return false;
		
	}

	public final VoyageDao getMainDao()
	{
		if (mainDatabase==null)
			mainDatabase = new VoyageDao(getApplicationContext(), "main");		
		return mainDatabase;
	}
	
	protected final void requestAuthentication(final String email)
	{
		// Runs the password-reset task asynchronously for the given email.
		new ResetPasswordTask(this, email).execute(new Void[0]);
	}
	
	/**
	 * 
	 * @return the locationManager
	 */
	public final LocationTracker getLocationManager() {
		return locationManager;
	}
	
	/**
	 * 
	 * @param msg
	 * @return the progressDialog
	 */
	protected final ProgressDialog showWaitingDialog(String msg) {

		ProgressDialog progressDialog;

		try {

			// Indeterminate, cancelable dialog whose content is replaced by a layout with its own
			// cancel button and message text. Any failure returns null, so callers must handle a
			// null dialog.
			progressDialog = ProgressDialog.show(this, "", msg, true, true,
					new WaitingDialogCancelListener(this));

			progressDialog.setContentView(R.layout.popup_waiting_cancel);
			((Button) progressDialog.findViewById(R.id.cancelBtn))
					.setOnClickListener(new WaitingDialogCancelClickListener(this, progressDialog));

			((TextView) progressDialog.findViewById(R.id.messageTV))
					.setText(msg);
		} catch (Exception e) {
			return null;
		}

		return progressDialog;
	}
	
	@Override
	public boolean hasOfflineMode() {
		return false;
	}
	
	@Override
	public void onPhotoSelected(int dialogId, String param) {
		super.onPhotoSelected(dialogId, param);

		// A positive answer to dialog 3 finishes loading.
		if (dialogId == 3)
			onLoadComplete();
	}

	@Override
	public void onPhotoDeleted(int dialogId, String param) {
		super.onPhotoDeleted(dialogId, param);
		// A negative answer to dialog 439 closes the screen. A negative answer to dialog 3 opens
		// an email composer whose subject is the Guide label plus the app name and whose body is
		// param. Failures, such as no mail app, are ignored.
		if (dialogId == 439)
			finish();
		if (dialogId == 3)
		{
			try {
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri
						.fromParts("mailto",
								"feedback@travel-app.example",
								null));
				i.putExtra(
						Intent.EXTRA_SUBJECT,
						getString(R.string.Guide) + " "
								+ AppConfig.getInstance(getApplicationContext()).getAppName());
				i.putExtra(Intent.EXTRA_TEXT, param);
				startActivity(i);
			} catch (Exception e2) {

			}
		}
	}
	
	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		Context context = getApplicationContext();
		this.isGuideScreen = this instanceof GuidePoiPhotoActivityNew 
							|| this instanceof LocateOnMapActivity
							|| this instanceof DialogChangePicturePoiActivity 
							|| this instanceof DialogSendPostCardActivity
							|| this instanceof TripActivity
							|| this instanceof GuideContainerSplashScreenActivity;
		// Tracking needs a location provider and either hasOfflineMode (false here unless
		// overridden) or one of the five listed screens; FirstLocationCallback receives the fix.
		if (StringUtils.hasLocationProvider(context) && (hasOfflineMode()
				 || this instanceof TripActivity 
								 || this instanceof CameraActivity 
								 || this instanceof GuideNearByPlaceActivity
								 || this instanceof GuideBrowserMapOnMyWayActivity
								 || this instanceof GuideBrowserMapActivity 
				))
			{
				locationManager.start(this, new FirstLocationCallback(this));
			}
	}
	
	protected final void releaseLocationListener()
	{
		if (locationManager!=null)
		{
			// Only stops updates; unlike onDestroy it keeps the tracker, so it can be started
			// again.
			locationManager.stopUpdates();
		}
	}
	
	@Override
	protected void onResume() {
		if (uiComponent != null)
			uiComponent.shutdown = false;
		paused = false;
		super.onResume();
		try{
			// Splash, IA and pending-download screens skip every pop-up below.
			if ((this instanceof GuideContainerSplashScreenActivity) || (this instanceof GuideIAMtripActivity) || hasPendingDownload())
				return;
			
			// Show interstitial
			boolean shown = false;
			if (this instanceof TripActivity ||
				this instanceof GuideActivity || 
				this instanceof GuideTripJournalMainActivity ||
				this instanceof MorePanelListActivity ||
				this instanceof GuideBrowserListActivity )
				{
					// KEY_PUB_COUNT counts resumes of the five listed screens. At 150 it becomes
					// 151. At 151 it is reset to 0 with the ads screen shown when advertising is
					// enabled; otherwise it ends at 1, because the reset is followed by an
					// increment.
					int interstitialCount = settings.getInt("KEY_PUB_COUNT");
					if (interstitialCount>150)
					{
						boolean showIntersticial = getTripDao().hasAdvertising();
						if (showIntersticial)
						{
							settings.putInt("KEY_PUB_COUNT", 0);
							Navigator.getInstance().startAds(this);
							shown=true;
						}
						else
						{
							settings.putInt("KEY_PUB_COUNT", 0);
							settings.putInt("KEY_PUB_COUNT", settings.getInt("KEY_PUB_COUNT") + 1);
						}
					}
					else
					{
						settings.putInt("KEY_PUB_COUNT", settings.getInt("KEY_PUB_COUNT") + 1);
					}
				}
				
			if (!shown)
			{
				// The rate-prompt logic is skipped on progress, HTML POI, browser list and browser
				// map screens.
				if (!(this instanceof AbstractMtripProgressActivity) && 
						!(this instanceof AbstractGuideHtmlPoiActivity) &&
						!(this instanceof AbstractGuideBrowserListActivity) &&
						!(this instanceof AbstractGuideBrowserMapActivity))
				{
					if (isFinishing())
						return;
						
					String appVersion = getString(R.string.andVersion);
					
					if (!isBillingRequired())
					{
						// Reset pref if the version changed
						if (appVersion==null || !appVersion.equalsIgnoreCase(settings.getString("KY_AND_VERSION", "not_set")))
						{
							settings.removeKeys("REMIND_ME_LATER", "COUNTER", "ALREADY_VOTED", "DONT_ASK_AGAIN");
							settings.putString("KY_AND_VERSION", appVersion);								
						}
						
						if (!settings.getBoolean("DONT_ASK_AGAIN", false))
						{
							int counter = settings.getInt("COUNTER", 0) ;							
							// The threshold is 80 resumes, or 160 once the user has voted; after
							// "remind me later" half of it is enough. Example: not voted, remind
							// set, counter 41 → 41 > 40 → due.
							int rateCounter = 80;
							if (settings.getBoolean("ALREADY_VOTED", false))
								rateCounter = 160;
							
							if (counter > rateCounter ||
									(settings.getBoolean("REMIND_ME_LATER", false) && 
									counter > rateCounter/2 ) )
							{
								// On tablets the rate dialog is shown here and no other pop-up follows
								if ((this instanceof GuideActivity || 
										this instanceof MorePanelListActivity)
										&& StringUtils.isTablet(getResources()))
								{
									try
									{
										// An IllegalStateException, thrown when the state is
										// already saved, is ignored; the method still returns so
										// no other pop-up follows.
										RateAppDialogFragment.showRateDialog(this.getSupportFragmentManager());
									}
									catch (IllegalStateException e) {
									}
									return;
								}
							}
							else if (this instanceof TripActivity 
									|| this instanceof MyTripActivity
									|| this instanceof GuideActivity
									|| this instanceof MorePanelListActivity
									|| this instanceof MoreSettingsActivity										
									|| this instanceof TripGeniusActivity)
							{
								
								settings.putInt("COUNTER", counter + 1);						
								
							}
						}
					}
				}
				// Only the screens listed in onVisitUpdated can show the promotional or share
				// pop-ups.
				if (onVisitUpdated())
				{
					boolean openedDialog = false;
					if (!AppConfig.isCategoryPoiTranslated(getApplicationContext()) && onVisitUpdated())
					{
						// The key is per app name, and -1 means never shown. A pop-up shown 3 days
						// ago blocks it (under 5). Otherwise it needs a connection, plus either a
						// reference time at least 10 days old or no earlier display.
						long lastPopUp = settings.getLong("KY_LAST_POP_UP_DISPLAY_" + AppConfig.getInstance(getApplicationContext()).getAppName(), -1L);
						if (!(lastPopUp>1 && AppUtils.daysBetween(lastPopUp, System.currentTimeMillis())<5))
						{
							long reference = MtripUtils.getReferenceTime(getTripDao());
							if (StringUtils.isOnline(getApplicationContext()) &&
									(AppUtils.daysBetween(reference, System.currentTimeMillis())>=10 || lastPopUp<1))
							{
								new PopUpDialogFragment().show(getSupportFragmentManager(), PopUpDialogFragment.class.toString());
								openedDialog = true;
							}
						}
					}
					
					if (!openedDialog)
					{
						// The share pop-up needs no promotional pop-up this resume, at least 6
						// days since the last one (or none yet), a connection, and at least one
						// suggestion.
						long last = settings.getLong("KY_LAST_SHARE_POP_UP_DISPLAY", -1L);
						
						if (!(last>1 && AppUtils.daysBetween(last, System.currentTimeMillis())<6) && 
								onVisitUpdated() &&
								StringUtils.isOnline(getApplicationContext()) &&
								(getTripDao().countSuggestions()>0))
						{
							try
							{
								new ShareDialogFragment().show(getSupportFragmentManager(), ShareDialogFragment.class.toString());
							}
							catch (IllegalStateException e) {
								
							}
						}
					}
				}
			}
		}catch (Exception e) {
			
		}

	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		if (uiComponent!=null)
		{
			uiComponent.clearCache();		
			uiComponent.shutDownLoader();
			uiComponent = null;
		}

		releaseLocationListener();
		if (locationManager!=null)
			locationManager.release();
		locationManager = null;
		
		if(shouldReleaseDaos())
		{
			if(tripDatabase != null)
			{
				tripDatabase.release();
				tripDatabase = null;
			}
		
			if(settingsDao != null)
			{
				// PictureCache is not released; only its context reference is cleared.
				settingsDao.context = null;
				settingsDao = null;
			}
			if(journalDao != null)
			{
				journalDao.close();
				journalDao = null;
			}
			if(mainDatabase != null)
			{
				mainDatabase.release();
				mainDatabase = null;
			}
		}
		
	}
	
	/**
	 * Subclasses return false to keep their DAOs alive after destruction.
	 */
	protected boolean shouldReleaseDaos() {
		return true;
	}

	protected abstract void handleBack();
	
	@Override
	public final void onBillingError(String s) {
	}
	
	
	  private boolean onVisitUpdated() {
			// Screens eligible for the promotional and share pop-ups in onResume.
			return this instanceof GuideActivity || 
					this instanceof MorePanelListActivity ||
					this instanceof GuideRateReviewActivity || 
					this instanceof AbstractGuideHtmlPoiActivity ||
					this instanceof AbstractGuideBrowserListActivity;
	  }
	

	    
	  @Override
	  public final boolean checkInternetConnection()
	  {
		  return checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet);
	  }

}
