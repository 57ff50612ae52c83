/*
 * Builds every filesystem path the app uses from three roots: the app's private files directory,
 * its database directory, and a storage root from StringUtils under which the "mtrip" guide data
 * lives. The constructor computes the fixed paths once and creates their folders through
 * ensureDir. The getters then return those fields, or join them with a region code, guide SKU,
 * voyage id or file name, without touching the disk. Region paths all go through getRegionDataDir,
 * and the "current" variants take the region from AppConfig.getAppName. getInstance must be called
 * with a Context before any instance method is used.
 */
package com.velbevik.data;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.velbevik.dao.TripDao;
import com.velbevik.util.AppConfig;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.io.File;
import java.util.Locale;

/**
 * Centralized path management. Provides all filesystem paths used by the app.
 * Singleton — auto-creates directories on demand.
 */
public final class StoragePaths {

    /**
     * Set by the first getInstance call; later calls reuse it and ignore the Context they pass.
     */
    private static StoragePaths instance;

    private final String filesDir;
    private final String tempDir;
    private final String webDir;
    private final String cssDir;
    private final String jsDir;
    private final String weatherCachePrefix;
    private final String pictureDir;
    private final String logCameraDir;
    private final String graphicConfPath;
    private final String wikiConfPath;
    private final String mtripDir;
    private final String databaseDir;
    private final String dataNameV2;
    private final String dataNameV3;
    private final String userJournalPicDir;
    private final String expansionDir;
    private final String pdfTempDir;

    private StoragePaths(Context context) {
        // Initialize base directories
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The files folder is found as a sibling of the databases folder: a path like
            // <app>/databases/test.db has parent <app>/databases and grandparent <app>, which
            // gives <app>/files.
            filesDir = context.getDatabasePath("test.db").getParentFile().getParent() + "/files";
        } else {
            // Older platforms build the same folder from the system data directory and the package
            // name.
            filesDir = "/data" + Environment.getDataDirectory() + "/" + context.getPackageName() + "/files";
        }

        ensureDir(filesDir);

        // Initialize derived paths and ensure they exist
        weatherCachePrefix = ensureDir(filesDir + "/weather/weather_cache_");
        // ensureDir returns its argument, so each of these assignments both names a folder and
        // creates it.
        pictureDir = ensureDir(filesDir + "/picture");
        tempDir = ensureDir(filesDir + "/temp");
        // GRAPHIC_CONF and WIKI_CONF are file name prefixes, not folders, so they skip ensureDir;
        // the getters append "_" and an id.
        graphicConfPath = tempDir + "/GRAPHIC_CONF";
        wikiConfPath = tempDir + "/WIKI_CONF";
        webDir = ensureDir(filesDir + "/web");
        cssDir = ensureDir(filesDir + "/css");
        jsDir = ensureDir(filesDir + "/js");
        // Shared guide data root; each region's data sits below it as <mtrip>/<region>/data.
        mtripDir = ensureDir(StringUtils.getStorageRoot(context) + "/mtrip");
        databaseDir = ensureDir(context.getDatabasePath("test.db").getParent());
        logCameraDir = ensureDir(pictureDir + "/log_cam_test_14907783");

