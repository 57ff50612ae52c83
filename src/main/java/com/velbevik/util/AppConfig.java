/*
 * Static holder for app-wide settings: the app name, cached lowercased and also written to secure
 * preferences, and a flag for whether category POIs are translated, cached in memory after its
 * first preference read. Package and install-key strings are built from the cached name. So
 * setAppName, or getInstance with a non-null context, must run before getAppPackage or
 * getInstallKey; otherwise string concatenation puts the text "null" where the name belongs.
 */
package com.velbevik.util;

import android.content.Context;

import com.quito.guide.R;

import java.util.Locale;

public final class AppConfig
{
    private static AppConfig       instance = null;
    private static String          appName  = null;
    /**
     * Null means the flag has not been read from preferences yet; isCategoryPoiTranslated loads it
     * on first use and keeps it from then on.
     */
    private static Boolean         categoryPoiTranslated  = null;

    private AppConfig ()
    {
    }

    public static void setAppName (final String appName, final Context context)
    {
        // The name is stored as given but cached lowercased with the root locale.
        AppPreferences.getInstance (context).putSecureString ("KY_C_A",appName);
        AppConfig.appName = appName != null ? appName.toLowerCase (Locale.ROOT) : appName;
    }

    public static void setCategoryPoiTranslated (final boolean isCategoryPoiTranslated, final Context context)
    {
        AppConfig.categoryPoiTranslated = isCategoryPoiTranslated;
        AppPreferences.getInstance(context).putSecureBoolean ("KY_IS_CATEGORY_POI_TRANSLATED", isCategoryPoiTranslated);
    }

    public static AppConfig getInstance (final Context context)
    {
        if (instance == null)
            instance = new AppConfig ();
        // Falls back to the app_name resource only when no name is cached, so a name set through
        // setAppName is never overwritten here.
        if (appName == null && context != null)
            appName = context.getString (R.string.app_name).toLowerCase (Locale.ROOT);
        return instance;
    }
    
    public static boolean isCategoryPoiTranslated (final Context context)
    {
        if (categoryPoiTranslated == null)
            categoryPoiTranslated = AppPreferences.getInstance(context).isSecureFlag ("KY_IS_CATEGORY_POI_TRANSLATED");
        return categoryPoiTranslated;
    }
    
    public static int getStoredCounter(final Context context)
    {
        // -1 is the default value handed to getSecureInt.
        return AppPreferences.getInstance(context).getSecureInt ("PREF_C_A3",-1);
    }
    
    public static String getAppPackage(final Context context)
    {
        return buildAppPackage (context, appName);
    }

    public static String buildAppPackage(final Context context, final String name)
    {
        // A null context gives an empty string instead of a package name; the name argument itself
        // is not checked.
        return context == null ? "" : "com.quito.guide."+name;
    }
    
    public static String getInstallKey()
    {
        return buildInstallKey (appName);
    }

    public static String buildInstallKey(final String name)
    {
        return "F_install_"+name;
    }
    
    public static String getAppName()
    {
        return appName;
    }
}
