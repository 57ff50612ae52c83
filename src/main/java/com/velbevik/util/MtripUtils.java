/*
 * Gathers static helpers used across the app: toasts and logging, device checks that mostly
 * delegate to StringUtils or AppUtils, share links, HTML pages for guide texts, price and number
 * formatting, date ranges, and checks of the guide files on storage. The file checks resolve paths
 * through the StoragePaths singleton and test whether files exist. Installation is recorded by
 * creating an empty marker file, which later checks only test for existence. Prices are converted
 * with the rate of the DAO's currency and labelled with its symbol or code. No state is kept
 * beyond constants, so the helpers can be called in any order.
 */
package com.velbevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quito.guide.R;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.data.StoragePaths;
import com.velbevik.enums.DateMode;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;

import de.timroes.android.listview.EnhancedListView;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * App-level static helpers: toasts, the checks of the installed guide files, share URLs, HTML
 * wrapping of guide texts, prices and a few date helpers.
 */
public final class MtripUtils {

    /** Host of the shared trip, journal and user pages. */
    private static final String SHARE_HOST = "travelbook.example";

    /** Street routing files, unpacked into the route folder of a city (read by RouteFinder). */
    static final String[] STREET_FILES = {"adj_node_dat.PNG", "coord_node_dat.PNG", "way_name_dat.PNG"};
    /** Metro routing files, unpacked into the route folder of a city (read by MetroRouter). */
    static final String[] METRO_FILES = {"tile_index_metro_dat.PNG", "adj_metro_node_dat.PNG", "coord_metro_node_dat.PNG", "metro_way_name_dat.PNG"};

    /**
     * The private constructor keeps this class from being instantiated, because it only holds
     * static helpers.
     */
    private MtripUtils() {
    }

    // ---------------------------------------------------------------- messages

