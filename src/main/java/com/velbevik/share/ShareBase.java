/*
 * Holds the shared context for sharing requests: app info, a device description, the language, the
 * API version, and user and trip keys. It maps an integer request type to two things: a key
 * decoded from three string resources, and a fixed HTTPS endpoint. The same TYPE_ value picks the
 * branch in both decryptKey and endpointUrl, so a caller passes one value to both to get a
 * matching key and URL. The constructor fills the descriptive fields once, and clear drops the
 * references when the object is no longer needed.
 */
package com.velbevik.share;

import android.content.Context;
import android.os.Build;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public abstract class ShareBase {

	/**
	 * Request types used as switch selectors in decryptKey and endpointUrl; any other int falls to
	 * the default branch there.
	 */
	protected final int TYPE_TRIP = 1;
	protected final int TYPE_NOTE = 2;
	protected final int TYPE_PICTURE = 3;
	protected final int TYPE_PUBLISH = 4;
	protected final int TYPE_UNPUBLISH = 5;
	protected final int TYPE_USERNAME = 6;

	/**
	 * Static, so one value is shared by every instance of every subclass.
	 */
	protected static String cdnHost = "cdn.travel-app.example";

	/**
	 * Starts at 1 in the constructor; clear leaves it unchanged.
	 */
	protected int state;

	protected Context context;

	protected String userKey;
	protected String tripKey;

	protected String appInfo;
	protected String language;
	protected String deviceInfo;
	protected String apiVersion;

	/**
	 * Passes the three string resources for the given type to AppUtils.decryptDesCbc. Any
	 * exception is swallowed and leaves the empty string, including a null context after clear,
	 * since getString runs inside the try. An unknown type also returns the empty string, so
	 * callers get "" rather than an error.
	 */
	protected String decryptKey(final int type) {

		String str = "";
		switch (type) {
		case TYPE_TRIP:
			try {
				str =
						AppUtils.decryptDesCbc(context.getString(R.string.share_m_trip_key_sk),
								context.getString(R.string.share_m_trip_key_em), context.getString(R.string.share_m_trip_key_ss));
			} catch (final Exception e) {
			}
			break;
		case TYPE_NOTE:
			try {
				str =
						AppUtils.decryptDesCbc(context.getString(R.string.share_m_note_key_sk),
								context.getString(R.string.share_m_note_key_em), context.getString(R.string.share_m_note_key_ss));
			} catch (final Exception e) {
			}
			break;
		case TYPE_PICTURE:
			try {
				str =
						AppUtils.decryptDesCbc(context.getString(R.string.share_m_pict_key_sk),
								context.getString(R.string.share_m_pict_key_em), context.getString(R.string.share_m_pict_key_ss));
			} catch (final Exception e) {
			}
			break;
		case TYPE_PUBLISH:
			try {
				str =
						AppUtils.decryptDesCbc(context.getString(R.string.share_m_publish_key_sk),
								context.getString(R.string.share_m_publish_key_em), context.getString(R.string.share_m_publish_key_ss));
			} catch (final Exception e) {
			}
			break;
		case TYPE_UNPUBLISH:
			// Reads the same three publish resources as TYPE_PUBLISH, so publish and unpublish
			// decode to the same key.
			try {
				str =
						AppUtils.decryptDesCbc(context.getString(R.string.share_m_publish_key_sk),
								context.getString(R.string.share_m_publish_key_em), context.getString(R.string.share_m_publish_key_ss));
			} catch (final Exception e) {
			}
			break;
		case TYPE_USERNAME:
			try {
				str =
						AppUtils.decryptDesCbc(context.getString(R.string.share_m_name_key_sk),
								context.getString(R.string.share_m_name_key_em), context.getString(R.string.share_m_name_key_ss));
			} catch (final Exception e) {
			}
			break;
		default:
			break;
		}

		return str;
	}

	/**
	 * Returns the fixed endpoint for a request type, or "" for an unknown one. TYPE_NOTE and
	 * TYPE_PICTURE map to the same URL, so the URL alone does not separate them.
	 */
	protected String endpointUrl(final int type) {

		String url = "";
		switch (type) {
		case TYPE_TRIP:
			url = "https://city-app.example/share_trip";
			break;
		case TYPE_NOTE:
			url = "https://city-app.example/user_datas";
			break;
		case TYPE_PICTURE:
			url = "https://city-app.example/user_datas";
			break;
		case TYPE_PUBLISH:
			url = "https://city-app.example/share_publish";
			break;
		case TYPE_UNPUBLISH:
			url = "https://city-app.example/share_unpublish";
			break;
		case TYPE_USERNAME:
			url = "https://city-app.example/check_username";
			break;

		default:
			break;
		}

		return url;
	}

	/**
	 * userKey and tripKey are not set here and stay null until assigned.
	 */
	public ShareBase(final Context context) {

		this.context = context;

		this.state = 1;
		apiVersion = "1.1.1";

		// Resulting shape, with a leading space: " OS Version: <kernel>(<incremental>) OS API
		// Level: <n> Device: <d> Model (and Product): <m> (<p>)".
		String deviceInfo = " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		deviceInfo += " OS API Level: " + Build.VERSION.SDK_INT;
		deviceInfo += " Device: " + Build.DEVICE;
		deviceInfo += " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

		this.deviceInfo = deviceInfo;
		this.appInfo = StringUtils.getAppInfo(context);
		// Language code of the locale returned by AppPreferences, passed through
		// normalizeLanguage.
		language =
				AppPreferences.normalizeLanguage(AppPreferences.getLocale(context).getLanguage());

	}

	/**
	 * Releases the Context and string fields; state and the static cdnHost are left as they are.
	 * After this call, decryptKey returns "" for every type, because the context lookup throws
	 * inside its try.
	 */
	public void clear() {
		context = null;
		userKey = null;
		apiVersion = null;
		tripKey = null;
		deviceInfo = null;
		appInfo = null;
		language = null;
	}
}
