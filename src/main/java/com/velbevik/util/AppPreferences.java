/*
 * Keeps the app's settings in one lazily created instance. That instance wraps a private
 * SharedPreferences file in a store object, and a second plain preferences file holds a few float
 * and int values. The constructor reads screen size, density, rotation and the saved language
 * once, so those public fields show the state at first creation unless later code overwrites them.
 * Most static helpers call getInstance, build a key from a fixed prefix plus an id, a package name
 * or AppConfig.getAppName(), and swallow any exception by returning a preset default. Methods
 * named "Secure" and the profile methods pass true as the store's last argument; the plain ones
 * pass false or use the two-argument store calls.
 */
package com.velbevik.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.VoyageDao;
import com.velbevik.data.GuideStore;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.cache.DeviceLicense;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.NamedPlace;
import com.quito.guide.R;

import java.io.File;
import java.util.Currency;
import java.util.Locale;

public final class AppPreferences {
    /**
     * Every instance getter and setter delegates to this object. The constructor builds it before
     * anything reads through it.
     */
    private com.android.vending.licensing.n store;
    private boolean initialized;
    /**
     * Created by the first getInstance call that has a non-null context, and never replaced after
     * that.
     */
    private static AppPreferences instance;
    /**
     * Falls back to the context that was passed in when getApplicationContext() returns null.
     * isOffline uses it for the network check.
     */
    private final Context appContext;
    /** True while a picture is being chosen for a postcard (the postcard screens are open). */
    private static volatile boolean postcardMode;

    public boolean isBusy;
    /**
     * Set once in the constructor from the default display's metrics and raised to at least 300
     * pixels, like screenHeight.
     */
    public int screenWidth;
    public int screenHeight;
	public final float density;

    private boolean isLargeScreen;

    /**
     * Starts from the saved "langKey" value and is replaced by both setLanguage methods.
     */
    public Locale locale;
    /**
     * A snapshot of the display rotation at creation time; nothing shown here updates it.
     */
    public int rotation;
    private boolean hiRes;
    public boolean isGuideApp;

    /**
     * Private so that getInstance is the only way to create an instance; it runs once per process
     * under that path.
     */
    private AppPreferences(Context context) {
        Resources res = context.getResources();
        // Keeping the application context rather than an Activity keeps the singleton from holding
        // the passed-in screen alive.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The store wraps the private file named by R.string.user_private_pref and a second object
        // built from salt bytes, the package name, a string joined from the device's ANDROID_ID,
        // the app name twice, "mtrip", the package name and the signature, and R.string.algo. It
        // must be assigned before the saved language is read a few lines below.
        store = new com.android.vending.licensing.n(context.getSharedPreferences(
                context.getString(R.string.user_private_pref), Context.MODE_PRIVATE),
                new com.android.vending.licensing.a_2(MtripUtils
                .loadSaltBytes(res), context.getPackageName(), Settings.Secure.getString(context
                .getContentResolver(), Settings.Secure.ANDROID_ID) + context.getString(R.string.app_name)
                + context.getString(R.string.app_name) + "mtrip" + context.getPackageName()
                + StringUtils.getSignature(context), context.getString(R.string.algo)));
        hiRes = StringUtils.isHiResDisplay(res);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        //force a minimum screen size
        this.screenHeight = Math.max(300, metrics.heightPixels);
        this.screenWidth = Math.max(300, metrics.widthPixels);
        this.density = metrics.density;
        // The read goes through the store, so this step depends on the store already being built.
        // An empty stored value makes parseLocale use the device default.
        locale = parseLocale(getString(STR_LANG, ""));
        isLargeScreen = StringUtils.isTablet(res);
        if (locale == null) {
            locale = new Locale("en");
        }
        // Read from the same Display object used for the metrics above.
        rotation = display.getRotation();
        isBusy = false;
        // True only for packages containing "com.velbevik" but not "com.velbevik.guides"; the package
        // name is lowercased first.
        isGuideApp = context.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik")
                && !context.getPackageName().toLowerCase(Locale.getDefault())
                .contains("com.velbevik.guides");
        initialized = false;
    }

    /**
     * Turns a language code into a Locale. Any of "nn", "nb_NO", "no" or "nb" (case-insensitive)
     * becomes no_NO, any other non-empty code becomes new Locale(code), and null or empty falls
     * back to the device default. For example, "NB" gives no_NO and "fr" gives fr. On the default
     * path, a Norwegian device language below API 9 is swapped for en, and any exception also
     * gives en.
     */
    private static Locale parseLocale(String lang) {
        Locale result = null;
        try {
            if (lang != null && !lang.equals("")) {
                boolean isNb = "nn".equalsIgnoreCase(lang) || "nb_NO".equalsIgnoreCase(lang)
                        || "no".equalsIgnoreCase(lang) || "nb".equalsIgnoreCase(lang);
                if (isNb) {
                    result = new Locale("no", "NO");
                } else {
                    result = new Locale(lang);
                }
            } else {
                result = Locale.getDefault();
                String langStr = result.getLanguage();
                boolean isNb = "nb".equalsIgnoreCase(langStr) || "no".equalsIgnoreCase(langStr)
                        || "nn".equalsIgnoreCase(langStr) || "nb_NO".equalsIgnoreCase(langStr);
                if (isNb && Build.VERSION.SDK_INT < 9) {//below API 9 use en (default)
                    result = new Locale("en");
                }
            }
        } catch (Exception e) {
            result = new Locale("en");
        }

        return result;
    }

