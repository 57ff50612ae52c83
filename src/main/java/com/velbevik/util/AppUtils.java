/*
 * A set of stateless static helpers. The only shared state is the constants and the reference
 * time, which is read from FontManager on each date call. Text helpers turn missing values into
 * defaults. File helpers pass every byte transfer through one 8 KB copy loop and close the streams
 * they are given. All unzip entry points go through one private extractor that reports progress
 * and stops when the listener stops running. Date helpers convert between milliseconds, Unix
 * seconds and seconds since the reference date, and between the device zone and the stored
 * wall-clock form. The AES pair shares one key derivation.
 */
package com.velbevik.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.skobbler.ngx.SKCoordinate;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the data layer and the screens: dates, files, zip archives, HTTP
 * streams, string defaults and the AES encoding of request bodies.
 */
public final class AppUtils {

    /**
     * Milliseconds in 24 hours. It is a long, so days * DAY_MILLIS in durationToMillis is computed
     * in long arithmetic and cannot overflow an int.
     */
    private static final long DAY_MILLIS = 86400000L;

    /**
     * Paired by position with PLAIN_CHARS: the character at index i here is replaced by the one at
     * index i there, so both strings must keep the same length.
     */
    private static final String AFFIX_CHARS = "àáâãäåçèéêëìíîïñòóôõöùúûüýÿ";
    private static final String PLAIN_CHARS = "aaaaaaceeeeiiiinooooouuuuyy";

    private AppUtils() {
    }

    // ---------------------------------------------------------------- strings

    public static String orDefault(final String value, final String def) {
        // Null, empty text and the literal text "null" all count as missing. Whitespace-only text
        // is returned as it is.
        return value == null || value.length() == 0 || "null".equals(value) ? def : value;
    }

    public static String valueOrDefault(final String value, final String def) {
        return orDefault(value, def);
    }

