/*
 * Sets up one license checker at construction, chosen by useSamsungLicense, and runs checks
 * through it. checkLicense reports to the caller's com.android.vending.licensing.i callback,
 * either directly through playLicense or through LicenseCallback for samsungLicense. state is a
 * public step counter that RetryCheck advances to choose between checking, waiting and rechecking,
 * or giving up.
 */
package com.velbevik.data;

import android.content.Context;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Manages the license check for the application.
 */
public final class LicenseManager {

	/**
	 * 0 before any check, 1 after the first check, 2 after the delayed recheck; see
	 * RetryCheck.run.
	 */
	public int state = 0;
	com.samsung.zirconia.e samsungLicense;
	private com.android.vending.licensing.g playLicense;
	
	/**
	 * Read in the constructor and in checkLicense; false selects the playLicense path.
	 */
	boolean useSamsungLicense = false;
	
	public LicenseManager(AbstractMtripActivity myActivity) {
		state = 0;
		if (useSamsungLicense ){
			try {
				samsungLicense = new com.samsung.zirconia.e(myActivity);			
			} catch (Exception e) {
				return;
			}
		}else {
			// The key for playLicense is decrypted from three string resources by
			// AppUtils.decryptDesCbc. If one of the listed crypto exceptions is thrown,
			// playLicense stays null and checkLicense later reports j.d.
			try {
				Context context = myActivity.getApplicationContext();
				String key = AppUtils.decryptDesCbc(context.getString(R.string.ma_pi_sk), context.getString(R.string.ma_pi_em), context.getString(R.string.ma_pi_ss));
				playLicense =  new com.android.vending.licensing.g(context, key);
			} catch (InvalidKeyException e) {
			} catch (InvalidAlgorithmParameterException e) {
			} catch (IllegalBlockSizeException e) {
			} catch (BadPaddingException e) {
			} catch (NoSuchAlgorithmException e) {
			} catch (NoSuchPaddingException e) {
			}
		}
	}
	
	/**
	 * Resets state, so the next RetryCheck starts again with an immediate check.
	 */
	public final void release() {
		state = 0;
		
		if (playLicense != null)        	
			playLicense.a();
		if (samsungLicense != null)
			samsungLicense = null;
	}
	
	/**
	 * run() is called directly rather than start(), so RetryCheck runs on the calling thread,
	 * including its 30 second sleep.
	 */
	public final void checkLicenseWithRetry(com.android.vending.licensing.i myLicenseCheckerCallback, int attemptCount, AbstractMtripActivity myActivity) {
		Thread thread = new Thread(new RetryCheck(this, myLicenseCheckerCallback, myActivity, -1, attemptCount));
		thread.run();
	}
	
	/**
	 * On the samsungLicense path, a null checker means the callback is never called. On the other
	 * path, a missing playLicense reports j.d at once.
	 */
	public final void checkLicense(com.android.vending.licensing.i myLicenseCheckerCallback) {
    	if( useSamsungLicense ){
    		if( null != samsungLicense ){
    			samsungLicense.a(new LicenseCallback(this,myLicenseCheckerCallback));
    			samsungLicense.a();
    		}
    	} else {
    		if (null != playLicense)        	
    			playLicense.a(myLicenseCheckerCallback);
    		else
    			myLicenseCheckerCallback.a(com.android.vending.licensing.j.d);
    	}
	}

}