        // The data file names are the dataName resource plus a version suffix, e.g. "guide" gives
        // "guideV2" and "guideV3".
        dataNameV2 = context.getString(R.string.dataName) + "V2";
        dataNameV3 = context.getString(R.string.dataName) + "V3";
        userJournalPicDir = ensureDir(mtripDir + "/data/user_journal_pic");
        expansionDir = ensureDir(StringUtils.getStorageRoot(context) + "/expansion");
        pdfTempDir = ensureDir(StringUtils.getStorageRoot(context) + "/temp/pdf");
    }

    /**
     * Ensures a directory exists, creating it if necessary.
     *
     * @param path the directory path (can be null or empty)
     * @return the path unchanged (empty string if input was null/empty)
     */
    public static String ensureDir(String path) {
        // Null and empty input become "" and nothing is created; mkdirs also creates any missing
        // parent folders.
        if (path == null || path.length() <= 0) {
            path = "";
        } else {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    public static StoragePaths getInstance(Context context) {
        if (instance == null) {
            instance = new StoragePaths(context);
        }
        return instance;
    }

    public final String getTempDir() {
        return tempDir;
    }

    /**
     * The location is appended with no separator, e.g. "Oslo" gives
     * <files>/weather/weather_cache_Oslo.
     */
    public final String getWeatherCachePath(String location) {
        return weatherCachePrefix + location;
    }

    public final String getDatabaseV2Path(String guideSku) {
        return getRegionDataDir(guideSku) + "/" + dataNameV2;
    }

    public final String getLogCameraDir() {
        return logCameraDir;
    }

    public static String getPoiDbName(String guideSku, Context context) {
        // For example, SKU "ABC" with a schema resource of "5" gives "poi_db_ABC_5".
        return "poi_db_" + guideSku + "_" + context.getString(R.string.schemaVervion);
    }

    public static final String getWikiFolderName(boolean preview) {
        return preview ? "wiki_pre" : "wiki";
    }

    public final String getDataNameV3() {
        return dataNameV3;
    }

    public static final String getDataName(Context context, boolean preview) {
        return preview ? context.getString(R.string.dataNamePreview) : context.getString(R.string.dataName);
    }

    public static final String getScriptName(int id) {
        String scriptName;
        // Id 1 gives the jQuery file; id 2 and every other id give wikipedia.js.
        switch (id) {
            case 1:
                scriptName = "jquery.min.js";
                break;
            case 2:
                scriptName = "wikipedia.js";
                break;
            default:
                scriptName = "wikipedia.js";
                break;
        }
        return scriptName;
    }

    public final String getGraphicConfPath(int voyageId) {
        // For example, voyage 12 gives <files>/temp/GRAPHIC_CONF_12.
        return graphicConfPath + "_" + voyageId;
    }

    public final String getWikiConfPath(int guideId) {
        return wikiConfPath + "_" + guideId;
    }

    public final String getDatabaseDir() {
        return databaseDir;
    }

    public final String getRouteDir(String voyageId) {
        // Voyage route folders sit in the private files folder and are not created here, unlike
        // the fixed folders.
        return filesDir + "/route_" + voyageId;
    }

    public final String getGraphicsDir(String regionCode) {
        return getRegionDataDir(regionCode) + "/graphics";
    }

    public final String getRootDir() {
        return filesDir;
    }

    public final String getRegionDataDir(String regionCode) {
        // The code is lowercased with the default locale, so "QUI" gives <mtrip>/qui/data; a null
        // or empty code falls back to the shared <mtrip>/data.
        if (regionCode != null && regionCode.length() > 0) {
            return mtripDir + "/" + regionCode.toLowerCase(Locale.getDefault()) + "/data";
        }
        return mtripDir + "/data";
    }

    public final String getMtripDir() {
        return mtripDir;
    }

    public final String getDataDir(String regionCode) {
        return getRegionDataDir(regionCode);
    }

    public final String getSubjectDir() {
        return mtripDir + "/data/.Common/subject";
    }

    public final String getActiveDataDir(Context context) {
        return getCurrentDataDir(context);
    }

    public final String getPicturesDirFor(String regionCode) {
        return getPicturesDir(regionCode);
    }

    public final String getPicturesDir(String regionCode) {
        return getRegionDataDir(regionCode) + "/pictures";
    }

    public final String getUserJournalPicDir() {
        return userJournalPicDir;
    }

    public final String getJournalPicPath(String id) {
        // Only a dot after the first character counts as an extension: "img.01.jpg" becomes
        // "img.01", while ".hidden" is kept whole.
        if (id != null && id.lastIndexOf(".") > 0) {
            id = id.substring(0, id.lastIndexOf("."));
        }
        return userJournalPicDir + "/" + id;
    }

    public final String getWikiDir(String regionCode) {
        return getRegionDataDir(regionCode) + "/wiki";
    }

    public final String getSelectedDataDir(Context context) {
        return getCurrentDataDir(context);
    }

    public final String getCurrentDataDir(Context context) {
        // The returned instance is unused; the call comes before the static getAppName read that
        // supplies the region code.
        AppConfig.getInstance(context);
        return getRegionDataDir(AppConfig.getAppName());
    }

    public final String getDatabaseV3Path(String guideSku) {
        return getRegionDataDir(guideSku) + "/" + dataNameV3;
    }

    public final String getRegionRouteDir(String regionCode) {
        // The code appears twice, lowercased in the folder and as given in the name, e.g. "QUI"
        // gives <mtrip>/qui/data/route_QUI.
        return getRegionDataDir(regionCode) + "/route_" + regionCode;
    }

    public final String getPdfDir() {
        return pdfTempDir;
    }

    public final String getExpansionDir() {
        return expansionDir;
    }

    public final String getVoyageDataDir(TripDao trip) {
        // A null trip gives null, so callers must check; otherwise the folder is named after the
        // trip's product SKU.
        if (trip != null) {
            return getRouteDir(trip.getProductSku());
        }
        return null;
    }

    public final String getCssDir() {
        return cssDir;
    }

    public final String getJsDir() {
        return jsDir;
    }

    public final String getCurrentWikiDir(Context context) {
        AppConfig.getInstance(context);
        return getWikiDir(AppConfig.getAppName());
    }

    public final String getCurrentGraphicsDir(Context context) {
        return getCurrentDataDir(context) + "/graphics";
    }

    public final String getSharedGraphicsDir() {
        return mtripDir + "/data/graphics";
    }

    public final String getGraphicsDirOfCurrent(Context context) {
        AppConfig.getInstance(context);
        return getGraphicsDir(AppConfig.getAppName());
    }

    public final String getGraphicsDirFor(String regionCode) {
        return getGraphicsDir(regionCode);
    }

    public final String getPicturesDirOfCurrent(Context context) {
        AppConfig.getInstance(context);
        return getPicturesDir(AppConfig.getAppName());
    }

    public final String getPicMarkerFile(String regionCode) {
        // Only the marker file's path is built here; nothing is read or written.
        return getPicturesDir(regionCode) + "/" + "pic.v1.do.not.delete.file";
    }

    /**
     * Downloaded images are kept on disk only while the external storage (where the guide data
     * lives) is mounted.
     */
    public final boolean isImageCacheEnabled(Context context) {
        // The Context is not used; the result depends only on the device-wide external storage
        // state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public final String getWikiMarkerFile(String regionCode) {
        return getWikiDir(regionCode) + "/" + "wiki.v1.do.not.delete.file";
    }
}