    /**
     * The catch covers a null instance as well, for example a null context passed before the first
     * creation, and returns en in that case.
     */
    public static final Locale getLocale(Context context) {
        try {
            return AppPreferences.getInstance(context).locale;
        } catch (Exception e) {
            return new Locale("en");
        }

    }

    public final String getString(String key) {
        return getString(key, "");
    }

    /**
     * Plain read that passes val and false to the store.
     */
    public final String getString(String key, String val) {
        return store.b(key, val, false);
    }

    /**
     * Uses the currency of the device's default locale (for example "USD" for en_US) only when no
     * "currencyKey" is saved. On any exception the result stays null. If
     * StringUtils.isLicenseRequired holds, a DeviceLicense is then created and checkLicense is
     * run, and any failure in that step is ignored.
     */
    public static NamedPlace getCurrency(TripDao db) {
        NamedPlace result = null;
        try {
            String code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            result = db.getCurrency(
                    AppPreferences.getInstance(db.context).getString(STR_CURRENCY_CODE, code));
        } catch (Exception e) {
            try {
                if(db != null && db.context != null) {
                    if(StringUtils.isLicenseRequired(db.context)) {
                        new DeviceLicense(db.context);
                        DeviceLicense.checkLicense();
                    }
                }
            } catch (Exception ee) {

            }
        }
        return result;
    }

    /**
     * Lazy creation with no lock. Later calls ignore their context, and a null context before the
     * first creation returns null, which the try/catch helpers turn into their defaults.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /** No network at the moment: the screens fall back to their offline content. */
    public final boolean isOffline() {
        return !StringUtils.isNetworkAvailable(appContext);
    }

    public static boolean isPostcardMode() {
        return postcardMode;
    }

    /** The guide home has been used (a subject was opened). */
    public static void setGuideUsed(Context context, boolean used) {
        getInstance(context).putBoolean("KY_GUIDE_USED", used);
    }

    public final void setCurrentMode(String mode) {
        putString("KY_CURRENT_BROWSER_MODE", mode);
    }

    public static void setPictureSuggested(Context context, boolean suggested) {
        getInstance(context).putBoolean("KY_PICTURE_SUGGESTED", suggested);
    }

    public final void setSharedPoiId(int poiId) {
        putInt("KY_SHARED_POI_ID", poiId);
    }

