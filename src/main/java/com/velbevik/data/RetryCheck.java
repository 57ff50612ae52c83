/*
 * Advances the LicenseManager's state by one step per run. The first run checks at once. The
 * second waits 30 seconds, then rechecks if the network is up or shows a try-again dialog if not.
 * Any later run reports b(attemptCount) to the callback, so runs with state 0, 1 and 2 give a
 * check, a delayed check, then b(attemptCount).
 */
package com.velbevik.data;

import com.velbevik.Navigator;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

final class RetryCheck implements Runnable {
	final LicenseManager licenseManager;
	final com.android.vending.licensing.i licenseCheckerCallback;
	final AbstractMtripActivity activity;
	final int canRetry;
	final int attemptCount;
	RetryCheck(LicenseManager myLicenseManager, com.android.vending.licensing.i myLicenseCheckerCallback, AbstractMtripActivity myActivity, int retries, int attemptCount)
	{
		licenseManager = myLicenseManager;
		licenseCheckerCallback = myLicenseCheckerCallback;
		activity = myActivity;
		this.canRetry = -1;
		this.attemptCount = attemptCount;
	}

	
	@Override
	public final void run() {
		// state is advanced before checking, so the next run takes the next branch even if
		// checkLicense throws.
		if (licenseManager.state == 0)
		{
			licenseManager.state = 1;
			licenseManager.checkLicense(licenseCheckerCallback);
		} else if (licenseManager.state == 1){
			try {				
				licenseManager.state = 2;

				//try again after 30 sec. --> 30'000
				Thread.sleep(30000);
				
				// Without a network no check is made; the dialog with tag 7 is shown, and the
				// method returns without notifying the callback.
				if( StringUtils.isNetworkAvailable(activity.getApplicationContext()) ){
					licenseManager.checkLicense(licenseCheckerCallback);
				} else {					
					if( canRetry > 0 ){
						Navigator.getInstance().showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.try_again),  MarkerFactory.getDialogTitle(activity), activity.getString(R.string.A_connection_to_the_Internet_is_required_to_activate_the_mTrip_guide_for_the_first_time__), 7, null);
					} else {
						Navigator.getInstance().showDialogWithTag(activity.getSupportFragmentManager(), activity.getString(R.string.try_again),  MarkerFactory.getDialogTitle(activity), activity.getString(R.string.A_connection_to_the_Internet_is_required_to_update_the_mTrip_guide__), 7, null);
					}
				}
				return;
		    }catch (InterruptedException ie)
		    {
		    }catch (Exception e)
		    {
		    }
		    // Reached only if the sleep is interrupted or the delayed step throws; the callback
		    // then gets b(attemptCount).
		    licenseCheckerCallback.b(attemptCount);		    
		} else {
			licenseCheckerCallback.b(attemptCount);
		}
	}
}
