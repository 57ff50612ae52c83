/*
 * A set of static helpers used across the app: pixel conversion, blank-string tests, bitmap
 * scaling and reloading, content-URI path lookup, device feature and network checks, storage space
 * queries, HTTP text download and Bundle/JSON conversion. Many helpers catch their own failures
 * and answer with a fallback such as null, false, 0, an empty string or the input unchanged, so
 * callers must check those values rather than expect exceptions. Several methods share lower
 * helpers: getPathFromUri funnels into queryDataColumn, the two fetch methods into downloadText,
 * and many boolean switches into isNetworkAvailable, hasLocationProvider or hasCamera. The
 * density-based conversions read the cached AppPreferences instance.
 */
package com.velbevik.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quito.guide.R;
import com.velbevik.data.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtils {

    public static long[] retryDelays = new long[]{0, 200, 200, 200, 200};

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel for non-negative input: with density 1.5, 7 dp gives 10.5 + 0.5 = 11 px, while 10 dp
     * gives 15.5, truncated to 15.
     */
    public static int toPixels(int dipValue, final DisplayMetrics metrics) {
        return (int) (dipValue * metrics.density + 0.5f);
    }

    public static int dpToPx(final int dipValue, final DisplayMetrics metrics) {
        return toPixels(dipValue, metrics);
    }

    /**
     * Uses the density cached in the AppPreferences singleton; when getInstance(null) returns no
     * instance the value is only truncated, so 2.7 becomes 2 with no density applied.
     */
    public static int dpToPx(final float dipValue) {
        return AppPreferences.getInstance(null) == null ? (int) dipValue : (int) (dipValue * AppPreferences.getInstance(null).density + 0.5f);
    }

    /* Converts the given dp value to pixels using the cached density; returns it unchanged if no density is known: */
    public static int dpToPxInt(final int dipValue) {
        return AppPreferences.getInstance(null) != null ? (int) (dipValue * AppPreferences.getInstance(null).density + 0.5f) : dipValue;
    }

    /**
     * Blank input, including the literal text null, and any string that Color.parseColor rejects
     * both yield Color.TRANSPARENT, so no exception reaches the caller: "#ff0000" gives opaque
     * red, "zzz" gives transparent.
     */
    public static int parseColor(final String color) {
        int parsedColor;
        try {
            parsedColor = StringUtils.isBlank(color) ? Color.TRANSPARENT : Color.parseColor(color);
        } catch (final Exception e) {
            parsedColor = Color.TRANSPARENT;
        }
        return parsedColor;
    }

    public static boolean isBlank(final String inString) {
        // Trims before testing, so whitespace-only text is blank, and the four letters null in any
        // letter case also count as blank.
        return inString == null || TextUtils.isEmpty(inString.trim()) || inString.equalsIgnoreCase("null");
    }

    public static void hideKeyboard(final Activity activity) {
        try {
            final InputMethodManager inputMethodmanager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the focused view, so nothing is hidden when no view
            // holds focus; any exception in this block is swallowed.
            final View v = activity.getCurrentFocus();
            if (v != null) {
                inputMethodmanager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (final Exception ignored) {
        }
    }

    public static boolean isBlankText(final CharSequence text) {
        // Null is blank; otherwise the same rules as isBlank apply to the text's string form.
        return text == null || StringUtils.isBlank(text.toString());
    }

    public static Bitmap scaleBitmap(final Bitmap source) {
        // Fits the image inside a 427 by 427 box and recycles the source whenever a new bitmap is
        // made, so callers must use only the returned bitmap afterwards.
        return StringUtils.resizeBitmap(source, 427, 427, true);
    }

    /**
     * Returns the same bitmap, not recycled, when either bound is not positive or the image
     * already fits; otherwise it returns a new scaled copy.
     */
    public static Bitmap resizeBitmap(final Bitmap bitmap, final int maxWidth, final int maxHeight, final boolean recycleSrc) {
        if (maxWidth > 0 && maxHeight > 0) {
            final int sourceWidth = bitmap.getWidth();
            final int sourceHeight = bitmap.getHeight();
            if (sourceWidth > maxWidth || sourceHeight > maxHeight) {
                // The divisor grows in steps of 0.1 until both sides fit: for 1000 by 500 inside
                // 427 by 427, 2.3 still gives 434.8 wide, while about 2.4 gives 416.7 by 208.3, so
                // the loop stops near 2.4.
                float scale = 1.0f;
                while (true) {
                    if (sourceWidth / scale <= maxWidth && sourceHeight / scale <= maxHeight) {
                        break;
                    }
                    scale = (float) (scale + 0.1);
                }
                // Create matrix for the manipulation
                final Matrix matrix = new Matrix();
                // Resize the bitmap
                matrix.postScale((sourceWidth / scale) / sourceWidth, (sourceHeight / scale) / sourceHeight);
                // Recreate the new bitmap
                final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);

                // release the source bitmap memory immediately
                // this will ensure that also native part of the bitmap (=dominating part) is gone
                if (recycleSrc) {
                    // Recycling happens only after createBitmap has copied the pixels, and only on
                    // the resize path, so the early return never recycles the source.
                    bitmap.recycle();
                }
                return resizedBitmap;
            }
        }
        return bitmap;
    }

    /**
     * DateFormat.format treats the Long as epoch milliseconds; no formatter is passed, so one is
     * built from the pattern on each call.
     */
    public static String formatDate(final String pattern, final Long date, Context context) {
        return StringUtils.formatDate(pattern, (Object) date, null, context);
    }

    /**
     * A formatter passed in is used as is and the pattern is then ignored; only when none is given
     * is one built from the pattern and the app locale. With no formatter and a null pattern the
     * result is an empty string.
     */
    public static String formatDate(final String pattern, final Object date, SimpleDateFormat dateFormat, final Context context) {
        if (dateFormat == null && pattern != null && context != null) {
            dateFormat = new SimpleDateFormat(pattern, AppPreferences.getLocale(context));
        }
        if (dateFormat == null && pattern == null) {
            return "";
        } else {
            return dateFormat.format(date);
        }
    }

    /**
     * Only a task in RUNNING state is cancelled, with interruption; a task still pending is left
     * as it is.
     */
    public static boolean cancelTask(final AsyncTask asyncTask) {
        if (asyncTask != null) {
            if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
            final AsyncTask.Status asyncStatus = asyncTask.getStatus();
            if (asyncStatus == AsyncTask.Status.FINISHED) {
                return true;
            }
        }
        return true; // at this point always true
    }

    /* Return true if both compass and location features are supported, false otherwise */
    public static boolean hasCompassAndLocation(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static boolean hasGpsSensor(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean hasCompassSensor(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    /* Return true if multi touch is supported, false otherwise */
    public static boolean hasMultitouch(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /* Return true if the device has a hardware keyboard. */
    public static boolean hasKeyboard(final Resources resources) {
        return resources.getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Turns a content or file URI into a file-system path and returns null when no path is found
     * or any step throws. On API 19 and later, document URIs are matched by provider authority
     * first; the plain content and file schemes are tried only after that.
     */
    public static String getPathFromUri(final Uri urI, final Activity context) {
        String path = null;
        try {
            final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            if (needToCheckUri && DocumentsContract.isDocumentUri(context, urI)) {
                if ("com.android.externalstorage.documents".equals(urI.getAuthority())) {
                    final String docId = DocumentsContract.getDocumentId(urI);
                    // Document ids here have the form volume:relative path, and only the primary
                    // volume is mapped: "primary:DCIM/a.jpg" becomes the external storage root
                    // plus /DCIM/a.jpg, while any other volume leaves the path null.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }

                } else if ("com.android.providers.downloads.documents".equals(urI.getAuthority())) {

                    // The document id is parsed as a number and appended to the public downloads
                    // URI; a non-numeric id throws, and the outer catch turns that into a null
                    // result.
                    final String idStr = DocumentsContract.getDocumentId(urI);
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(idStr));

                    path = queryDataColumn(context, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(urI.getAuthority())) {
                    final String docId = DocumentsContract.getDocumentId(urI);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    // The id prefix picks the media collection and the part after the colon
                    // becomes the _id filter, so "image:42" queries the images collection for the
                    // row with _id 42.
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    final String[] selectionArgs = new String[]{split[1]};

                    path = queryDataColumn(context, contentUri, "_id=?", selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(urI.getScheme())) {
                // Any other content URI is queried directly for its _data column.
                path = queryDataColumn(context, urI, null, null);
            } else if ("file".equalsIgnoreCase(urI.getScheme())) {
                path = urI.getPath();
            }
        } catch (final Exception ignored) {
        }
        return path;
    }

    /**
     * Reads the _data column of the first matching row and returns null when the resolver gives no
     * cursor or no rows; a missing column throws to the caller. The finally block closes the
     * cursor on every path, the early return included.
     */
    private static String queryDataColumn(final Context context, final Uri contentUri, final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            final int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads thumbnail image from given Uri and returns it as Bitmap.
     */
    public static Bitmap loadBitmapFromUri(final Uri imgUri, final Context context) {
        Bitmap thumbnail = null;
        try {
            final InputStream is = context.getContentResolver().openInputStream(imgUri);
            if (is != null) {
                // The whole stream is read into memory so it can be decoded twice: once for the
                // bounds only and once for the pixels.
                final byte[] bts = AppUtils.readAllBytes(is);

                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(new ByteArrayInputStream(bts), null, opts);

                int scale = 1;
                if (opts.outHeight > 70 || opts.outWidth > 70) {
                    final int size = Math.max(opts.outHeight, opts.outWidth);
                    // Picks a power-of-two sample size that brings the larger side to 70 px or
                    // less: for 1000 px, log(70/1000)/log(0.5) is about 3.84, ceil gives 4 and the
                    // scale is 16, so the thumbnail is about 62 px wide; for 71 px the scale is 2.
                    scale = (int) Math.pow(2, Math.ceil(Math.log(70 / (double) size) / Math.log(0.5d)));
                }

                final BitmapFactory.Options opts2 = new BitmapFactory.Options();
                opts2.inSampleSize = scale;

                thumbnail = BitmapFactory.decodeStream(new ByteArrayInputStream(bts), null, opts2);
                is.close();
            }
        } catch (final FileNotFoundException e) {
        } catch (final IOException e) {
        }
        // Null when the URI cannot be opened, reading fails or the data does not decode as an
        // image.
        return thumbnail;
    }

    /**
     * Builds a device identifier from a chain of fallbacks: the telephony device id, then the
     * secure ANDROID_ID setting, then the Wi-Fi MAC address when the id is still null or equals
     * the fixed value tested below, and finally the text none.
     */
    public static String getUdid(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (deviceId == null || "9774d56d682e549c".equalsIgnoreCase(deviceId)) {
            final WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                deviceId = wifiMan.getConnectionInfo().getMacAddress();
            }
        }
        if (deviceId == null) {
            deviceId = "none";
        }
        return deviceId;
    }

    /**
     * Checks only the Wi-Fi network; the result is false when no Wi-Fi info exists, even if mobile
     * data is connected.
     */
    public static boolean isWifiConnected(final Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null ? mWifi.isConnected() : false;
    }

    public static String getWifiLinkSpeed(final Context context) {
        // The default has no trailing space but a speed that was read has one, so "0 Mbps" and "54
        // Mbps " differ; any failure keeps the default.
        String speed = "0 Mbps";
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                speed = wifiInfo.getLinkSpeed() + " Mbps ";
            }
        } catch (final Exception ignored) {
        }
        return speed;
    }

    /**
     * A null context counts as offline; otherwise an active network must exist and be connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    public static boolean isApiAtLeast19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /* Return true if the device has an enabled location provider, a camera and a gyroscope: */
    public static boolean isSensorEnabled(final Context context) {
        return StringUtils.hasLocationProvider(context) && StringUtils.hasCamera(context) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    /* Return true if any enabled location provider other than the passive one exists: */
    public static boolean hasLocationProvider(final Context context) {
        boolean hasProvider = false;
        // Any exception, for example from a missing location service, leaves the answer false.
        try {
            final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            final List<String> providers = locationManager.getProviders(true);
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            hasProvider = providers.size() > 0;
        } catch (final Exception ignored) {
        }
        return hasProvider;
    }

    /**
     * The declared camera feature is checked first; only when it is absent does the code try to
     * open the default camera, which it then releases.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || StringUtils.canOpenCamera();
    }

    /**
     * Any exception, such as an absent camera or one held by another app, reports false; a camera
     * that opens is released at once.
     */
    private static boolean canOpenCamera() {
        boolean canOpenCamera = false;
        try {
            final Camera camera = Camera.open();
            canOpenCamera = camera != null;
            camera.release();
        } catch (final Exception e) {
            canOpenCamera = false;
        }
        return canOpenCamera;
    }

    /**
     * Saves given InputStream to given path.
     *
     * @return true if successful, false otherwise
     */
    public static boolean copyStream(final InputStream inputStream, final String path) {
        // A null stream returns false before any file or directory is created.
        if (inputStream == null) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                }
            }
            return false;
        }
        boolean result = false;
        FileOutputStream fos = null;
        try {
            //if parent dir doesn't exist create it
            AppUtils.ensureParentDir(new File(path));

            // Overwrites any existing file at the path.
            fos = new FileOutputStream(path);
            final byte[] buffer = new byte[1024];
            int len;
            // Copies 1 KiB at a time until read returns -1 or 0.
            while ((len = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            // Set to true only after the write, flush and close have all completed.
            result = true;
        } catch (final Exception ignored) {
        } finally {
            // The input stream is closed here whether or not the copy worked, so calling this
            // method hands ownership of the stream over.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ex) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException exe) {
                }
            }
        }
        return result;
    }

    /**
     * Opens given asset and returns length of its inputStream
     *
     * @return length of the file or 0
     */
    public static int getAssetSize(final Context context, final String path) {
        // Returns what available() reports right after the asset is opened, or 0 when the asset is
        // missing or cannot be opened.
        int result = 0;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            result = is.available();
        } catch (final Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException ex) {
                }
            }
        }
        return result;
    }

    public static String formatDuration(final int duration, final Context context) {
        // Zero and anything above 90 minutes give an empty string; negative values fall through to
        // the minutes branch.
        if ((duration == 0) || (duration > 90)) {
            return "";
        }

        // Format time: if duration == 30 - it is 30 mins; if duration == 85 - it is 1h 25min:
        String durStr;
        if (duration < 60) {
            durStr = context.getString(R.string.___0f_min, (float) duration);
        } else if (duration % 60 > 0) {
            durStr = context.getString(R.string.__decimalValue__h_decimalValue__min, duration / 60, duration % 60);
        } else {
            // Within the accepted range only 60 reaches this branch, giving "1" followed by the
            // hour string.
            durStr = duration / 60 + context.getString(R.string.h);
        }
        return durStr;
    }

    /**
     * Check if cache expired (not fresh) by comparing it with the free external storage.
     */
    public static boolean isCacheExpired(final long lastModified) {
        // A value below 1 always counts as expired, without the storage being read.
        return lastModified < 1 || (StringUtils.getExternalFreeMb() - lastModified) > 1; // storage delta MB to trigger cache as expired
    }

    /* Return free space (external storage) in MB: */
    public static long getExternalFreeMb() {
        // Free bytes are block size times free blocks, divided by 1,048,576: 4096-byte blocks with
        // 262,144 free give 1024 MB. API 18 and later use the long getters; older versions cast to
        // long before multiplying, so the product is computed in long.
        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = stat.getBlockSizeLong() * stat.getFreeBlocksLong();
        } else {
            result = (long) stat.getBlockSize() * stat.getFreeBlocks();
        }
        return result / (1024 * 1024);
    }

    /**
     * Return true if Google Maps is installed on current device.
     */
    public static boolean isGoogleMapsInstalled(final Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static File getStorageRoot(final Context context) {
        File file = null;
        // On API 19 and later the app-specific external files directory is used when it is
        // available; otherwise the same kind of path, root/Android/data/<package>/files, is built
        // by hand under the external storage root and is not created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = context.getExternalFilesDir(null);
            if (file != null) {
                return file;
            }
        }
        final String packageName = context.getPackageName();
        file = Environment.getExternalStorageDirectory();
        return new File(file.getAbsolutePath() + "/Android/data/" + packageName + "/files");
    }

    /* Check if cached data is expired: */
    public static boolean isDataCacheExpired(final long lastModified) {
        // Same rule as isCacheExpired, but measured on the internal data partition.
        return lastModified < 1 || (StringUtils.getDataFreeMb() - lastModified) > 1;
    }

    /* Return free space (phone storage) in MB: */
    public static long getDataFreeMb() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long before multiplying keeps large partitions in range: 4096-byte blocks
        // times 1,000,000 free blocks is more than an int can hold.
        final long bytesAvailable = (long) stat.getBlockSize() * stat.getFreeBlocks();
        return bytesAvailable / (1024 * 1024);
    }

    public static int getOrientation(final Context context) {
        int screenOrientation = Configuration.ORIENTATION_PORTRAIT; //default

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final Display display = windowManager.getDefaultDisplay();
            // At any rotation the orientation comes from the display size; equal width and height
            // count as square.
            if (display.getWidth() == display.getHeight()) {
                screenOrientation = Configuration.ORIENTATION_SQUARE;
            } else if (display.getWidth() < display.getHeight()) {
                screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return screenOrientation;
    }

    /**
     * Start external app, return true if external app successfully launched.
     *
     * @param packageName app's package_name
     * @param activity    calling activity
     * @param finish      whether to finish calling activity or not
     */
    public static boolean launchApp(final String packageName, final Activity activity, final boolean finish) {
        // getLaunchIntentForPackage gives null for a package with no launcher entry; the resulting
        // exception, like any failure to start, is caught and gives false. The calling activity is
        // finished only after the start succeeded.
        try {
            Intent i = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            activity.startActivity(i);
            if (finish) {
                activity.finish();
            }
            return true;
        } catch (final Exception ignored) {
        }
        return false;
    }

    /**
     * Returns true if required package (package_name) is installed.
     *
     * @param packagename   app's package_name
     * @param acitivityCont activity from which it's checking
     */
    public static boolean isPackageInstalled(final String packagename, final Context acitivityCont) {
        // Installed means the package manager can return the package's info; NameNotFoundException
        // means it is not installed.
        final PackageManager pm = acitivityCont.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (final PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    public static Bitmap getDrawableBitmap(final Resources resources, final int resId) {
        Bitmap bitmap = null;
        try {
            // Non-positive ids give null without a lookup, and running out of memory also gives
            // null. The drawable must be a BitmapDrawable, because the cast has no guard.
            bitmap = resId <= 0 ? null : ((BitmapDrawable) resources.getDrawable(resId)).getBitmap();
        } catch (final OutOfMemoryError ignored) {
        }
        return bitmap;
    }

    /* Return true if it's Tablet app: */
    public static boolean isTablet(final Resources resources) {
        // The checks run in order: a density of hdpi or more counts as tablet whatever the size;
        // ldpi with a small screen does not; otherwise a large layout or a width above 480 px
        // does. For example, mdpi at 600 px wide is a tablet, while mdpi with a normal layout at
        // 320 px is not; any exception gives false.
        try {
            final int density = resources.getDisplayMetrics().densityDpi;
            if (density >= DisplayMetrics.DENSITY_HIGH) {
                return true;
            } else if (density == DisplayMetrics.DENSITY_LOW
                    && (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                return false;
            } else if ((resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                    || resources.getDisplayMetrics().widthPixels > 480) {
                return true;
            }
        } catch (final Exception ignore) {
        }
        return false;
    }

    /**
     * Returns current app version code, or -1 if it can't be read.
     */
    public static int getVersionCode(final Context context) {
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final Exception e) {
        }
        return code;
    }

    /**
     * Sets the given listener on the group, its nested groups and all their child views.
     */
    public static void attachClickListener(final ViewGroup parent, final View.OnClickListener v) {
        // Recurses into every nested group, so each group gets the listener from the last line of
        // its own call, while leaf views get it directly here.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                attachClickListener(((ViewGroup) child), v);
            } else {
                child.setOnClickListener(v);
            }
        }
        parent.setOnClickListener(v);
    }

    public static boolean isValidEmail(final String email) {
        // The email must not be null, because the matcher is built from it directly; the test uses
        // the platform's email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns true if given string is Uri.
     */
    public static boolean isValidUrl(final String urI) {
        // Uri.parse accepts nearly any text, so any non-empty string such as "hello" counts as
        // valid; only null or empty input gives false.
        Uri uri = null;
        boolean valid = false;
        try {
            if (urI != null && urI.length() > 0) {
                uri = Uri.parse(urI);
                if (uri != null && uri.toString().length() > 0) {
                    valid = true;
                }
            }
        } catch (final Exception exception) {
        } finally {
            uri = null;
        }
        return valid;
    }

    /**
     * Saves bitmap to filesystem and then reloads it back to memory.
     */
    public static Bitmap reloadBitmapThroughFile(final Bitmap image) {
        final File file;
        final RandomAccessFile rafFile;
        final FileChannel channel;
        final MappedByteBuffer byteBuffer;
        final Bitmap bmpNew;
        try {
            // Pixels go into a memory-mapped temp file on external storage and the original is
            // recycled; only then is the new bitmap allocated, so the two pixel buffers are never
            // held in memory together.
            file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "temp.tmp");
            rafFile = new RandomAccessFile(file, "rw");
            final int width = image.getWidth();
            final int height = image.getHeight();
            final Bitmap.Config type = image.getConfig();
            channel = rafFile.getChannel();
            // The mapping size is row bytes times height, the full pixel data: a 100 px ARGB_8888
            // row is 400 bytes, so a 100 by 50 image maps 20,000 bytes.
            byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE,
                    0, image.getRowBytes() * height);
            image.copyPixelsToBuffer(byteBuffer);
            image.recycle();
            System.gc();
            bmpNew = Bitmap.createBitmap(width, height, type);
        } catch (final FileNotFoundException e) {
            return image;
        } catch (final IOException e) {
            return image;
        }
        try {
            // The buffer is rewound because copyPixelsToBuffer moved its position to the end;
            // without this the copy back would find no bytes left to read.
            byteBuffer.position(0);
            bmpNew.copyPixelsFromBuffer(byteBuffer);
            channel.close();
            rafFile.close();
            file.delete();
        } catch (final FileNotFoundException e) {
        } catch (final IOException e) {
        }
        return bmpNew;
    }

    /**
     * Accepts names of the form cpu followed by digits, such as cpu0 or cpu12, and rejects
     * neighbours like cpufreq or cpuidle.
     */
    private static class CpuCoreFilter implements FileFilter {
        @Override
        public boolean accept(final File file) {
            if (Pattern.matches("cpu[0-9]+", file.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Gets the number of CPU cores listed under "/sys/devices/system/cpu/".
     *
     * @return The number of cores, or 1 if none were found or an error happened
     */
    public static int getDefaultPoolSize() {
        try {
            // Get directory containing CPU info
            final File dir = new File("/sys/devices/system/cpu/");
            // listFiles returns null when the directory cannot be read; the resulting exception,
            // like any other, gives 1, and Math.max keeps the result at least 1 when no entry
            // matches.
            final File[] files = dir.listFiles(new CpuCoreFilter());
            return Math.max(1, files.length);
        } catch (final Exception ignored) {
            return 1;
        }
    }

    public static void reserved() {
    }

    public static void reservedTwo() {
    }

    public static String colorToHex(final int intColor) {
        // Masks off the alpha byte and prints eight hex digits, so the output always begins with
        // 00: 0xFF336699 becomes "#00336699".
        return String.format("#%08X", (0xFFFFFF & intColor));
    }

    /**
     * Download provided url as String.
     */
    public static String fetchUrl(final String urI) {
        return StringUtils.downloadText(urI, "ISO_8859_1");
    }

    public static String fetchUrlWithCharset(final String urI, final String charsetName) {
        return StringUtils.downloadText(urI, charsetName);
    }

    /**
     * Sends a GET with 20-second connect and read timeouts and returns the body decoded in the
     * given charset; any IOException, an HTTP error status among them, gives an empty string.
     */
    private static String downloadText(final String urI, final String charset) {
        InputStream stream = null;
        HttpURLConnection urlConnection = null;
        try {
            final URL url = new URL(urI);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            stream = urlConnection.getInputStream();
            return AppUtils.readStream(stream, charset, true);
        } catch (final IOException ignored) {
        } finally {
            // This cleanup runs after the return value has been fully read, so disconnecting here
            // does not cut the body short.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (final Exception ignored) {
                }
            }
        }
        return "";
    }

    /**
     * Appends one clickable link per map entry, in HashMap iteration order, which is not insertion
     * order; each link is followed by a space that the span leaves out, so "Map" is appended as
     * "Map " with the link covering characters 0 to 3.
     */
    public static void fillLinks(final TextView view, final HashMap<String, String> links, final Activity activity) {
        final Set<Map.Entry<String, String>> set = links.entrySet();
        for (final Map.Entry<String, String> entry : set) {
            final String key = entry.getKey() + " ";
            final String url = entry.getValue();
            final int startFrom = 0;
            // The listener gets the URL, the activity and the key, trailing space included.
            final View.OnClickListener listener = new LinkClickListener(url, activity, key);
            final int linkColor = activity.getResources().getColor(R.color.light_light_gray);
            final SpannableString ss1 = new SpannableString(key);
            ss1.setSpan(new LinkSpan(listener, linkColor), startFrom, key.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            view.append(ss1);
        }
        final MovementMethod m = view.getMovementMethod();
        // Spans receive taps only when the view uses LinkMovementMethod, so it is installed unless
        // the view already has it or has links disabled.
        if (!(m instanceof LinkMovementMethod) && view.getLinksClickable()) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static JSONObject toJson(final Bundle bundle) {
        // Each key is copied with getString, so only string values are carried over; a failure on
        // one key skips just that key, and a failure reading the key set returns what was
        // collected so far.
        final JSONObject whatToJson = new JSONObject();
        try {
            final Set<String> keys = bundle.keySet();
            for (final String key : keys) {
                try {
                    whatToJson.put(key, bundle.getString(key));
                } catch (final JSONException ignored) {
                }
            }
        } catch (final Exception ignored) {
        }
        return whatToJson;
    }

    public static Bundle jsonToBundle(final JSONObject jsonObject) {
        // Each value is stored in string form through optString, so numbers and nested objects
        // arrive as text; a null input or any other failure returns the bundle as filled so far.
        final Bundle params = new Bundle();
        try {
            final Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next().toString();
                params.putString(key, jsonObject.optString(key));
            }
        } catch (final Exception ignored) {
        }
        return params;
    }


    public static boolean isEmpty(final CharSequence text) {
        // Does not trim: whitespace or the text null counts as non-empty here, unlike in isBlank.
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(final String text) {
        return !isEmpty(text);
    }

    public static boolean isNullOrEmpty(final String text) {
        return isEmpty(text);
    }

    public static boolean isOnline(final Context context) {
        return isNetworkAvailable(context);
    }

    /* Return true if the GPS provider is switched on: */
    public static boolean isGpsEnabled(final Context context) {
        try {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (final Exception e) {
            return false;
        }
    }

    /* Return true if the app may read the location: */
    public static boolean isLocationAllowed(final Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /* Return true when the guide's offline map is installed: */
    public static boolean isOfflineModeEnabled(final Context context) {
        // The instance returned here is not used; the call runs before the static getAppName is
        // read.
        AppConfig.getInstance(context);
        return MtripUtils.isMapFileReady(context, AppConfig.getAppName());
    }

    /* The around-me list reloads on each new fix while a location provider is on: */
    public static boolean isAutoRefreshEnabled(final Context context) {
        return hasLocationProvider(context);
    }

    /* The licence is re-checked only while online and before the June cutoff: */
    public static boolean isLicenseRequired(final Context context) {
        return isNetworkAvailable(context) && !MtripUtils.isPastJuneCutoff();
    }

    public static boolean isReportingEnabled(final Context context) {
        return isLicenseRequired(context);
    }

    /* The debug log is uploaded only over a network: */
    public static boolean canUpload(final Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean canTakePicture(final Context context) {
        return hasCamera(context);
    }

    public static boolean isMetric(final Context context) {
        return AppPreferences.usesMetricUnits(context);
    }

    /* Free space checks; the argument is the space needed, in MB: */
    public static boolean hasFreeExternal(final long neededMb) {
        // Compares free megabytes with the amount needed: 1024 MB free and 500 needed gives true,
        // and equal values also pass.
        return getExternalFreeMb() >= neededMb;
    }

    public static boolean hasFreeInternal(final long neededMb) {
        return getDataFreeMb() >= neededMb;
    }

    /* The argument is the space still missing (needed minus free), in MB: */
    public static boolean hasEnoughExternalSpace(final long missingMb) {
        // Zero or a negative shortfall means there is enough: needing 300 MB with 500 free gives
        // -200, so the result is true.
        return missingMb <= 0;
    }

    public static boolean hasEnoughInternalSpace(final long missingMb) {
        return missingMb <= 0;
    }

    public static boolean copyStream(final InputStream inputStream, final File file) {
        return copyStream(inputStream, file.getAbsolutePath());
    }

    /* Removes the files left in the temporary folder by picking or taking pictures: */
    public static void cleanTempFiles(final Context context) {
        // Only plain files directly inside the temp directory are deleted, so subfolders and their
        // contents stay; a missing directory makes listFiles return null and nothing happens.
        final File[] files = new File(StoragePaths.getInstance(context).getTempDir()).listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /* Stops a running task or closes a stream, ignoring failures: */
    public static void closeQuietly(final Object resource) {
        // Tasks are cancelled with interruption and Closeables are closed; null and any other type
        // are ignored, and failures are swallowed.
        try {
            if (resource instanceof AsyncTask) {
                ((AsyncTask) resource).cancel(true);
            } else if (resource instanceof java.io.Closeable) {
                ((java.io.Closeable) resource).close();
            }
        } catch (final Exception ignored) {
        }
    }

    public static Bitmap extractThumbnail(final Bitmap source, final int width, final int height, final boolean recycleSource) {
        // A null source gives null; otherwise ThumbnailUtils crops around the centre and scales to
        // exactly width by height, recycling the source only when asked.
        if (source == null) {
            return null;
        }
        return android.media.ThumbnailUtils.extractThumbnail(source, width, height,
                recycleSource ? android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT : 0);
    }

    public static Bitmap loadBitmap(final Resources resources, final int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /* A stored colour ("ff0000" or "#ff0000") in "#rrggbb" form; empty stays empty: */
    public static String formatColor(final String color) {
        if (isEmpty(color)) {
            return "";
        }
        return color.startsWith("#") ? color : "#" + color;
    }

    /* A numeric transport type in a marker label, 0 otherwise: */
    public static int resolveType(final String label) {
        // Surrounding spaces are trimmed first, so " 3 " gives 3, while "bus" or an empty label
        // gives 0.
        if (label == null) {
            return 0;
        }
        try {
            return Integer.parseInt(label.trim());
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    public static com.skobbler.ngx.map.SKAnimationSettings getDefaultAnimationSettings() {
        // The returned setting is the no-animation constant.
        return com.skobbler.ngx.map.SKAnimationSettings.ANIMATION_NONE;
    }

    /* "name version (code)" of the installed app: */
    public static String getAppInfo(final Context context) {
        try {
            // Falls back to the app name alone when the package info cannot be read.
            final android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getString(R.string.app_name) + " " + info.versionName + " (" + info.versionCode + ")";
        } catch (final Exception e) {
            return context.getString(R.string.app_name);
        }
    }

    /* SHA-1 (hex) of the app's signing certificate, empty when it cannot be read: */
    public static String getSignature(final Context context) {
        try {
            final android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed; each of the 20 digest bytes becomes two
            // lowercase hex digits, including negative bytes, giving a 40-character string.
            final byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            final StringBuilder sb = new StringBuilder();
            for (final byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (final Exception e) {
            return "";
        }
    }

    /* Screens of 320 dpi or more: */
    public static boolean isHiResDisplay(final Resources resources) {
        return resources.getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public static boolean isHiRes() {
        // Uses the system resources, so it reads the device's display metrics without needing a
        // context.
        return isHiResDisplay(Resources.getSystem());
    }

    /* Parallax scrolling needs view translation (API 11): */
    public static boolean isParallaxEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /* Debug hooks of the release build: they record nothing. */
    public static void logDebug() {
    }

    public static void init() {
    }
}
