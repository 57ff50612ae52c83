/*
 * The constructor collects values about the app and device. These are a secret decrypted from
 * three string resources, a fixed version, an OS and hardware description, and a shortened device
 * identifier. They also include a guide code and name, the language of the preferred locale, and a
 * value read through the licensing classes from shared preferences named by a resource.
 * checkLicense is static and uses none of these fields.
 */
package com.velbevik.data.cache;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.android.vending.licensing.n;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.Locale;

public final class DeviceLicense {
	
	private Context context;
	private final int versionCode;
	private final String versionName;
	private final String dinfo;
	private String mtripAppIdentifier;
	private String secret;
	private String killedState;
	
	private final String guideCode;
	private final String lover;
	private final String language;
	
	public DeviceLicense(Context context) {
		this.context = context;
		
		try {
			// If decryption throws, secret stays null and construction continues.
			this.secret = AppUtils.decryptDesCbc(context.getString(R.string.sek_sk), context.getString(R.string.sek_em), context.getString(R.string.sek_ss));
		} catch (Exception e) {
		}
		
		versionCode = 1;
		versionName = "1.1.1";
		// Builds text such as " OS V: <os.version>(<incremental>) OS AL: <sdk> Device: <device> M
		// P : <model> (<product>)".
		String s = " OS V: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		s = s + " OS AL: " + Build.VERSION.SDK;
		s = s + " Device: " + Build.DEVICE;
		s = s + " M P : " + Build.MODEL + " (" + Build.PRODUCT + ")";
		dinfo = s;
		
		mtripAppIdentifier = StringUtils.getUdid(context);
		
		if (mtripAppIdentifier != null) {
			// Identifiers longer than five characters lose their first four, so "abcdef12" becomes
			// "ef12". Shorter ones are kept whole.
			if (mtripAppIdentifier != null && mtripAppIdentifier.length() > 5) {
				mtripAppIdentifier = mtripAppIdentifier.substring(4, mtripAppIdentifier.length());
			}
		}
		guideCode = "montreal";
		lover = "Montreal";
		
		Locale locale = AppPreferences.getLocale(context);
		language = locale.getLanguage();
		
		// placeholder salt
		killedState = new n(context.getSharedPreferences(context.getString(R.string.cvl), 0), new com.android.vending.licensing.a_2(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
			}, context.getPackageName(), Settings.Secure.getString(context.getContentResolver(), "android_id") + context.getString(R.string.app_name) + context.getString(R.string.app_name) + context.getString(R.string.mtrip_copyright) + context.getPackageName()
					+ StringUtils.getUdid(context), context.getString(R.string.algo))).b(context.getString(R.string.is_killed), "_NC_", true);
	}
	
	/**
	 * Calls MtripUtils.isPastJuneCutoff, discards its result and ignores any exception, then
	 * returns true in every case.
	 */
	public static boolean checkLicense() {
		try {
			MtripUtils.isPastJuneCutoff();
		} catch (Exception e) {
		}
		
		return true;
	}
}