    /**
     * The "distance_unit_key" flag is true for meters and kilometers. With no stored value the
     * default is true for every country except the US.
     */
    public static boolean usesMetricUnits(Context context) {
		return getInstance(context).getBoolean("distance_unit_key",
				!Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()));
    }

    public final boolean getBoolean(String key, boolean value) {
        return store.b(key, value, false);
    }

    private static final String STR_LANG = "langKey";
    private static final String STR_CURRENCY_CODE = "currencyKey";
	/**
	 * Name of the plain preferences file. Only the four static getFloat/getInt/putFloat/putInt
	 * helpers use it, and they never go through the store.
	 */
	private static final String NEW_GUIDES_PREFERENCE_NAME_BETTER_ALL_SIZE = "PREFS_GENIUS_VIEW";

	/**
	 * These static helpers use a separate plain preferences file, not the wrapped store. A read
	 * that fails, such as a type mismatch, deletes the key and returns the default.
	 */
	public static float getFloat(Context context, String key, float def) {
		float result = def;
    	try {
    		result = context.getSharedPreferences(
    				NEW_GUIDES_PREFERENCE_NAME_BETTER_ALL_SIZE, Context.MODE_PRIVATE).getFloat(key,
    				def);
		} catch (Exception e) {
			// commit() removes the bad key synchronously, so the next read of that key returns the
			// default without throwing.
			context.getSharedPreferences(
					NEW_GUIDES_PREFERENCE_NAME_BETTER_ALL_SIZE, Context.MODE_PRIVATE).edit().remove(
					key).commit();
		}
		return result;
	}

	public static int getInt(Context context, String key, int def) {
		int result = def;
    	try {
    		result = context.getSharedPreferences(
    				NEW_GUIDES_PREFERENCE_NAME_BETTER_ALL_SIZE, Context.MODE_PRIVATE).getInt(key,
    				def);
		} catch (Exception e) {
			context.getSharedPreferences(
					NEW_GUIDES_PREFERENCE_NAME_BETTER_ALL_SIZE, Context.MODE_PRIVATE).edit().remove(
					key).commit();
		}
		return result;
	}

	public static boolean putFloat(Context context, String key, float value) {
		// commit() writes synchronously and returns whether the write reached storage.
		return context.getSharedPreferences(NEW_GUIDES_PREFERENCE_NAME_BETTER_ALL_SIZE,
				Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		return context.getSharedPreferences(NEW_GUIDES_PREFERENCE_NAME_BETTER_ALL_SIZE,
				Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

    /**
	 * Marks every trip bound to the given trips as loaded.
	 */
	public static void loadTrips(Context context, String loaderDbName, String allTrips) {
        // For each product name the GuideStore lists for allTrips, builds the app package name and
        // sets "m_load_trip_" plus that name in the store.
        for (String tripName : GuideStore.getInstance(context, loaderDbName)
                .getProductNames(allTrips)) {
            // Called only for its side effect, ahead of the static AppConfig call on the next
            // line; the same pattern appears in the helpers below.
            AppConfig.getInstance(context);
            String realTripName = AppConfig.buildAppPackage(context, tripName);
            AppPreferences.setTripLoaded(context, realTripName, true);
        }
	}

	public static void setTripLoaded(Context context, String tripName, boolean loaded) {
        AppPreferences
                .getInstance(context).putBoolean("m_load_trip_" + tripName, true);
    }

    public final void putBoolean(String key, boolean value) {
        store.a(key, value, false);
    }

	/**
	 * Compares the saved "app_version_code" with the installed version code. The check is true
	 * only when a positive code was saved and it differs. For example, saved 10 with installed 12
	 * gives true, while an unset value (-1) gives false.
	 */
	public static boolean isVersionChanged(Context context) {
		int storedVersion = getInstance(context).getInt(STR_APP_VERSION_CODE, -1);
		return storedVersion != StringUtils.getVersionCode(context) && storedVersion > 0;
	}

    public final int getInt(String key, int defValue) {
        return store.b(key, defValue, false);
    }

    public final void putInt(String key, int value) {
        store.a(key, value, false);
    }

	private static final String STR_APP_VERSION_CODE = "app_version_code";

	/**
	 * True only while "app_version_code" was never stored, because the -1 default comes back.
	 */
	public static boolean isFirstInstall(Context context) {
		return getInstance(context).getInt(STR_APP_VERSION_CODE, -1) == -1;
	}

	private static final String KEY_NEED_MIGRATION = "need_migration";

	/**
	 * True for every stored value except 1, including the unset -1. Only markMigrated writes 1
	 * here.
	 */
	public static boolean needsMigration(Context context) {
		int needed = getInstance(context).getInt(KEY_NEED_MIGRATION, -1);
		return needed == -1 || needed != 1;
	}

	public static void markMigrated(Context context) {
		getInstance(context).putInt(KEY_NEED_MIGRATION, 1);
	}

    /**
     * Starts from "en" and, when db is given, lets it resolve the normalized current language. Any
     * failure keeps "en".
     */
    public static void setLanguage(Context context, TripDao db) {
        String lang = "en";
        if (db != null) {
            try {
				lang = db.resolveLanguage(
						normalizeLanguage(AppPreferences.getLocale(context).getLanguage()));
            } catch (Exception e) {
            }
        }
        // The in-memory locale is updated before the code is saved, so callers see the new locale
        // even if the save later fails.
        getInstance(context).locale = parseLocale(lang);
		getInstance(context).putString(STR_LANG, lang);
    }

	/**
	 * Collapses the Norwegian variants to "no" and returns "en" for null or empty input. For
	 * example, "nb_NO" gives "no" and "de" stays "de".
	 */
	public static String normalizeLanguage(String language) {
		if (language != null && language.length() > 0) {
			boolean isNb = "nn".equalsIgnoreCase(language) || "nb_NO".equalsIgnoreCase(language)
					|| "no".equalsIgnoreCase(language) || "nb".equalsIgnoreCase(language);
			return isNb ? "no" : language;
		}
		return "en";
	}

    public final void putString(String key, String value) {
        store.a(key, value, false);
    }

    private static final String KY_MAP_MODE_WITH_USER_POI_ALWAYS = "KY_MAP_MODE_WITH_USER_POI_ALWAYS";
    private static final String KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION = "KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION";
    private static final String KY_MAP_MODE_LOCATE_PRIVATE_POI = "KY_MAP_MODE_LOCATE_PRIVATE_POI";
    private static final String KY_LIST_POI_AROUND_ME = "KY_LIST_POI_AROUND_ME";
    private static final String KY_HAS_CITY_AREA_NAME_TRANSLATED = "KY_HAS_CITY_AREA_NAME_TRANSLATED";

    /**
     * Keys are "KY_MAP_MODE_WITH_USER_POI_ALWAYS" plus the package name. With nothing stored,
     * Integer.valueOf("") throws, so the result is -1, as it is for any non-numeric text.
     */
    public static int getMapModeWithUserPoi(String packageName, Context context) {
        int result = -1;
        try {
            result = Integer
                    .valueOf(getInstance(context).getSecureString(KY_MAP_MODE_WITH_USER_POI_ALWAYS
                            + packageName, ""));
        } catch (Exception e) {
        }
        return result;
    }

    public final String getSecureString(String key) {
        return getSecureString(key, "");
    }

    private String getSecureString(String key, String defValue) {
        return store.b(key, defValue, true);
    }

    public final void putSecureString(String key, String value) {
        store.a(key, value, true);
    }

    /**
     * True only when the stored text parses to 1. Both the "-1" default and unparsable text give
     * false.
     */
    public static boolean showsAccommodation(String packageName, Context context) {
        boolean result = false;
        try {
            if ((Integer
                    .valueOf(getInstance(context).getSecureString(
                            KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION + packageName, "-1")) == 1)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void setAlwaysShowAccommodation(String packageName, String value, Context context) {
        try {
            getInstance(context).putSecureString(KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION + packageName,
                    value);
        } catch (Exception e) {
        }
    }

    /**
     * Here the value that means true is 2, not 1. Stored "2" gives true, and "1" or the "-1"
     * default give false.
     */
    public static boolean isLocatePrivatePoi(String packageName, Context context) {
        boolean result = false;
        try {
            if ((Integer.valueOf(getInstance(context).getSecureString(
                    KY_MAP_MODE_LOCATE_PRIVATE_POI + packageName, "-1"))) == 2) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Here the value that means true is 3. The matching setter takes the value as a string, so the
     * caller must pass "3" to enable it.
     */
    public static boolean isListPoiAroundMe(String packageName, Context context) {
        boolean result = false;
        try {
            if ((Integer.valueOf(getInstance(context).getSecureString(
                    KY_LIST_POI_AROUND_ME + packageName, "-1")) == 3)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;

    }

    public static void setListPoiAroundMe(String packageName, String value, Context context) {
        try {
            getInstance(context).putSecureString(KY_LIST_POI_AROUND_ME + packageName, value);
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as showsAccommodation, with 1 as the value that means true and a package-scoped
     * key.
     */
    public static boolean hasCityAreaNameTranslated(String packageName, Context context) {
        boolean result = false;
        try {
            if ((Integer.valueOf(getInstance(context).getSecureString(
                    KY_HAS_CITY_AREA_NAME_TRANSLATED + packageName, "-1"))) == 1) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Removes the plain "KEY_ROUTE_MODIFY_BY_USER" entry before saving the end point. The start
     * point and start coordinate setters below do the same.
     */
    public static void setEndPoiId(int endPoiId, Context context) {
        try {
            getInstance(context).remove("KEY_ROUTE_MODIFY_BY_USER");
            AppConfig.getInstance(context);
            AppPreferences
                    .getInstance(context).putInt("end_poi_id" + AppConfig.getAppName(),
                            endPoiId);
        } catch (Exception e) {
        }
    }

    /**
     * Passes false, the flag used by the plain writers. removeSecure passes true.
     */
    public final void remove(String key) {
        store.a(key, false);
    }

    /**
     * Returns 0 when nothing is stored and -1 only when the lookup throws.
     */
    public static int getEndPoiId(Context context) {
        int endPoiId = -1;
        try {
            AppConfig.getInstance(context);
            endPoiId = AppPreferences
                    .getInstance(
                            context).getInt("end_poi_id" + AppConfig.getAppName(),
                            0);
        } catch (Exception e) {
        }
        return endPoiId;
    }

	public static void setStartPoiId(int startPoiId, Context context) {
		try {
			getInstance(context).remove("KEY_ROUTE_MODIFY_BY_USER");
			AppConfig.getInstance(context);
			AppPreferences.getInstance(
					context).putInt("start_poi_id" + AppConfig.getAppName(),
							startPoiId);
		} catch (Exception e) {
		}
	}

    public final int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Same defaults as getEndPoiId: 0 when unset and -1 on an exception.
     */
    public static int getStartPoiId(Context context) {
        int endPoiId = -1;
        try {
            AppConfig.getInstance(context);
            endPoiId = AppPreferences
                    .getInstance(context).getInt(
                            "start_poi_id" + AppConfig.getAppName(), 0);
        } catch (Exception e) {
        }
        return endPoiId;
    }

    /**
     * The boolean argument is the value stored under "IS_GEO_LOC" plus the app name.
     */
    public static void setGeoLoc(boolean endPoiId, Context context) {
        try {
            AppConfig.getInstance(context);
            AppPreferences
                    .getInstance(context).putBoolean(
                            "IS_GEO_LOC" + AppConfig.getAppName(), endPoiId);
        } catch (Exception e) {
        }
    }

    public final boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean isGeoLoc(Context context) {
        boolean isGeoloc = false;
        try {
            AppConfig.getInstance(context);
            isGeoloc = AppPreferences
                    .getInstance(context).getBoolean(
                            "IS_GEO_LOC" + AppConfig.getAppName(), false);
        } catch (Exception e) {
        }
        return isGeoloc;
    }

    public static void setStreetUserEntry(int to, Context context) {
        try {
            AppConfig.getInstance(context);
            AppPreferences
                    .getInstance(context).putInt(
                            "street_user_entry" + AppConfig.getAppName(), to);
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 when unset and -1 if the lookup throws.
     */
    public static int getStreetUserEntry(Context context) {
        int streetUserEntry = -1;
        try {
            AppConfig.getInstance(context);
            streetUserEntry = AppPreferences
                    .getInstance(
                            context).getInt("street_user_entry" + AppConfig.getAppName(),
                            0);
        } catch (Exception e) {
        }
        return streetUserEntry;
    }

    public static void setSecondBtnChecked(boolean isChecked, Context context) {
        try {
            AppConfig.getInstance(context);
            AppPreferences
                    .getInstance(context).putBoolean(
                            "is_second_btn_checked" + AppConfig.getAppName(),
                            isChecked);
        } catch (Exception e) {
        }
    }

    public static boolean isSecondBtnChecked(Context context) {
        boolean isSecondBtnChecked = false;
        try {
            AppConfig.getInstance(context);
            isSecondBtnChecked = AppPreferences
                    .getInstance(context).getBoolean(
                            "is_second_btn_checked" + AppConfig.getAppName(), false);
        } catch (Exception e) {
        }
        return isSecondBtnChecked;
    }

    /**
     * Unlike its neighbours, "RESET_GMAP" has no app-name suffix, so one value covers every app
     * name.
     */
    public static boolean isResetGmap(Context context) {
        boolean isResetGmap = false;
        try {
            isResetGmap = AppPreferences.getInstance(context).getBoolean("RESET_GMAP",
                    false);
        } catch (Exception e) {
        }
        return isResetGmap;
    }

    public static void setResetGmap(Context context, boolean isReset) {
        try {
            AppPreferences.getInstance(context).putBoolean("RESET_GMAP", isReset);
        } catch (Exception e) {
        }
    }

	/**
	 * The key is "com.velbevik.map.mode" plus id plus app name; getMapMode reads only the id 2 key.
	 */
	public static void setMapMode(int id, int value, Context context) {
		try {
			AppConfig.getInstance(context);
			AppPreferences.getInstance(context).putInt("com.velbevik.map.mode" + id + AppConfig.getAppName(), value);
		} catch (Exception e) {
		}
	}

	/**
	 * defValue is returned unchanged when the key is missing or the lookup throws.
	 */
	public static int getMapMode(Context context, int defValue) {
		try {
			AppConfig.getInstance(context);
            defValue = AppPreferences.getInstance(context).getInt("com.velbevik.map.mode2" +
                    AppConfig.getAppName(), defValue);
		} catch (Exception e) {
		}
		return defValue;
	}

	public static void setCurrentDirection(int direction, Context context) {
		try {
			AppConfig.getInstance(context);
			AppPreferences.getInstance(context).putInt("current_direction" + AppConfig.getAppName(), direction);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 when unset and -1 if the lookup throws.
	 */
	public static int getCurrentDirection(Context context) {
		int result = -1;
		try {
			AppConfig.getInstance(context);
			result = AppPreferences.getInstance(context).getInt(
					"current_direction" + AppConfig.getAppName(), 0);
		} catch (Exception e) {
		}
		return result;
	}

	public static void setStartLat(float lat, Context context) {
		try {
			getInstance(context).remove("KEY_ROUTE_MODIFY_BY_USER");
			AppConfig.getInstance(context);
			AppPreferences.getInstance(
					context).putFloat(
							"start_lat" + AppConfig.getAppName(), lat);
		} catch (Exception e) {
		}
	}

	/**
	 * Calls the two-argument store method, with no secure flag. getFloat reads through the
	 * matching two-argument call.
	 */
	public final void putFloat(String key, float value) {
		store.a(key, value);
	}

	/**
	 * Removes both start coordinates with the plain (false) flag, the same shape that setStartLat
	 * and setStartLon write with.
	 */
	public static void clearStartPosition(Context context) {
		try {
			AppConfig.getInstance(context);
			AppPreferences.getInstance(
					context).removeKeys(
							"start_lat" + AppConfig.getAppName(), 
							"start_lon" + AppConfig.getAppName());
		} catch (Exception e) {
		}
	}

	public final void removeKeys(String... keys) {
        store.a(false, keys);
    }

    /**
     * Returns -500 when no latitude is stored and -1 only if the lookup throws, so the two cases
     * can be told apart.
     */
    public static float getStartLat(Context context) {
        float defLat = -1;
        try {
            AppConfig.getInstance(context);
            defLat = AppPreferences.getInstance(context).getFloat("start_lat"
                    + AppConfig.getAppName(), -500);
        } catch (Exception e) {
        }
        return defLat;
    }

    public final float getFloat(String key, float def) {
        return store.b(key, def);
    }

	public static void setStartLon(float lon, Context context) {
		try {
			getInstance(context).remove("KEY_ROUTE_MODIFY_BY_USER");
			AppConfig.getInstance(context);
			AppPreferences.getInstance(
					context).putFloat(
							"start_lon" + AppConfig.getAppName(), lon);
		} catch (Exception e) {
		}
	}

    public static float getStartLon(Context context) {
        float defLon = -1;
        try {
            AppConfig.getInstance(context);
            defLon = AppPreferences.getInstance(context).getFloat("start_lon"
                    + AppConfig.getAppName(), -500);
        } catch (Exception e) {
        }
        return defLon;
    }

    public static void setHasCityAreaNameTranslated(String packageName, String value, Context context) {
        try {
            getInstance(context).putSecureString(KY_HAS_CITY_AREA_NAME_TRANSLATED + packageName,
                    value);
        } catch (Exception e) {
        }
    }

	/**
	 * The POI database is renamed to the name built from packageName plus "_pre" rather than
	 * deleted. The pictures directory for the package is then deleted recursively. If the database
	 * file is absent, only the pictures are removed.
	 */
	public static void resetOfflineMap(Context context) {
		AppConfig.getInstance(context);
		String packageName = AppConfig.getAppName();
        String dbDir = StoragePaths.getInstance(context).getDatabaseDir();
        File map = new File(dbDir + STR_FILE_SEPARATOR + StoragePaths
                .getPoiDbName(packageName, context));
        if (map.exists()) {
            map.renameTo(new File(dbDir + STR_FILE_SEPARATOR + StoragePaths.getPoiDbName
                    (packageName + "_pre", context)));
        }
        AppUtils.deleteRecursive(new File(StoragePaths.getInstance(context)
                .getPicturesDirFor(packageName)));
    }

    /**
     * The double is narrowed to float, which keeps about seven significant digits. For example,
     * 59.123456789 is stored as roughly 59.12346.
     */
    public static void setLatitude(double value, int id, Context context) {
        try {
            AppConfig.getInstance(context);
            getInstance(context).putFloat(STR_LATITUDE + id + AppConfig.getAppName(),
                    (float) value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns -500 when unset and -1 on an exception, like getStartLat.
     */
    public static float getLatitude(int id, Context context) {
        float def = -1;
        try {
            AppConfig.getInstance(context);
            def = getInstance(context).getFloat(STR_LATITUDE + id + AppConfig.getAppName(),
                    -500);
        } catch (Exception e) {
        }
        return def;
    }

    public static void setLongitude(double value, int id, Context context) {
        try {
            AppConfig.getInstance(context);
            getInstance(context).putFloat(STR_LONGITUDE + id + AppConfig.getAppName(),
                    (float) value);
        } catch (Exception e) {
        }
    }

	public static float getLongitude(int id, Context context) {
		float def = -1;
		try {
			AppConfig.getInstance(context);
			def = getInstance(context)
					.getFloat(STR_LONGITUDE + id + AppConfig.getAppName(), -500);
		} catch (Exception e) {
		}
		return def;
	}

	/**
	 * STR_ZOOM + 22 gives the same key that getZoom builds for id 2 (STR_ZOOM + "2" + 2). So this
	 * resets only that view's zoom, to -1.
	 */
	public static void resetZoom(Context context) {
		try {
			AppConfig.getInstance(context);
			getInstance(context).putInt(STR_ZOOM + 22 + AppConfig.getAppName(), -1);
		} catch (Exception e) {
		}
	}

	/**
	 * The key is STR_ZOOM, then the digit 2, then the id, then the app name. For id 5 that gives
	 * "com.velbevik.osm.views.zoom25" plus the app name. Returns 0 when unset and -1 on an
	 * exception.
	 */
	public static int getZoom(int id, Context context) {
		int def = -1;
		try {
			AppConfig.getInstance(context);
			def = getInstance(context)
					.getInt(STR_ZOOM + 2 + id + AppConfig.getAppName(), 0);
		} catch (Exception e) {
		}
		return def;
	}

	/**
	 * Removes the zoom, latitude and longitude keys for this id, using the same key shapes as
	 * getZoom, setLatitude and setLongitude.
	 */
	public static void clearMapView(int id, Context context) {
		try {
			AppConfig.getInstance(context);
			getInstance(context).removeKeys(STR_ZOOM + 2 + id + AppConfig.getAppName(),
					STR_LATITUDE + id + AppConfig.getAppName(),
					STR_LONGITUDE + id + AppConfig.getAppName()
					);
		} catch (Exception e) {
		}
	}

	/**
	 * "USER_ASK_SYNC" and "USER_ASK_SYNC_J" are separate keys with separate getters and setters.
	 */
	public static void setAskSync(Context context, boolean ask) {
		try {
			getInstance(context).putBoolean("USER_ASK_SYNC", ask);
		} catch (Exception e) {
		}
	}

	public static boolean isAskSyncJ(Context context) {
		boolean result = false;
		try {
			result = getInstance(context).getBoolean("USER_ASK_SYNC_J", false);
		} catch (Exception e) {
		}
		return result;
	}

	public static void setAskSyncJ(Context context, boolean ask) {
		try {
			getInstance(context).putBoolean("USER_ASK_SYNC_J", ask);
		} catch (Exception e) {
		}
	}

	public static boolean isAskSync(Context context) {
		boolean result = false;
		try {
			result = getInstance(context).getBoolean("USER_ASK_SYNC", false);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Defaults to true when nothing is stored, unlike the other sync flags, and returns false only
	 * if the lookup throws.
	 */
	public static boolean isAutoSync(Context context) {
		boolean result = false;
		try {
			result = getInstance(context).getBoolean("PREF_AUTO_SYNC_JN", true);
		} catch (Exception e) {
		}
		return result;
	}

	public static void setAutoSync(Context context, boolean autoSync) {
		try {
			getInstance(context).putBoolean("PREF_AUTO_SYNC_JN", autoSync);
		} catch (Exception e) {
		}
	}

	public static void setDebugVerbose(Context context, boolean verbose) {
		try {
			getInstance(context).putBoolean("debug_mode_verbose_for_issue1", verbose);
		} catch (Exception e) {
		}
	}

	public static boolean isDebugVerbose(Context context) {
		boolean result = false;
		try {
			result = getInstance(context).getBoolean("debug_mode_verbose_for_issue1", false);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads "IS_FREE_GUIDE_V4" with a false default. setFreeGuide writes the same key.
	 */
	public static boolean isFreeGuide(Context context) {
		boolean result = false;
		try {
			result = getInstance(context).getBoolean("IS_FREE_GUIDE_V4", false);
		} catch (Exception e) {
		}
		return result;
	}

	public static void setFreeGuide(Context context, boolean isFree) {
		try {
			getInstance(context).putBoolean("IS_FREE_GUIDE_V4", isFree);
		} catch (Exception e) {
		}
	}

	/**
	 * Saves the raw code without normalizing it. For example, "nb" is stored as "nb", while the
	 * locale becomes no_NO through parseLocale.
	 */
	public final void setLanguage(String lang) {
		putString(STR_LANG, lang);
		locale = parseLocale(lang);
		if (locale == null) {
			locale = new Locale("en");
		}
	}

	private static final String STR_FILE_SEPARATOR = "/";
    private static final String STR_ZOOM = "com.velbevik.osm.views.zoom";
    private static final String STR_LATITUDE = "com.velbevik.osm.views.latitude";
    private static final String STR_LONGITUDE = "com.velbevik.osm.views.longitude";
    
    /**
     * Removes the profile's files, secure keys, temp files and shared flags, in that order.
     * Returns true when store is null or every step completed, and false if any step from the
     * temp-directory delete onward throws.
     */
    public final boolean clearUserData(Context context, VoyageDao bgdb, TripDao bkdb,
			JournalDao jdb) {
		if (store != null) {
            // The profile has to be read before the keys are removed, because the file names to
            // delete come from its apiKey and apiSecret.
            EncryptedPrefs lp = getProfile(context);
            if (lp.apiKey != null && lp.apiKey.length() > 0) {
				new File(StoragePaths.getInstance(context).getCurrentGraphicsDir(context) + "/" + lp.apiKey)
                        .delete();
            }
            if (lp.apiSecret != null && lp.apiSecret.length() > 0) {
				new File(StoragePaths.getInstance(context).getCurrentGraphicsDir(context) + "/" + lp.apiSecret)
                        .delete();
            }
            // Deletes "picture_app_logo_img", with "@2x" appended when the display is hi-res, from
            // the current graphics directory.
            new File(StoragePaths.getInstance(context).getCurrentGraphicsDir(context) + "/"
					+ "picture_app_logo_img" + (getInstance(context).hiRes ? "@2x" : "")).delete();
			// This removal list includes every key that saveProfile writes, "toppoiname" and
			// "toptenpoi" among them.
			store.a(
					true,
					"ZEMAIL",
					"ZNAME",
					"ZSECRETKEY",
					"ZTYPE",
					"royalty",
					"ZIDSHARE",
					"ZWEBAPPLOGIN",
					"ZWEBAPPPASSWORD",
					"ZWEBPAGE",
					"fmane",
					"lmane",
					"logo",
					"logo2x",
					"toppoiname",
					"toptenpoi");
			// File deletes and DAO resets run inside one try block, so the first exception stops
			// the remaining steps.
			try {
                AppUtils.deleteRecursive(new File(StoragePaths.getInstance(context)
                        .getTempDir()));
                if (bgdb != null) {
					// readUpdateTimestamp runs before resetSharedFlags on the same DAO.
					bgdb.readUpdateTimestamp();
					bgdb.resetSharedFlags();
                }
				if (bkdb != null) {
					bkdb.resetSharedFlags();
				}
				if (jdb != null) {
					jdb.clearShareInfo("ZJOURNAL");
					jdb.clearShareInfo("ZJOURNALENTRY");
				}

			} catch (Exception e) {
				return false;
			}
			return true;
		}
		// With no store there is nothing to clear, and this is reported as success.
		return true;
	}

    public final boolean isReady() {
		return initialized;
	}

	/**
	 * Writes every profile field with the secure flag true, under keys whose names do not match
	 * their content, for example the phone under "fmane". The + "" turns mode, region and locale
	 * into text, so a null string becomes "null". Returns the same object it was given.
	 */
	public final EncryptedPrefs saveProfile(EncryptedPrefs lp, Context context) {
        store.a("ZEMAIL", lp.getUserId(context), true);
        store.a("logo", lp.apiKey, true);
        store.a("logo2x", lp.apiSecret, true);
        store.a("ZNAME", lp.host, true);
        store.a("ZSECRETKEY", lp.getSecret(false, context), true);
        store.a("ZTYPE", lp.shareMode, true);
        store.a("ZIDSHARE", lp.mode + "", true);
        store.a("ZWEBAPPLOGIN", lp.region + "", true);
        store.a("ZWEBAPPPASSWORD", lp.getToken(context), true);
        store.a("ZWEBPAGE", lp.locale + "", true);
        store.a("fmane", lp.getPhone(context), true);
        store.a("lmane", lp.getPassword(context), true);
        store.a("royalty", lp.getEmail(context), true);
        store.a("toppoiname", lp.getName(context), true);
        store.a("toptenpoi", lp.getAvatarUrl(context), true);
        return lp;
    }

    /**
     * Rebuilds a profile from the keys that saveProfile writes, with every read using the secure
     * flag and an empty default.
     */
    public final EncryptedPrefs getProfile(Context context) {
        EncryptedPrefs result = new EncryptedPrefs();
        result.setUserId(store.b("ZEMAIL", "", true), context);
        result.host = store.b("ZNAME", "", true);
        result.apiKey = store.b("logo", "", true);
        result.apiSecret = store.b("logo2x", "", true);
        result.setSecret(store.b("ZSECRETKEY", "", true), false, context);
        result.setPhone(store.b("fmane", "", true), context);
        result.setPassword(store.b("lmane", "", true), context);
        result.setEmail(store.b("royalty", "", true), context);
        result.shareMode = store.b("ZTYPE", "", true);
        // The default "-1" makes mode -1 when the key is unset. Text that does not parse leaves
        // mode at whatever EncryptedPrefs starts with.
        String value = store.b("ZIDSHARE", "-1", true);
        try {
            if (value != null && value.length() > 0) {
                result.mode = Integer.valueOf(value);
            }
        } catch (Exception e) {}
        result.region = store.b("ZWEBAPPLOGIN", "", true);
        result.setToken(store.b("ZWEBAPPPASSWORD", "", true), context);
        result.locale = store.b("ZWEBPAGE", "", true);
        result.setPassword(store.b("lmane", "", true), context);
        result.setName(store.b("toppoiname", "", true), context);
        result.setAvatarUrl(store.b("toptenpoi", "", true), context);
        //without a stored name, build one from the other stored fields
        if (StringUtils.isBlank(result.host)) {
            String phone = result.getPhone(context);
            String password = result.getPassword(context);
            if (StringUtils.isBlank(phone) && StringUtils.isBlank(password)) {
                result.host = result.getEmail(context);
            } else {
                result.host = phone + " " + password;
            }
        }
        return result;
    }

    public final boolean isHiRes() {
        return hiRes;
    }

    /**
     * The secure flag is true here. getSecureBoolean reads it back with a false default.
     */
    public final void putSecureBoolean(final String key, final boolean flag) {
        store.a(key, flag, true);
    }

    /**
     * Same result as getSecureBoolean(key).
     */
    public final boolean isSecureFlag(final String key) {
        return getSecureBoolean(key);
    }

    public final boolean getSecureBoolean(final String key) {
        return store.b(key, false, true);
    }

    /**
     * Secure read; def is passed to the store as the fallback.
     */
    public final int getSecureInt(final String key, final int def) {
        return store.b(key, def, true);
    }

	public final boolean hasKey(final String key) {
		return store.a(key);
	}

	/**
	 * Uses the two-argument store call, like putFloat. The getLong overloads read back through the
	 * same shape, with 0 as the default for the one-argument form.
	 */
	public final void putLong(String key, long value) {
		store.a(key, value);
	}

	public final long getLong(String key) {
		return getLong(key, 0);
	}

	public final long getLong(String key, long def) {
		return store.b(key, def);
	}

    public final boolean isLargeScreen() {
        return isLargeScreen;
    }

    /**
     * The three keys are removed with the secure flag.
     */
    public final void clearSearchFlags() {
        removeSecureKeys("is_browser_open", "is_street_map_open_in_search", 
		"is_poi_detail_open_in_search");
    }

	public final void removeSecureKeys(String... key) {
		store.a(true, key);
	}

	public final String getFbSharePicName() {
		return getSecureString("fb_share_pic_name", "");
	}

	public final void setFbSharePicName(String picName) {
		putSecureString("fb_share_pic_name", picName);
	}

	/**
	 * Reads the secure key "sould_share_on_fb", with 0 when nothing is stored. setShareOnFb writes
	 * it, and clearShareOnFb removes it.
	 */
	public final int getShareOnFb() {
		return getSecureInt("sould_share_on_fb", 0);
	}

	public final int getSecureInt(final String key) {
		return getSecureInt(key, 0);
	}
	
	public final void setShareOnFb(int picId) {
		putSecureInt("sould_share_on_fb", picId);
	}

	public final void putSecureInt(final String key, final int val) {
		store.a(key, val, true);
	}

	public final void clearShareOnFb() {
		removeSecure("sould_share_on_fb");
	}

	/**
	 * Passes true, the flag that the secure writers use.
	 */
	public final void removeSecure(final String key) {
		store.a(key, true);
	}
}