    public static void showShortToast(final Activity activity, final int resId) {
        // Nothing is shown for a null or finishing activity, so a callback that arrives after the
        // screen has closed shows nothing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(final Activity activity, final int resId) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This alias always uses the long duration.
     */
    public static void showMessage(final Activity activity, final int resId) {
        showLongToast(activity, resId);
    }

    /**
     * A null message is skipped as well, since there is nothing to show.
     */
    public static void showToastMessage(final Activity activity, final String message) {
        if (activity != null && !activity.isFinishing() && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A toast made of an icon-font glyph and a message. The parent is only used for the layout
     * parameters of the toast's view.
     */
    public static void showToastWithResource(final Context context, final String icon, final int resId,
            final ViewGroup parent, final int duration) {
        // A null context returns before any view is built.
        if (context == null) {
            return;
        }
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The background is black at alpha 200 of 255, so the white text stays readable over any
        // screen.
        layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
        // The 8 dp value is converted to pixels once and used both around the layout and between
        // the icon and the text.
        final int padding = toPixels(8, context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);

        final TextView iconView = new TextView(context);
        // The icon string is drawn in the app's icon font, so its characters show as a glyph.
        iconView.setTypeface(FontManager.getMtripTypeface(context));
        iconView.setTextColor(Color.WHITE);
        iconView.setText(icon);
        iconView.setPadding(0, 0, padding, 0);
        layout.addView(iconView);

        final TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(resId);
        layout.addView(textView);

        // The toast itself is created on the application context, while its views use the given
        // context.
        final Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        // Any duration other than LENGTH_LONG, including a raw number of milliseconds, becomes
        // LENGTH_SHORT.
        toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void logException(final Class<?> origin, final Exception exception, final Context context) {
        // The log tag is the origin's simple name, or the class name when origin is null. A null
        // exception logs an empty message, and the context is not used.
        Log.e(origin != null ? origin.getSimpleName() : "MtripUtils",
                exception != null ? String.valueOf(exception.getMessage()) : "", exception);
    }

    /**
     * A null throwable gives an empty string rather than the text "null".
     */
    public static String getStackTraceString(final Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        final StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, causes included, into the in-memory writer.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    // ---------------------------------------------------------------- device

    public static int toPixels(final int dip, final DisplayMetrics metrics) {
        return StringUtils.toPixels(dip, metrics);
    }

    public static boolean hasCamera(final Context context) {
        return StringUtils.hasCamera(context);
    }

    public static boolean isPackageInstalled(final String packageName, final Context context) {
        return StringUtils.isPackageInstalled(packageName, context);
    }

    public static void launchApp(final String packageName, final Activity activity) {
        StringUtils.launchApp(packageName, activity, false);
    }

    public static void runGarbageCollection() {
        System.gc();
    }

    /**
     * True on screens of 240 dpi or more.
     */
    public static boolean isDensity17Dpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Street search is always offered.
     */
    public static boolean isAlwaysEnabled() {
        return true;
    }

    /* No cutoff date is known from the code, so debug logging and the licence re-check stay on. */
    public static boolean isPastJuneCutoff() {
        return false;
    }

    /**
     * The 20 salt bytes of the preference obfuscator: the SHA-1 of the app name resource.
     */
    public static byte[] loadSaltBytes(final Resources resources) {
        try {
            // SHA-1 always yields 20 bytes, which matches the salt length.
            return MessageDigest.getInstance("SHA-1").digest(resources.getString(R.string.app_name).getBytes("UTF-8"));
        } catch (Exception e) {
            return new byte[20];
        }
    }

    public static void configureSwipeList(final EnhancedListView listView, final de.timroes.android.listview.OnDismissCallback callback,
            final boolean enabled) {
        if (listView == null) {
            return;
        }
        // The callback is set in both branches, so a disabled list keeps it for a later enable.
        listView.setDismissCallback(callback);
        if (enabled) {
            listView.enableSwipeToDismiss();
        } else {
            listView.disableSwipeToDismiss();
        }
    }

    // ---------------------------------------------------------------- strings

    public static String resolveStringResource(final String value, final Context context) {
        return AppUtils.resolveStringResource(value, context);
    }

    public static String getDefaultEmptyString() {
        return "";
    }

    public static String getHttpOrigin(final String url) {
        return AppUtils.getHttpOrigin(url);
    }

    public static String ensureHttpPrefix(final String url) {
        // A null or empty URL gives an empty string, not a bare scheme.
        if (url == null || url.length() == 0) {
            return "";
        }
        final String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://") ? url : "http://" + url;
    }

    private static String stripScheme(final String url) {
        if (url == null) {
            return "";
        }
        // Everything up to and including the first "://" is removed, and a string without it is
        // returned unchanged.
        final int index = url.indexOf("://");
        return index >= 0 ? url.substring(index + 3) : url;
    }

    /**
     * "abc.jpg" gives "abc"; a name whose only dot is its first character is kept.
     */
    public static String stripFileExtension(final String name) {
        // A null name, a name without a dot, or ".hidden" (dot at index 0) is returned unchanged.
        // "a.b.jpg" loses only ".jpg".
        if (name == null || name.lastIndexOf(".") <= 0) {
            return name;
        }
        return name.substring(0, name.lastIndexOf("."));
    }

    /**
     * A picture name pointing at the server thumbnail ("..._thb.jpg") is turned into the name of
     * the full local picture.
     */
    public static String replaceThbWithLocal(final String name) {
        if (name == null) {
            return null;
        }
        // The dotted form is replaced first, so "x_thb.jpg" becomes "x.jpg". The second replace
        // removes any "_thb" left, so "x_thb" becomes "x".
        return name.replace("_thb.", ".").replace("_thb", "");
    }

    public static String toTelUriString(final String phone) {
        if (phone == null) {
            return "tel:";
        }
        // Only digits and the dial characters + * # , ; are kept, so "+1 (22) 33" becomes
        // "tel:+12233".
        return "tel:" + phone.replaceAll("[^0-9+*#,;]", "");
    }

    public static Uri toTelUri(final String phone) {
        return Uri.parse(toTelUriString(phone));
    }

    public static String intToHexChar(final int code) {
        return String.valueOf((char) code);
    }

    /**
     * Stars of the app's icon font ("a"), the first {@code round(rating)} in the "on" colour.
     */
    public static CharSequence buildStarRating(final float rating, final Context context) {
        // The rounded rating is clamped to 0..5. For example, 3.5 turns 4 stars on, -1 gives 0 and
        // 7 gives 5.
        final int on = Math.max(0, Math.min(5, Math.round(rating)));
        final SpannableStringBuilder sb = new SpannableStringBuilder("aaaaa");
        // The "on" span covers [0, on) and the "off" span covers [on, 5). With on equal to 0 the
        // first span is empty and every star is grey or the off colour.
        sb.setSpan(new ForegroundColorSpan(parseColor(FontManager.getStarsOnPrimaryColor(context), Color.YELLOW)), 0, on,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(parseColor(FontManager.getStarsOffPrimaryColor(context), Color.GRAY)), on, 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private static int parseColor(final String color, final int def) {
        try {
            // A colour without a leading "#" gets one added. A null or unparsable value throws,
            // and the fallback colour is returned instead.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- transport

    /**
     * Text for the transport icon: the type's initial, upper case ("F" for a flight).
     */
    public static String getTransportIcon(final String transportType) {
        if (transportType == null || transportType.length() == 0) {
            return "";
        }
        // Only the first character is used, so "flight" gives "F" and "bus" gives "B".
        return transportType.substring(0, 1).toUpperCase(Locale.US);
    }

    public static int getTransportDrawable(final String transportType) {
        return R.drawable.flight_notification;
    }

    public static String getTerminalPrefix(final String transportType, final Context context) {
        // A null type, "flight" or "plane" in any case gets the terminal prefix, and every other
        // type gets the platform prefix.
        if (transportType == null || "flight".equalsIgnoreCase(transportType) || "plane".equalsIgnoreCase(transportType)) {
            return "Terminal ";
        }
        return "Platform ";
    }

    // ---------------------------------------------------------------- share URLs and texts

    /**
     * The shared trip's page (without "http://"), empty while the trip has not been shared.
     */
    public static String buildItineraryUrl(final TripDao dao) {
        // A null DAO gives an empty link.
        if (dao == null) {
            return "";
        }
        final Trip trip = dao.getCurrentTrip();
        // The shared page is read from the current trip's note with its scheme removed. A note
        // without "://" is returned as it is, and a missing trip gives an empty string.
        return trip != null ? stripScheme(trip.note) : "";
    }

    /**
     * The signed-in user's page (without "http://"), empty when nobody is signed in.
     */
    public static String buildUserUrl(final Context context) {
        // The user id comes from the encrypted profile. A missing profile or an empty id means
        // nobody is signed in.
        final EncryptedPrefs profile = AppPreferences.getInstance(context).getProfile(context);
        final String userId = profile != null ? profile.getUserId(context) : null;
        if (userId == null || userId.length() == 0) {
            return "";
        }
        // The id is URI-encoded, so spaces or slashes stay inside one path segment.
        return SHARE_HOST + "/users/" + Uri.encode(userId);
    }

    /**
     * The user's journal page (without "http://").
     */
    public static String buildJournalUrl(final JournalDao dao, final Context context) {
        final String user = buildUserUrl(context);
        if (user.length() == 0) {
            // Without a signed-in user, the journal page uses the DAO's user id, or 0 when no DAO
            // is given.
            return SHARE_HOST + "/journal/" + (dao != null ? dao.getUserId() : 0);
        }
        return user + "/journal";
    }

    /**
     * The "sent with" line that closes shared texts: the guide's title and where to get it.
     */
    public static String buildDownloadText(final TripDao dao) {
        if (dao == null) {
            return "";
        }
        final String title = dao.getGuideTitle(true);
        // The store link is built from the package name, so each guide build links to its own
        // store page.
        final String store = "https://play.google.com/store/apps/details?id=" + dao.context.getPackageName();
        // The guide title is the link text, and the app name resource is used when the DAO has no
        // title.
        return "<a href=\"" + store + "\">" + (title != null ? title : dao.context.getString(R.string.app_name)) + "</a>";
    }

    // ---------------------------------------------------------------- HTML

    /**
     * Guide HTML fragments wrapped in the body of a small page; the callers hand it to
     * Html.fromHtml for a text view, which would show the text of a style block, so it has none.
     */
    public static String prepareStaticHtml(final Context context, final String body) {
        // A null body gives an empty body element.
        return "<html><body>" + (body != null ? body : "") + "</body></html>";
    }

    /**
     * A full page for a guide text: the given style (CSS text, or a footer line when
     * {@code styleIsFooter}) and the text, with local pictures resolved against the graphics folder.
     */
    public static String buildGuideHtml(final Context context, final String body, final String style,
            final Activity activity, final boolean styleIsFooter) {
        // The base element resolves the relative picture names in the guide text against the
        // current guide's graphics folder, so "a.jpg" loads from that folder.
        final String graphics = StoragePaths.getInstance(context).getGraphicsDirOfCurrent(context);
        final StringBuilder sb = new StringBuilder();
        sb.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"/>");
        sb.append("<base href=\"file://").append(graphics).append("/\"/>");
        if (!styleIsFooter && style != null && style.length() > 0) {
            sb.append("<style>").append(style).append("</style>");
        }
        sb.append("</head><body>").append(body != null ? body : "");
        if (styleIsFooter && style != null && style.length() > 0) {
            sb.append("<p class=\"copyright\">").append(style).append("</p>");
        }
        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * This alias only delegates to buildGuideHtml.
     */
    public static String cloneHtml(final Context context, final String body, final String style,
            final Activity activity, final boolean styleIsFooter) {
        return buildGuideHtml(context, body, style, activity, styleIsFooter);
    }

    /**
     * Links to other guides ("market://…" or store pages) in a guide page are turned into
     * download buttons.
     */
    public static String replaceDownloadButtons(final String html, final Context context) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<a ([^>]*href=\"(market://|https?://play\\.google\\.com/)[^\"]*\"[^>]*)>",
                "<a class=\"download_button\" $1>");
    }

    // ---------------------------------------------------------------- numbers and prices

    public static NumberFormat getNumberFormat(final TripDao dao, final String areaName) {
        // The format follows the app's chosen locale and shows at most one decimal, so 2.46 gives
        // "2.5" and 3.0 gives "3" in an English locale.
        final NumberFormat format = NumberFormat.getNumberInstance(AppPreferences.getLocale(dao.context));
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(0);
        return format;
    }

    public static NumberFormat getCurrencyFormat(final TripDao dao, final String currencyName) {
        // Currency.getInstance throws on a null or unknown ISO code. The exception is swallowed,
        // so the locale's default currency is kept.
        final NumberFormat format = NumberFormat.getCurrencyInstance(AppPreferences.getLocale(dao.context));
        try {
            format.setCurrency(Currency.getInstance(currencyName));
        } catch (Exception e) {
            // unknown ISO code: the locale's currency stays
        }
        return format;
    }

    /**
     * A guide price (in the guide's currency) in the user's currency, e.g. "12.50 €"; "" for no
     * price (TripDao.getPrice gives -1 then, and the caller hides a blank price).
     */
    public static String formatConvertedPrice(final double price, final TripDao dao) {
        // Any negative price means there is no price, and it gives an empty string rather than a
        // formatted amount.
        if (price < 0) {
            return "";
        }
        final NamedPlace currency = dao.getCurrency();
        return formatPrice(price, currency);
    }

    public static String formatPriceWithConversion(final double price, final NamedPlace currency, final Context context,
            final TripDao dao) {
        // A null currency falls back on the DAO's currency, so the DAO must be non-null in that
        // case.
        return formatPrice(price, currency != null ? currency : dao.getCurrency());
    }

    private static String formatPrice(final double price, final NamedPlace currency) {
        // A missing currency, or a rate of zero or below, means no conversion, which is a rate of
        // 1.
        final double rate = currency != null && currency.rate > 0 ? currency.rate : 1.0;
        // The amount always has two decimals and a dot, whatever the locale, so a price of 10 at
        // rate 1.25 gives "12.50".
        final String amount = String.format(Locale.US, "%.2f", price * rate);
        if (currency == null) {
            return amount;
        }
        // The symbol follows the amount when usesDecimalPrice holds, otherwise the name does. With
        // symbol "€" and name "EUR" the result is "12.50 €".
        return amount + " " + (usesDecimalPrice(currency) ? currency.symbol : currency.name);
    }

    /**
     * True when the currency has a symbol of its own, shown instead of its code.
     */
    public static boolean usesDecimalPrice(final NamedPlace currency) {
        // A null or empty symbol, or one equal to the name ignoring case, means the name is shown
        // instead.
        return currency != null && currency.symbol != null && currency.symbol.length() > 0
                && !currency.symbol.equalsIgnoreCase(currency.name);
    }

    /**
     * SQL expression growing as a place comes nearer to (latitude, longitude): the cosine of the
     * angle between the two points, from the sines and cosines stored with each attraction.
     */
    public static String buildDistanceFormula(final double latitude, final double longitude) {
        // The expression is the spherical law of cosines without the arccos:
        // sin(lat1)sin(lat2)+cos(lat1)cos(lat2)cos(lon1-lon2), with the last cosine expanded as
        // cos·cos+sin·sin so that the stored per-row values can be used. The value is 1 at the
        // same point, so sorting it in descending order puts the nearest places first.
        final double lat = Math.toRadians(latitude);
        final double lon = Math.toRadians(longitude);
        // The numbers are joined with Double.toString, which always uses a dot, so the SQL does
        // not depend on the locale.
        return "(" + Math.sin(lat) + "*zattraction.ZSINLAT+" + Math.cos(lat) + "*zattraction.ZCOSLAT*(zattraction.ZCOSLON*"
                + Math.cos(lon) + "+zattraction.ZSINLON*" + Math.sin(lon) + "))";
    }

    // ---------------------------------------------------------------- dates

    public static DateMode getDefaultSortMode() {
        return DateMode.RATE;
    }

    /**
     * [start, end] of a stored range; a bound below 1 falls back to the trip's dates.
     */
    public static Date[] getDateRange(final long start, final long end, final Trip trip) {
        long startMillis = start;
        long endMillis = end;
        // A missing start (0 or negative) uses the trip's start, or the current time when there is
        // no trip.
        if (startMillis < 1) {
            startMillis = trip != null ? trip.getStartMillis() : System.currentTimeMillis();
        }
        if (endMillis < 1) {
            // A missing end uses the trip's end, or else the start chosen above. With no trip and
            // both bounds at 0, the range is [now, now].
            endMillis = trip != null ? trip.getEndMillis() : startMillis;
        }
        return new Date[]{new Date(startMillis), new Date(endMillis)};
    }

    public static Date[] getDateRange(final long start, final long end, final TripSettings settings) {
        // The selected place from the settings is passed as the trip, so null settings behave as
        // no trip.
        return getDateRange(start, end, settings != null ? settings.getSelectedPlace() : null);
    }

    public static boolean isClosedAt(final Date date, final TripDao dao, final int poiId) {
        // A point counts as closed when it is not open on that date, as decided by a
        // PointOfInterest built from the id alone and the DAO.
        return !new PointOfInterest(poiId).isOpenOn(date, dao);
    }

    public static long getDataTimestamp(final TripDao dao) {
        return dao.getUpdateTimestamp();
    }

    public static long getReferenceTime(final TripDao dao) {
        // This alias returns the same update timestamp as getDataTimestamp.
        return getDataTimestamp(dao);
    }

    public static String getLastUpdateText(final TripDao dao) {
        final long time = getDataTimestamp(dao);
        // A timestamp of 0 or below shows a dash. Any other value shows a medium-length date in
        // the app's locale.
        final String date = time > 0
                ? DateFormat.getDateInstance(DateFormat.MEDIUM, AppPreferences.getLocale(dao.context)).format(new Date(time))
                : "-";
        return dao.context.getString(R.string.Last_update_tow_points__STRING, date);
    }

    // ---------------------------------------------------------------- guide files

    private static boolean allExist(final String dir, final String[] names) {
        // The loop stops at the first missing name, and an empty list counts as all present.
        for (String name : names) {
            if (!new File(dir, name).exists()) {
                return false;
            }
        }
        return true;
    }

    private static boolean createMarker(final String path) {
        // The parent folders are created first, so createNewFile does not fail on a missing
        // directory. An existing file counts as success, and an IOException gives false.
        final File file = new File(path);
        AppUtils.ensureParentDir(file);
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** The offline map of the guide is unpacked. */
    public static boolean isMapFileReady(final Context context, final String guide) {
        return new File(StoragePaths.getInstance(context).getDatabaseV3Path(guide)).exists();
    }

    public static boolean hasShapesFile(final Context context, final String guide) {
        return new File(StoragePaths.getInstance(context).getDatabaseV2Path(guide)).exists();
    }

    public static boolean hasStreetsIndexFile(final Context context, final String city) {
        // Only the first file of the street set is tested, while hasStreetsFiles checks every file
        // of the set.
        return new File(StoragePaths.getInstance(context).getRouteDir(city), STREET_FILES[0]).exists();
    }

    public static boolean hasMetroIndexFile(final Context context, final String city) {
        return new File(StoragePaths.getInstance(context).getRouteDir(city), METRO_FILES[0]).exists();
    }

    public static boolean hasStreetsFiles(final Context context, final String city) {
        return allExist(StoragePaths.getInstance(context).getRouteDir(city), STREET_FILES);
    }

    public static boolean hasMetroFiles(final Context context, final String city) {
        return allExist(StoragePaths.getInstance(context).getRouteDir(city), METRO_FILES);
    }

    public static boolean hasAllStreetsFiles(final Context context, final TripDao dao) {
        // Every city of the DAO must have its full street set. One missing file in one city gives
        // false, and an empty city list gives true.
        for (String city : dao.getCitySkusOrNull()) {
            if (!hasStreetsFiles(context, city)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAllMetroFiles(final Context context, final TripDao dao) {
        // The metro check follows the same rule, city by city, over the metro files.
        for (String city : dao.getCitySkusOrNull()) {
            if (!hasMetroFiles(context, city)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasGraphics(final Context context, final String guide) {
        // listFiles gives null when the folder is missing or cannot be read, and only a folder
        // with at least one entry counts.
        final File[] files = new File(StoragePaths.getInstance(context).getGraphicsDir(guide)).listFiles();
        return files != null && files.length > 0;
    }

    /**
     * The guide database is usable: it exists and is not empty. An empty file left by a failed
     * copy is deleted.
     */
    public static boolean deleteInvalidGuide(final Context context, final String guide) {
        // The path joins the database folder with the guide's POI database name.
        final File db = new File(StoragePaths.getInstance(context).getDatabaseDir() + "/" + StoragePaths.getPoiDbName(guide, context));
        // A zero-length file is deleted and reported as unusable, so the next check finds no file
        // at all.
        if (db.exists() && db.length() == 0) {
            db.delete();
            return false;
        }
        return db.exists();
    }

    /** The pictures of the guide are complete: their marker file is written. */
    public static void emailGuideData(final Context context, final String guide) {
        // Creates the pictures marker and drops the result of createMarker.
        createMarker(StoragePaths.getInstance(context).getPicMarkerFile(guide));
    }

    /** The wiki of the guide is complete: its marker file is written. */
    public static void emailGuidePackage(final Context context, final String guide) {
        createMarker(StoragePaths.getInstance(context).getWikiMarkerFile(guide));
    }

    /**
     * The pictures are installed. {@code markInstalled} (after a successful unzip) writes the
     * marker first.
     */
    public static boolean isGuideReady(final Context context, final boolean markInstalled, final String guide) {
        final String marker = StoragePaths.getInstance(context).getPicMarkerFile(guide);
        // With markInstalled, the result tells whether the marker could be written or already
        // existed. Without it, the result only tells whether the marker exists.
        return markInstalled ? createMarker(marker) : new File(marker).exists();
    }

    /**
     * The wiki is installed. {@code markInstalled} (after a successful unzip) writes the marker
     * first.
     */
    public static boolean isGuideUpdateReady(final Context context, final boolean markInstalled, final String guide) {
        final String marker = StoragePaths.getInstance(context).getWikiMarkerFile(guide);
        // This works like the pictures check above, but on the wiki marker file.
        return markInstalled ? createMarker(marker) : new File(marker).exists();
    }

    /** The pictures of the guide still have to be installed. */
    public static boolean hasGuideUpdate(final Context context, final String guide) {
        // This is the inverse of the pictures marker check, so it turns false once isGuideReady
        // has written the marker.
        return !new File(StoragePaths.getInstance(context).getPicMarkerFile(guide)).exists();
    }
}
