/*
 * Robolectric tests of AppPreferences and its helpers under chosen default locales. Each test sets
 * the JVM default locale before installing guide content. An @After hook restores the locale
 * captured when the test instance was created, so later tests see the device default. The reopen
 * helper clears the private static singleton by reflection, so the next getInstance reads what was
 * stored, as a new process would.
 */
package com.velbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.velbevik.GuideContent;
import com.velbevik.dao.TripDao;
import java.lang.reflect.Field;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings kept through the licensing preference store: units, language, currency, secure flags and the version rules. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    /**
     * Captured per test instance, before any installIn call changes the default.
     */
    private final Locale device = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(device);
    }

    private static Context installIn(Locale locale) {
        Locale.setDefault(locale);
        return GuideContent.install();
    }

    /** The next process reads the stored values again. */
    private static AppPreferences reopen(Context context) throws Exception {
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // set(null, null) works because instance is static; renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        instance.set(null, null);
        return AppPreferences.getInstance(context);
    }

    @Test
    public void distancesAreMetricOutsideTheUsUntilTheUserPicksMiles() {
        Context context = installIn(Locale.FRANCE);
        assertTrue(AppPreferences.usesMetricUnits(context));
        assertTrue(StringUtils.isMetric(context));
        // trim drops padding around the formatted text; in metric, 300 metres prints as "300 m".
        assertEquals("300 m", GeoUtils.formatDistance(context, 300, AppPreferences.usesMetricUnits(context)).trim());

        // Writing false under distance_unit_key is enough to switch to miles, even under a French
        // locale.
        AppPreferences.getInstance(context).putBoolean("distance_unit_key", false);
        assertFalse(AppPreferences.usesMetricUnits(context));
        assertTrue(GeoUtils.formatDistance(context, 300, AppPreferences.usesMetricUnits(context)).contains("mi"));

        // A fresh install under the US locale defaults to non-metric.
        context = installIn(Locale.US);
        assertFalse(AppPreferences.usesMetricUnits(context));
    }

    @Test
    public void languageFallsBackToTheGuideDefaultAndNorwegianVariantsMerge() throws Exception {
        Context context = installIn(Locale.FRANCE);
        assertEquals("en", AppPreferences.getLocale(context).getLanguage());
        assertEquals("en", reopen(context).locale.getLanguage());

        assertEquals("no", AppPreferences.normalizeLanguage("nb_NO"));
        assertEquals("en", AppPreferences.normalizeLanguage(""));
        // Setting "nn" stores the merged Norwegian locale no_NO, which survives reopen.
        AppPreferences.getInstance(context).setLanguage("nn");
        assertEquals(new Locale("no", "NO"), AppPreferences.getInstance(context).locale);
        assertEquals(new Locale("no", "NO"), reopen(context).locale);
    }

    @Test
    public void currencyIsTheStoredOneOrTheDevicesOrDollars() {
        Context context = installIn(Locale.FRANCE);
        TripDao guide = new TripDao(context, AppConfig.getAppName(), false);
        assertEquals("Euro", AppPreferences.getCurrency(guide).longName);
        AppPreferences.getInstance(context).putString("currencyKey", "GBP");
        assertEquals("Pound Sterling", AppPreferences.getCurrency(guide).longName);
        AppPreferences.getInstance(context).putString("currencyKey", "JPY");
        // A stored JPY code still yields US Dollar, so the stored code does not always win over
        // the fallback.
        assertEquals("US Dollar", AppPreferences.getCurrency(guide).longName);
    }

    @Test
    public void secureValuesReadBackOnlyUnderTheirOwnRules() throws Exception {
        Context context = installIn(Locale.FRANCE);
        String guide = AppConfig.getAppName();
        // Each setter takes its own string form: "1" for the first two and "yes" for the third.
        // After reopen only accommodation reads back true, and only for this guide name.
        AppPreferences.setAlwaysShowAccommodation(guide, "1", context);
        AppPreferences.setListPoiAroundMe(guide, "1", context);
        AppPreferences.setHasCityAreaNameTranslated(guide, "yes", context);
        AppPreferences preferences = reopen(context);
        preferences.setShareOnFb(42);
        preferences.putSecureBoolean("KY_FORCE_SYNC_PIC" + guide, true);

        assertTrue(AppPreferences.showsAccommodation(guide, context));
        assertFalse(AppPreferences.isListPoiAroundMe(guide, context));
        assertFalse(AppPreferences.hasCityAreaNameTranslated(guide, context));
        assertFalse(AppPreferences.showsAccommodation("other", context));
        assertEquals(42, preferences.getShareOnFb());
        assertTrue(preferences.isSecureFlag("KY_FORCE_SYNC_PIC" + guide));
        preferences.clearShareOnFb();
        assertEquals(0, preferences.getShareOnFb());

        // Right after install the stored version matches the current code; a stored code one
        // higher also counts as changed, not only a lower one.
        assertFalse(AppPreferences.isFirstInstall(context));
        assertFalse(AppPreferences.isVersionChanged(context));
        preferences.putInt("app_version_code", StringUtils.getVersionCode(context) + 1);
        assertTrue(AppPreferences.isVersionChanged(context));
    }
}