    public static int orDefaultInt(final String value, final int def) {
        // "null" is not special-cased here, but it fails to parse and so also yields the default.
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42. "4.2" or a value past the
            // int range throws and falls back to def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * "1"/"true" become "1", "0"/"false" become "0"; anything else gives an empty string.
     */
    public static String booleanToBit(final String value) {
        if (value == null) {
            return "";
        }
        final String v = value.trim();
        // The value is compared after trimming, and the words ignore case, so " TRUE " gives "1".
        if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
            return "1";
        }
        if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
            return "0";
        }
        return "";
    }

    public static String getDefaultEmptyString() {
        return "";
    }

    /**
     * Scheme and host of a URL, e.g. "http://www.site.example" for "http://www.site.example/a/b".
     */
    public static String getHttpOrigin(final String url) {
        if (url == null) {
            return "";
        }
        try {
            final URL u = new URL(url);
            return u.getProtocol() + "://" + u.getHost() + (u.getPort() > 0 ? ":" + u.getPort() : "");
        } catch (IOException e) {
            return url;
        }
    }

    /**
     * A value that names a string resource ("Global_View" or "@string/Global_View") is replaced by
     * that resource's text; any other value is returned unchanged.
     */
    public static String resolveStringResource(final String value, final Context context) {
        if (value == null || context == null) {
            return value;
        }
        // Eight is the length of "@string/", so only the resource name remains.
        String name = value.startsWith("@string/") ? value.substring(8) : value;
        // The pattern admits only identifier-like names, so ordinary text with spaces or
        // punctuation is never looked up.
        if (name.length() == 0 || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return value;
        }
        final int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists in the app package.
        return id != 0 ? context.getString(id) : value;
    }

    public static String formatTitle(final String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        // Only the first character changes case, using the device locale: "berlin" becomes
        // "Berlin".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String stripAccents(final String text) {
        if (text == null) {
            return null;
        }
        // NFD splits a letter such as "é" into "e" plus a combining mark, and \p{M} removes all
        // such marks, leaving "e".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * SQL expression giving the lower-cased column with its accented letters replaced by plain
     * ones, to be compared with a search text passed through {@link #stripAccents(String)}.
     */
    public static String wrapWithAffixes(final String column, final TripDao dao) {
        // Builds one nested replace call per character pair. prefix collects the openings and
        // suffix the closings, so the first pair ends up innermost and is applied first.
        final StringBuilder prefix = new StringBuilder();
        final StringBuilder suffix = new StringBuilder();
        for (int i = 0; i < AFFIX_CHARS.length(); i++) {
            prefix.append("replace(");
            suffix.append(",'").append(AFFIX_CHARS.charAt(i)).append("','").append(PLAIN_CHARS.charAt(i)).append("')");
        }
        // For column "name" with just the first pair, this reads replace(lower(name),'à','a'). The
        // column text goes into the SQL exactly as given, and lower() runs before the
        // replacements.
        return prefix + "lower(" + column + ")" + suffix;
    }

    public static String trimChar(final String separator, final String text) {
        // An empty separator is refused because the loops below would never end on it.
        if (text == null || separator == null || separator.length() == 0) {
            return text;
        }
        String result = text;
        // Removes every repetition, not just one: trimChar("/", "//a/b//") gives "a/b".
        while (result.startsWith(separator)) {
            result = result.substring(separator.length());
        }
        while (result.endsWith(separator)) {
            result = result.substring(0, result.length() - separator.length());
        }
        return result;
    }

    public static String trimTrailingSeparator(final String separator, final String text) {
        // Unlike trimChar, this removes at most one trailing occurrence: "a//" with "/" gives
        // "a/".
        if (text != null && separator != null && separator.length() > 0 && text.endsWith(separator)) {
            return text.substring(0, text.length() - separator.length());
        }
        return text;
    }

    /**
     * Comma-separated values into a list; the given list is filled (a new one when null).
     */
    public static ArrayList<String> splitToList(final String text, ArrayList<String> list) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (text != null && text.length() > 0) {
            // Parts are trimmed and blank ones dropped, so "a, ,b," appends [a, b] after whatever
            // the list already holds.
            for (String part : text.split(",")) {
                part = part.trim();
                if (part.length() > 0) {
                    list.add(part);
                }
            }
        }
        return list;
    }

    public static String joinList(final ArrayList<String> list) {
        final StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String item : list) {
                // The comma goes before every item except the first, so ["a","b"] gives "a,b", and
                // an empty or null list gives "".
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * Adds to {@code target} each of {@code wanted} that is one of {@code names}.
     */
    public static void addContained(final ArrayList<String> wanted, final ArrayList<String> target, final String[] names) {
        if (wanted == null || target == null || names == null) {
            return;
        }
        // The match ignores case and keeps the spelling from wanted. A name repeated in wanted is
        // added once per repetition, and target is never cleared first.
        for (String column : wanted) {
            for (String name : names) {
                if (name != null && name.equalsIgnoreCase(column)) {
                    target.add(column);
                    break;
                }
            }
        }
    }

    public static void clearArray(final String[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                array[i] = null;
            }
        }
    }

    public static int[] toIntArray(final List<Integer> list) {
        if (list == null) {
            return new int[0];
        }
        final int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            final Integer value = list.get(i);
            // Null elements become 0, so [1, null, 3] gives {1, 0, 3}.
            result[i] = value != null ? value : 0;
        }
        return result;
    }

    public static void removeAllItems(final ArrayList<PointOfInterest> list, final ArrayList<PointOfInterest> toRemove) {
        if (list != null && toRemove != null) {
            // removeAll uses equals, so every element equal to one in toRemove is removed, repeats
            // included.
            list.removeAll(toRemove);
        }
    }

    /**
     * Removes the placed stops from the candidate pool. The stops themselves stay in use in their
     * day, so nothing of them is released here.
     */
    public static void removeAndDispose(final ArrayList<PointOfInterest> list, final ArrayList<PointOfInterest> toRemove) {
        removeAllItems(list, toRemove);
    }

    /**
     * Drops each coordinate equal to the one before it.
     */
    public static List<SKCoordinate> removeDuplicates(final List<SKCoordinate> nodes) {
        final ArrayList<SKCoordinate> result = new ArrayList<SKCoordinate>();
        if (nodes == null) {
            return result;
        }
        SKCoordinate previous = null;
        for (SKCoordinate node : nodes) {
            if (node == null) {
                continue;
            }
            // Only neighbours are compared, so A, A, B, A gives A, B, A. Null entries are skipped
            // without resetting previous, and both coordinates are compared as exact doubles.
            if (previous == null || previous.getLatitude() != node.getLatitude()
                    || previous.getLongitude() != node.getLongitude()) {
                result.add(node);
            }
            previous = node;
        }
        return result;
    }

    // ---------------------------------------------------------------- ids and names

    public static String newUniqueId() {
        // A random UUID in upper case: 36 characters, four of them hyphens.
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    public static String newLocalId() {
        // The hyphens are removed, leaving "local_" followed by 32 hex digits.
        return "local_" + UUID.randomUUID().toString().replace("-", "");
    }

    public static String defaultLocalId() {
        return "";
    }

    public static String defaultThumbDir() {
        return "";
    }

    public static String newLocalPngName() {
        // Combines the current milliseconds with the first eight characters of a random UUID, so
        // two names made in the same millisecond still differ.
        return "IMG_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".png";
    }

    public static String generatePhotoName() {
        // Uses the same scheme as newLocalPngName, with a .jpg extension.
        return "IMG_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
    }

    // ---------------------------------------------------------------- dates

    private static long reference2001Millis() {
        // Read from FontManager on every call rather than cached here.
        return FontManager.getInstance().getReferenceDate2001Millis();
    }

    /**
     * Moves a time between the device zone and the stored form: {@code toLocal == false} gives
     * the stored value (the local wall-clock time written as if it were UTC), {@code true} turns a
     * stored value back.
     */
    public static long shiftTimeZone(final long time, final boolean toLocal) {
        final TimeZone zone = TimeZone.getDefault();
        if (toLocal) {
            // Example in a zone at UTC+2 without daylight saving: a stored 12:00 becomes 10:00
            // UTC. The offset is looked up at time minus the raw offset, an estimate of the real
            // instant, so the daylight-saving rule for that instant applies.
            return time - zone.getOffset(time - zone.getRawOffset());
        }
        // The offset is taken at the given instant, so at UTC+2 an instant of 10:00 UTC is stored
        // as 12:00.
        return time + zone.getOffset(time);
    }

    public static long shiftTimeZone(final Date date, final boolean toLocal) {
        return shiftTimeZone(date.getTime(), toLocal);
    }

    public static Date currentDate() {
        // The current instant goes through the toLocal branch, so the result is now minus the zone
        // offset.
        return new Date(shiftTimeZone(System.currentTimeMillis(), true));
    }

    /**
     * Seconds since the 2001 reference date of the guide database, for a time in milliseconds.
     */
    public static long elapsedSeconds(final long millis) {
        // Integer division truncates toward zero, so 1,999 ms after the reference gives 1 and
        // 1,999 ms before gives -1.
        return (millis - reference2001Millis()) / 1000L;
    }

    public static long elapsedSeconds(final Date date) {
        return elapsedSeconds(date.getTime());
    }

    /**
     * A stored date as a Date: {@code referenceSeconds} marks a value in seconds since the 2001
     * reference date, otherwise it is in seconds since 1970. Values below 1 mean "no date" (null).
     */
    public static Date toDate(final long value, final boolean referenceSeconds) {
        // Zero also counts as no date, since only values of 1 and above pass.
        if (value < 1) {
            return null;
        }
        return new Date(parseTimestamp(value, referenceSeconds));
    }

    public static long parseTimestamp(final long value, final boolean referenceSeconds) {
        if (value < 0) {
            // A negative value gives -1 instead of a converted time. toDate never reaches this,
            // because it already returns null below 1.
            return -1L;
        }
        // The flag is inverted because toServerMillis asks whether the value is Unix seconds, the
        // opposite of referenceSeconds.
        return toServerMillis(value, !referenceSeconds);
    }

    /**
     * Milliseconds for a time given in seconds: {@code unixSeconds} marks seconds since 1970,
     * otherwise seconds since the 2001 reference date.
     */
    public static long toServerMillis(final long seconds, final boolean unixSeconds) {
        // Example: 60 reference seconds gives the reference time plus 60,000 ms, while 60 Unix
        // seconds gives 60,000.
        return unixSeconds ? seconds * 1000L : seconds * 1000L + reference2001Millis();
    }

    public static Date truncateDateToDay(final Date date) {
        final Calendar c = Calendar.getInstance();
        // A null date means now. The time of day is then cleared in the device's default zone.
        c.setTime(date != null ? date : new Date());
        truncateToDay(c);
        return c.getTime();
    }

    public static void truncateToDay(final Calendar calendar) {
        // HOUR_OF_DAY is used rather than HOUR, so afternoon times also go to midnight. The date
        // fields are left as they are.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static long startOfDayMillis(final long millis) {
        return startOfDayDate(millis).getTime();
    }

    public static Date startOfDayDate(final long millis) {
        return truncateDateToDay(new Date(millis));
    }

    public static Date startOfDayDate(final Date date) {
        return truncateDateToDay(date);
    }

    /**
     * Seconds from {@code from} to {@code to} (both in milliseconds); positive when {@code to} is
     * later.
     */
    public static long secondsBetween(final long from, final long to) {
        // Truncates toward zero: 2,500 ms apart gives 2, and -2,500 gives -2.
        return (to - from) / 1000L;
    }

    /**
     * Days from {@code from} to {@code to} (both in milliseconds), with the fraction.
     */
    public static double daysBetween(final long from, final long to) {
        return daysBetweenExact(from, to);
    }

    public static double daysBetweenExact(final long from, final long to) {
        // No rounding: 129,600,000 ms is 1.5 days. The result is negative when to is earlier.
        return (to - from) / (double) DAY_MILLIS;
    }

    public static long combineDuration(final int days, final int hours, final int minutes) {
        return durationToMillis(days, hours, minutes);
    }

    public static long durationToMillis(final int days, final int hours, final int minutes) {
        // 1 day, 2 hours and 30 minutes gives 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000 ms.
        // Hours and minutes are also multiplied by long constants.
        return days * DAY_MILLIS + hours * 3600000L + minutes * 60000L;
    }

    /**
     * A duration in milliseconds as "2 hrs 5 mins", using the platform's localised units.
     */
    public static String formatDuration(final Context context, final long millis) {
        // Zero and negative durations give an empty string.
        if (millis <= 0) {
            return "";
        }
        // Works in whole minutes only, so seconds are dropped. 7,500,000 ms is 125 minutes: 0
        // days, 2 hours and 5 minutes, giving "2 hrs 5 mins".
        final long totalMinutes = millis / 60000L;
        final long days = totalMinutes / 1440L;
        final long hours = (totalMinutes % 1440L) / 60L;
        final long minutes = totalMinutes % 60L;
        final StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(days > 1 ? " days" : " day");
        }
        if (hours > 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(hours).append(hours > 1 ? " hrs" : " hr");
        }
        // The minutes part is also written when nothing else was, so a positive duration under one
        // minute gives "0 min".
        if (minutes > 0 || sb.length() == 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(minutes).append(minutes > 1 ? " mins" : " min");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- toasts

    public static void showShortToast(final FragmentActivity activity, final int resId) {
        // Skipped for a null or finishing activity, so no toast appears for a screen that is
        // closing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- files

    /**
     * Reads a whole stream as text and closes it. {@code keepLineBreaks} keeps the line ends;
     * otherwise the lines are joined. A null stream or a read error gives null.
     */
    public static String readStream(final InputStream stream, final String charset, final boolean keepLineBreaks) {
        if (stream == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            // A charset name Java does not support throws UnsupportedEncodingException, which is
            // an IOException, so the method then returns null.
            reader = new BufferedReader(new InputStreamReader(stream, normalizeCharset(charset)));
            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line end. When keepLineBreaks is set, every line, the last
                // included, gets "\n"; otherwise "a\nb" becomes "ab".
                sb.append(line);
                if (keepLineBreaks) {
                    sb.append('\n');
                }
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // Closing the reader also closes the wrapped stream. The raw stream is closed directly
            // only when the reader was never built.
            closeQuietly(reader != null ? reader : stream);
        }
    }

    private static String normalizeCharset(final String charset) {
        if (charset == null || charset.length() == 0) {
            // A missing charset defaults to UTF-8, and the underscore spelling ISO_8859_1 is
            // mapped to ISO-8859-1.
            return "UTF-8";
        }
        return "ISO_8859_1".equalsIgnoreCase(charset) ? "ISO-8859-1" : charset;
    }

    public static byte[] readAllBytes(final InputStream stream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The stream is closed even when copying fails, and the IOException still reaches the
            // caller.
            copy(stream, out);
        } finally {
            closeQuietly(stream);
        }
        return out.toByteArray();
    }

    /**
     * Opens a GET stream on a URL; null when the server does not answer 200.
     */
    public static InputStream openHttpStream(final String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Redirects are followed, so a 200 at the end of a redirect chain is accepted.
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            // The connection is left open. Closing the returned stream is the caller's job.
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The address a redirecting URL points to; the URL itself when it does not redirect or the
     * server cannot be reached.
     */
    public static String resolveRedirect(final String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the 3xx response itself and its Location header are
            // seen.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            final int code = connection.getResponseCode();
            final String location = connection.getHeaderField("Location");
            // Location is returned as sent, so a relative value stays relative.
            if (code >= 300 && code < 400 && location != null) {
                return location;
            }
        } catch (IOException e) {
        } catch (RuntimeException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Network errors are ignored and fall through to here, as does any code that is not a
        // redirect.
        return url;
    }

    /**
     * Copies a stream into a file (parent folders are made) and closes the stream. False when
     * the stream is null or the copy fails; a failed copy leaves no partial file.
     */
    public static boolean writeStream(final InputStream stream, final String path) {
        if (stream == null || path == null) {
            return false;
        }
        final File file = new File(path);
        ensureParentDir(file);
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced.
            out = new FileOutputStream(file);
            copy(stream, out);
            out.flush();
            return true;
        } catch (IOException e) {
            // The stream is closed before the delete and set to null, so the finally block does
            // not close it a second time.
            closeQuietly(out);
            out = null;
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
            // The input stream is closed on every path, success or failure.
            closeQuietly(stream);
        }
    }

    public static void downloadFile(final String url, final String path) {
        // A failed request gives a null stream, which writeStream rejects before creating the
        // file. The boolean result is discarded.
        writeStream(openHttpStream(url), path);
    }

    public static void writeBytes(final byte[] data, final String path) {
        if (data == null || path == null) {
            return;
        }
        final File file = new File(path);
        ensureParentDir(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            // Uses the same close, null and delete order as writeStream, so a failed write removes
            // the partial file.
            closeQuietly(out);
            out = null;
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes a text file (UTF-8), replacing its content.
     */
    public static void writeTextFile(final String path, final String text) {
        if (path == null) {
            return;
        }
        try {
            // Null text writes an empty file. UTF-8 is always supported, so the catch below only
            // satisfies the checked exception.
            writeBytes((text != null ? text : "").getBytes("UTF-8"), path);
        } catch (IOException e) {
        }
    }

    /**
     * Writes a text file through a temporary file, so an interrupted write leaves the former
     * content in place.
     */
    public static void writeFileSafe(final String path, final String text) {
        if (path == null) {
            return;
        }
        final File target = new File(path);
        final File temp = new File(path + ".tmp");
        // The full text goes to path + ".tmp" first, and the target is replaced only when that
        // temp file exists.
        writeTextFile(temp.getAbsolutePath(), text);
        if (temp.exists()) {
            if (target.exists()) {
                // The target is deleted first because File.renameTo is not guaranteed to replace
                // an existing file.
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        }
    }

    public static void copyFile(final File source, final String path) {
        if (source == null || !source.exists()) {
            return;
        }
        try {
            // If the source disappears after the exists check, FileInputStream throws, and that
            // failure is ignored.
            writeStream(new FileInputStream(source), path);
        } catch (IOException e) {
        }
    }

    /**
     * Creates the file (and its folders) when missing and returns it.
     */
    public static File createFileIfMissing(final String path) {
        final File file = new File(path);
        ensureParentDir(file);
        if (!file.exists()) {
            try {
                // Creation errors are ignored, so the returned File may still not exist.
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }

    /**
     * Makes the folders above a file; a folder passed itself is made too when it has no
     * extension-like name (a path ending with "/").
     */
    public static void ensureParentDir(final File file) {
        if (file == null) {
            return;
        }
        // Only the parent chain is made. The file's own path is never created as a folder.
        final File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static void deleteRecursive(final File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty folder. listFiles gives
            // null on I/O errors, and the folder is then left in place.
            final File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    public static long directorySize(final File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            // Sums file lengths recursively. Folders themselves add nothing, and a missing file
            // gives 0.
            return file.length();
        }
        long size = 0L;
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += directorySize(child);
            }
        }
        return size;
    }

    /**
     * Renames every file of a folder ending with {@code fromExt} to end with {@code toExt}.
     */
    public static void renameFilesIn(final String dir, final String fromExt, final String toExt) {
        final File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            final String name = f.getName();
            // Only the name is lower-cased for the test, so fromExt must be given in lower case.
            // "a.MAP" with ".map" and ".bin" becomes "a.bin".
            if (f.isFile() && name.toLowerCase(Locale.US).endsWith(fromExt)) {
                f.renameTo(new File(f.getParentFile(), name.substring(0, name.length() - fromExt.length()) + toExt));
            }
        }
    }

    /**
     * Joins the parts, in order, into one file. Stops (false) when the task stops running or a
     * part is missing; the parts are deleted once joined.
     */
    public static boolean mergeFiles(final String[] parts, final String path, final ProgressListener task) {
        if (parts == null || parts.length == 0) {
            return false;
        }
        final File target = new File(path);
        ensureParentDir(target);
        OutputStream out = null;
        boolean ok = true;
        try {
            out = new FileOutputStream(target);
            if (task != null) {
                // Announces the number of parts before copying. For 3 parts the listener then gets
                // onProgress(1, 3), (2, 3) and (3, 3).
                task.onMessage(parts.length);
            }
            for (int i = 0; i < parts.length; i++) {
                // Checked before each part, so a stop request takes effect between parts, never in
                // the middle of one.
                if (task != null && !task.isRunning()) {
                    ok = false;
                    break;
                }
                final File part = new File(parts[i]);
                if (!part.exists()) {
                    ok = false;
                    break;
                }
                final InputStream in = new FileInputStream(part);
                try {
                    copy(in, out);
                } finally {
                    closeQuietly(in);
                }
                if (task != null) {
                    task.onProgress(i + 1, parts.length);
                }
            }
        } catch (IOException e) {
            ok = false;
        } finally {
            closeQuietly(out);
        }
        // The parts are deleted only after a complete join. On any failure they are kept and the
        // partial target is removed.
        if (ok) {
            for (String part : parts) {
                new File(part).delete();
            }
        } else {
            target.delete();
        }
        return ok;
    }

    /**
     * Unzips an archive into a folder. {@code deleteZip} removes the archive once it is fully
     * extracted. Reports the entries to the listener and stops when it stops running.
     */
    public static boolean unzipFile(final String zipPath, final String destination, final boolean deleteZip, final ProgressListener listener) {
        final File zip = new File(zipPath);
        if (!zip.exists()) {
            return false;
        }
        final boolean ok = unzip(zip, new File(destination), listener);
        // The archive is kept when extraction failed or was stopped, so it can be extracted again.
        if (ok && deleteZip) {
            zip.delete();
        }
        return ok;
    }

    /**
     * Unzips an archive into a folder, then unzips every archive found inside it in place.
     */
    public static void unzipRecursive(final String zipPath, final String destination, final ProgressListener task) {
        if (unzipFile(zipPath, destination, true, task)) {
            // Nested archives are extracted only when the outer extraction succeeded.
            unzipNested(new File(destination), task);
        }
    }

    private static void unzipNested(final File dir, final ProgressListener task) {
        final File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                unzipNested(f, task);
            } else if (f.getName().toLowerCase(Locale.US).endsWith(".zip")) {
                // Each inner archive is extracted into its own folder and deleted. That folder is
                // then scanned again, so archives it contained are extracted in turn. Deleting
                // each one keeps a rescan from extracting it twice.
                if (unzipFile(f.getAbsolutePath(), f.getParent(), true, task)) {
                    unzipNested(f.getParentFile(), task);
                }
            }
        }
    }

    /**
     * Unzips an archive into the folder that holds it and deletes the archive.
     */
    public static boolean unzipToParent(final String zipPath, final ProgressListener task) {
        final File zip = new File(zipPath);
        return zip.getParentFile() != null && unzipFile(zipPath, zip.getParent(), true, task);
    }

    private static boolean unzip(final File zip, final File destination, final ProgressListener listener) {
        if (!destination.exists()) {
            destination.mkdirs();
        }
        int total = 0;
        // This first pass with ZipFile only counts the entries, directories included, for the
        // progress total. An unreadable archive fails here, before anything is written.
        try {
            final java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip);
            total = zipFile.size();
            zipFile.close();
        } catch (IOException e) {
            return false;
        }
        if (listener != null) {
            listener.onMessage(total);
        }
        ZipInputStream in = null;
        try {
            // The trailing separator keeps a sibling folder such as "out2" from matching the
            // prefix of "out".
            final String root = destination.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            ZipEntry entry;
            int count = 0;
            while ((entry = in.getNextEntry()) != null) {
                if (listener != null && !listener.isRunning()) {
                    // A stop ends extraction with false and leaves the files extracted so far in
                    // place.
                    return false;
                }
                final File out = new File(destination, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    // entries may not leave the destination folder
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    ensureParentDir(out);
                    final OutputStream os = new FileOutputStream(out);
                    try {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // copy writes just this entry and the archive stream stays open for the
                        // next one.
                        copy(in, os);
                    } finally {
                        closeQuietly(os);
                    }
                }
                // Counted after extraction and only for entries inside the folder, so a skipped
                // entry leaves the final count below total.
                count++;
                if (listener != null) {
                    listener.onProgress(count, total);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        // Copies in 8 KB chunks until end of stream. Neither stream is closed here.
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(final java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors on close are discarded, so a close failure never replaces the outcome the
                // caller already has.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    // ---------------------------------------------------------------- encodings

    /**
     * AES-256 (CBC, zero IV, PKCS#5 padding) of {@code data}; the key text is taken as UTF-8 bytes,
     * cut or padded with zeros to 32 bytes.
     */
    public static byte[] encryptAes(final byte[] data, final String key) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The cipher is created and initialised on every call, so no Cipher instance is shared
        // between calls or threads.
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    /**
     * Inverse of {@link #encryptAes(byte[], String)} for Base64 text; the result is read as UTF-8.
     */
    public static String decryptAes(final String key, final String base64) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(new byte[16]));
        // Surrounding whitespace, such as a trailing newline, is trimmed before decoding.
        return new String(cipher.doFinal(Base64.decode(base64.trim())), "UTF-8");
    }

    private static SecretKeySpec aesKey(final String key) throws InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("no key");
        }
        // The key array starts as zeros, so the key "abc" fills the first 3 bytes and leaves 29
        // zeros. Text longer than 32 bytes is cut off, and a character outside ASCII counts as
        // several bytes.
        final byte[] keyBytes = new byte[32];
        try {
            final byte[] raw = key.getBytes("UTF-8");
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
        } catch (IOException e) {
            // UnsupportedEncodingException is rethrown as InvalidKeyException, so callers see only
            // a key-related exception type.
            throw new InvalidKeyException(e.getMessage());
        }
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Decoding of the hidden resource values (key, encrypted text, salt). Not available in this
     * build: it always throws, so each caller takes its own failure path.
     */
    public static String decryptDesCbc(final String key, final String encrypted, final String salt)
            throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        throw new InvalidKeyException("hidden values are not decoded in this build");
    }

    /**
     * As {@link #decryptDesCbc(String, String, String)} without exceptions: gives null, the
     * callers' "no key" value.
     */
    public static String decryptDesCbcQuiet(final String key, final String encrypted, final String salt) {
        try {
            // Catches Exception, so runtime failures also become null, not only the declared
            // checked ones.
            return decryptDesCbc(key, encrypted, salt);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decoding of a value stored with a hidden key. Not available in this build: it always throws.
     */
    public static String decryptDesEcb(final String key, final String encrypted) throws InvalidKeyException {
        throw new InvalidKeyException("hidden values are not decoded in this build");
    }
}
