/*
 * Turns a voyages JSON response into rows in the local database and into files on disk.
 * importVoyages upserts each voyage's id, name and day-truncated dates into ZVOYAGE inside one
 * transaction. When exactly one voyage came back, it passes that voyage to importVoyageDetails,
 * picks the current voyage, reloads trips, starts guide downloads and confirms the voyage through
 * the task object. importVoyageDetails rewrites the graphic and wiki config files, stores the
 * description and the first group info, clears the voyage's data through the DAO and upserts each
 * transport or destination item. refreshVoyage reruns the detail import for one fetched voyage,
 * and downloadMissingGuides walks a DAO cursor to start downloads for incomplete guides.
 */
package com.velbevik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.velbevik.dao.VoyageDao;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import com.velbevik.model.FileChecking;

/**
 * Imports voyage data from JSON API responses into the local database.
 * Handles voyage metadata, transport details, destination trees, group info,
 * graphic/wiki configs, and missing guide downloads.
 */
public final class VoyageImporter {

    /**
     * Imports voyages from a JSON API response into the database.
     * Handles both single and multi-voyage responses.
     *
     * @return the detail import result for a single voyage, 0 for several voyages, -501 on failure
     */
    public static int importVoyages(JSONObject json, FacebookLoginTask fbTask, AbstractMtripActivity activity) {
        // Holds the DAO's main guide value read before any upsert, so the previously chosen voyage
        // can be made current again if it still exists afterwards.
        int mainVoyageId;
        // The -2 values are only placeholders; the single-voyage branch overwrites both before
        // using them.
        int firstVoyageId = -2;
        int detailResult = -2;
        VoyageDao dao;
        try {
            // optJSONArray yields null when "voyages" is absent or not an array; the whole block
            // is then skipped and the method returns -501.
            JSONArray voyages = json.optJSONArray("voyages");
            dao = activity.getMainDao();

            if (voyages != null) {
                mainVoyageId = dao.getMainGuideName();
                dao.readUpdateTimestamp();

                // Runs before the voyage loop and outside its transaction, so it takes effect even
                // if a later voyage fails to parse.
                dao.execute("ZGROUPINFO", null);
                int size = voyages.length();
                JSONObject jsonObject;
                // One ContentValues is reused for every voyage, so it must be cleared at the top
                // of each pass; otherwise a field such as an end date from the previous voyage
                // would be written into a voyage that has none.
                ContentValues contentValues = new ContentValues();
                String voyageId;
                String date;

                // No time zone is set, so dates parse in the device's default zone before being
                // truncated to the day.
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                dao.beginTransaction();
                try {
                // The loop stops as soon as the activity is finishing; voyages already written are
                // still closed out by the finally block.
                for (int i = 0; (i < size) && (activity.isFinishing() == false); i++) {
                    jsonObject = voyages.optJSONObject(i);

                    contentValues.clear();

                    date = jsonObject.optString("end_date");

                    if (!StringUtils.isEmpty(date)) {
                        // A malformed date throws ParseException, which leaves the loop; the
                        // finally block still closes the transaction and the outer catch turns it
                        // into -501.
                        contentValues.put("zenddate", Long.valueOf(AppUtils.truncateDateToDay(dateformat.parse(date)).getTime()));
                    }

                    voyageId = jsonObject.optString("id");

                    contentValues.put("zidmtrip", voyageId);
                    contentValues.put("zname", jsonObject.optString("name"));
                    date = jsonObject.optString("start_date");

                    if (!StringUtils.isEmpty(date)) {
                        contentValues.put("zstartdate", Long.valueOf(AppUtils.truncateDateToDay(dateformat.parse(date)).getTime()));
                    }
                    // Upsert: the id comes from JSON, so it is escaped as an SQL string literal;
                    // zero updated rows means the voyage is new and is inserted instead.
                    int updatedRows = dao.updateRows("ZVOYAGE", "zidmtrip=" + DatabaseUtils.sqlEscapeString(voyageId), contentValues);

                    if (updatedRows <= 0) {
                        updatedRows = (int)dao.insertRow("ZVOYAGE", contentValues);
                    }
                }
                } finally {
                    // Runs whether the loop finished, stopped early or threw, so the transaction
                    // is always closed before the fetch timestamp is written or anything is
                    // returned.
                    dao.endTransaction();
                    dao.commitTransaction();
                }
                // Update last successful fetch timestamp
                activity.getSettings().putLong("LAST_VOYAGE_FETCH", System.currentTimeMillis());

                // Only a one-voyage response gets its details imported; with several, only the
                // list rows are stored and 0 is returned.
                if (size == 1) {
                    jsonObject = voyages.optJSONObject(0);
                    firstVoyageId = jsonObject.optInt("id");
                    // detailResult is -10 when the detail import finishes or -501 when it throws,
                    // and it is returned unchanged below.
                    detailResult = importVoyageDetails(dao, json.optJSONArray("voyages").optJSONObject(0), firstVoyageId);

                    // The earlier main voyage stays current when it still exists; otherwise the
                    // freshly imported voyage becomes current.
                    if (dao.hasVoyage(mainVoyageId)) {
                        dao.setCurrentVoyage(mainVoyageId);
                    } else {
                        dao.setCurrentVoyage(firstVoyageId);
                    }

                    AppPreferences.loadTrips(activity.getApplicationContext(), dao.getUsername(), dao.getPassword());
                    // Runs synchronously and sleeps one second per download it starts, so this
                    // call can take several seconds when guides are missing.
                    downloadMissingGuides(activity);
                    // The boolean result of confirmVoyage is not used here; the detail result is
                    // returned regardless.
                    fbTask.confirmVoyage(activity.getApplicationContext(), firstVoyageId);
                    return detailResult;
                }
                // voyages is already known to be non-null; the length check keeps getJSONObject(0)
                // from throwing on an empty array, in which case the current voyage is left as it
                // was.
                if ((voyages != null) && (voyages.length() > 0)) {
                    if (dao.hasVoyage(mainVoyageId)) {
                        dao.setCurrentVoyage(mainVoyageId);
                    } else {

                        // getJSONObject throws if the first entry is not an object, which ends in
                        // -501 even though the voyage rows were already committed.
                        dao.setCurrentVoyage(voyages.getJSONObject(0).optInt("id"));
                    }
                }
                return 0;
            }
        } catch (Exception ex) {
        } catch (Throwable th) {
        }
        // Reached for a missing "voyages" array and for every exception or error caught above.
        return -501;
    }

    /**
     * Imports one element of the "voyages" array; returns -10 when every step finishes and -501
     * when anything throws.
     */
    public static int importVoyageDetails(VoyageDao dao, JSONObject voyageJson, int voyageId) {
        int i;
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(dao.context);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Both formatters parse the same pattern; formatter stays in GMT while timeFormatter
            // is re-zoned per transport, so for a departure at 10:00 in a region two hours ahead
            // of GMT, zstartdate_tzr is two hours earlier in epoch milliseconds than zstartdate.
            SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            // The graphic config file is keyed by the voyage id, but the wiki config file is keyed
            // by the DAO's main guide value.
            String graphicPath = StoragePaths.getInstance(dao.context).getGraphicConfPath(voyageId);
            String wikiPath = StoragePaths.getInstance(dao.context).getWikiConfPath(dao.getMainGuideName());
            File localFile = new File(wikiPath);
            // Both config files are deleted first, so a response without "documents" or
            // "active_items", or with empty arrays, leaves no file from an earlier import.
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile = new File(graphicPath);
            if (localFile.exists()) {
                localFile.delete();
            }

            JSONArray graphicConf;
            JSONArray wikiConf;

            ContentValues contentValues = new ContentValues();

            // Read and write to local disk the graphic / wiki config
            if (voyageJson.has("active_items")) {
                graphicConf = voyageJson.optJSONArray("active_items");
                // An empty array writes nothing, so the file stays deleted.
                if (graphicConf.length() > 0) {
                    AppUtils.writeFileSafe(graphicPath, graphicConf.toString());
                }
            }
            if (voyageJson.has("documents")) {
                wikiConf = voyageJson.optJSONArray("documents");
                if (wikiConf.length() > 0) {
                    AppUtils.writeFileSafe(wikiPath, wikiConf.toString());
                }
            }

            // Read now but first used after the group info; if it is missing, length() throws
            // later and the method returns -501.
            JSONArray voyageItems = voyageJson.optJSONArray("voyage_items");
            contentValues.put("zdescription", voyageJson.optString("description"));

            // Store the voyage description
            dao.updateRows("ZVOYAGE", "zidmtrip=" + voyageId, contentValues);
            // The description update above runs before beginTransaction, so it stays stored even
            // when the rest of the import is rolled back.
            contentValues.clear();

            // Group info
            JSONArray groupInfos = voyageJson.optJSONArray("group_infos");
            // Group info, the clearing of the voyage's data and every item upsert share this one
            // transaction.
            dao.beginTransaction();
            if (groupInfos != null) {
                int numGroupInfos = groupInfos.length();
                // Only JSON keys whose "z"-prefixed name appears in this list are copied, so any
                // other key is dropped.
                ArrayList<String> fieldNames = dao.loadStrings("ZGROUPINFO");

                boolean higherDefinition = AppPreferences.getInstance(dao.context).isHiRes();
                if (numGroupInfos > 0) {
                    // Only the first group info object is used; any further entries are ignored.
                    JSONObject groupInfo = groupInfos.optJSONObject(0);
                    contentValues.clear();
                    contentValues.put("zuidmtrip", voyageJson.getString("id"));

                    for (Iterator<String> iterator = groupInfo.keys(); iterator.hasNext();) {
                        String key = iterator.next().toString();
                        String value = groupInfo.optString(key);

                        // An empty language_code becomes "en"; a non-empty one is stored only
                        // through the generic branch, when "zlanguage_code" is in the list.
                        // Example: {"language_code":"","id":7,"name":"x"} gives zlanguage_code=en,
                        // zidshare=7, and zname=x only if zname is listed.
                        if ("language_code".equalsIgnoreCase(key) && ((value == null) || (value.length() <= 0))) {
                            value = "en";
                            contentValues.put("zlanguage_code", value);
                        } else if ("id".equalsIgnoreCase(key)) {
                            contentValues.put("zidshare", value);
                        } else if (fieldNames.contains("z" + key)) {
                            contentValues.put("z" + key, value);
                        }

                    }
                    // Upsert keyed on zuidmtrip, using the voyage id escaped as a string literal.
                    int updatedRows = dao.updateRows("ZGROUPINFO", "zuidmtrip="
                            + DatabaseUtils.sqlEscapeString(voyageJson.getString("id")), contentValues);
                    if (updatedRows <= 0) {
                        dao.insertRow("ZGROUPINFO", contentValues);
                    }
                    // Picture errors are caught here so they cannot abort the group info write or
                    // the transaction.
                    try {
                        String url = groupInfo.optString("picture_big_x2");
                        // The x2 picture is used only in high-resolution mode and only when its
                        // URL is non-empty; otherwise picture_big is used.
                        if ((!higherDefinition) || (StringUtils.isEmpty(url))) {
                            url = groupInfo.optString("picture_big");
                        }
                        if (!StringUtils.isEmpty(url)) {
                            // The name always ends with "_", followed by "@2x" only in
                            // high-resolution mode; for id 42 at low resolution it ends in
                            // "picture_app_logo_img_42_".
                            String localGroupBigLogoPicPath = StoragePaths.getInstance(dao.context).getSharedGraphicsDir()
                                    + "/picture_app_logo_img_"
                                    + groupInfo.getString("id") + "_" + (higherDefinition ? "@2x" : "");
                            File groupPicFile = new File(localGroupBigLogoPicPath);

                            // The existing file is removed before downloadFile writes to the same
                            // path.
                            if (groupPicFile.exists()) {
                                groupPicFile.delete();
                            }
                            AppUtils.downloadFile(url, localGroupBigLogoPicPath);
                        }

                    } catch (Exception e) {
                    }
                }
            }

            // Clearing happens inside the transaction, so a failure further on rolls back to the
            // earlier rows. The languages list is used below to fill in missing check-in links.
            dao.clearVoyageData(voyageId);
            ArrayList<String> languages = dao.getLanguages();
            int size = voyageItems.length();
            for (i = 0; i < size; i++) {
                contentValues.clear();
                JSONObject jsonObject = voyageItems.optJSONObject(i);
                // An item with a positive transport_id is read as a transport; any other item is
                // read from its "destinations" object.
                if (jsonObject.has("transport_id") && (jsonObject.optInt("transport_id") > 0)) {
                    // If "transports" is absent, optJSONObject returns null and the next line
                    // throws, ending the import with -501.
                    JSONObject transport = jsonObject.optJSONObject("transports");
                    long time = 0;
                    String date = transport.optString("departure");

                    String timeZoneRegion = null;

                    JSONObject airPort = transport.optJSONObject("transport_departure_airport");
                    if (airPort != null) {
                        String iata = airPort.optString("iata");
                        if (!StringUtils.isEmpty(iata)) {
                            contentValues.put("ZDEPARTURE_IATA", iata);
                        }
                        // Kept so that the departure can be reparsed in the airport's own zone
                        // below.
                        timeZoneRegion = airPort.optString("time_zone_region_name");
                    }

                    // Parsed in GMT; an item without a departure keeps time at 0 and writes no
                    // start date.
                    if (StringUtils.isEmpty(date) == false) {
                        time = formatter.parse(date).getTime();
                        contentValues.put("zstartdate", Long.valueOf(time));
                    }

                    if (!StringUtils.isEmpty(timeZoneRegion)) {
                        // An unknown region name makes TimeZone.getTimeZone fall back to GMT,
                        // giving the same value as zstartdate.
                        timeFormatter.setTimeZone(TimeZone.getTimeZone(timeZoneRegion));
                    } else {
                        timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    }
                    if (StringUtils.isEmpty(date) == false) {
                        time = timeFormatter.parse(date).getTime();
                        contentValues.put("zstartdate_tzr", Long.valueOf(time));
                    }

                    date = transport.optString("arrival");
                    if (StringUtils.isEmpty(date) == false) {
                        time = formatter.parse(date).getTime();
                        contentValues.put("zenddate", Long.valueOf(time));
                    }
                    // optBoolean returns false when the flag is missing, so a missing flag is
                    // stored as 0.
                    if (transport.optBoolean("departure_has_time")) {
                        contentValues.put("ZDEPARTURE_HAS_TIME", Integer.valueOf(1));
                    } else {
                        contentValues.put("ZDEPARTURE_HAS_TIME", Integer.valueOf(0));
                    }
                    contentValues.put("ZTRANSPORT_TYPE", transport.optString("transport_type"));
                    contentValues.put("ZDEPARTURE_CITY", transport.optString("departure_city"));
                    contentValues.put("ZARRIVAL_CITY", transport.optString("arrival_city"));

                    int transportId = transport.optInt("id");
                    // Transports and destinations share ZDESTINATIONS and the zidmtrip key, so
                    // each upsert matches on that column regardless of item kind.
                    contentValues.put("zidmtrip", Integer.valueOf(transportId));
                    contentValues.put("zvoyageid", Integer.valueOf(voyageId));
                    // The full transport JSON is stored in zvisits alongside the extracted
                    // columns.
                    contentValues.put("zvisits", transport.toString());

                    airPort = transport.optJSONObject("transport_arrival_airport");
                    if (airPort != null) {
                        String iata = airPort.optString("iata");
                        if (!StringUtils.isEmpty(iata)) {
                            contentValues.put("ZARRIVAL_IATA", iata);
                        }
                    }

                    // The id is an int, so it is concatenated without escaping.
                    String whereClause = "zidmtrip=" + transportId;
                    int updateCount = dao.updateRows("ZDESTINATIONS", whereClause, contentValues);
                    if (updateCount <= 0) {
                        dao.insertRow("ZDESTINATIONS", contentValues);
                    }


                    if (transport.has("transport_airline_check_in_links")) {
                        // Looked up after the upsert, so the row exists whether it was updated or
                        // inserted.
                        int destinationId = dao.findPrimaryKey(transportId, "ZDESTINATIONS");

                        JSONObject links = transport.optJSONObject("transport_airline_check_in_links");
                        if (links != null && links.length() > 0) {
                            Iterator<String> keys = links.keys();
                            ArrayList<String> validKeys = new ArrayList<String>();
                            String key;
                            // Every language key present in the JSON gets its own stored link.
                            while (keys != null && keys.hasNext()) {
                                key = keys.next();
                                validKeys.add(key);
                                dao.saveCheckInLink(links.optString(key), destinationId, key);
                            }

                            // Each known language with no link of its own receives the "en" link
                            // when one exists; with languages [en, fr, de] and links {en, fr}, de
                            // gets the en link, and without an "en" key it gets nothing.
                            Iterator<String> langIter = languages.iterator();
                            while (langIter.hasNext()) {
                                key = langIter.next();
                                if (!validKeys.contains(key)) {
                                    if (links.has("en")) {
                                        dao.saveCheckInLink(links.optString("en"), destinationId, key);
                                    } else if (links.has("en")) {
                                        dao.saveCheckInLink(links.optString("en"), destinationId, key);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // If "destinations" is absent, jsonObject becomes null and the next line
                    // throws, ending the import with -501.
                    jsonObject = jsonObject.optJSONObject("destinations");
                    String date = jsonObject.optString("start_date");
                    long time = 0;
                    if (StringUtils.isEmpty(date) == false) {
                        time = formatter.parse(date).getTime();
                        contentValues.put("zstartdate", Long.valueOf(time));
                    }
                    date = jsonObject.optString("end_date");
                    if (StringUtils.isEmpty(date) == false) {
                        time = formatter.parse(date).getTime();
                        contentValues.put("zenddate", Long.valueOf(time));
                    }
                    date = jsonObject.optString("created_at");
                    if (StringUtils.isEmpty(date) == false) {
                        time = formatter.parse(date).getTime();
                        contentValues.put("zcreatedat", Long.valueOf(time));
                    }
                    contentValues.put("zname", jsonObject.optString("name"));
                    int idMtrip = jsonObject.optInt("id");
                    contentValues.put("zidmtrip", Integer.valueOf(idMtrip));
                    contentValues.put("zuserid", jsonObject.optString("user_id"));
                    contentValues.put("zvoyageid", Integer.valueOf(voyageId));
                    contentValues.put("zidentifier", jsonObject.optString("identifier"));
                    contentValues.put("zisactive", Integer.valueOf(jsonObject.optInt("is_active")));
                    // Either key marks a guide-backed destination; others are stored with
                    // zguidesku "-1", which downloadMissingGuides skips.
                    if (jsonObject.has("guide_id") || jsonObject.has("guide_sku")) {
                        contentValues.put("zguideid", Integer.valueOf(jsonObject.optInt("guide_id")));
                        contentValues.put("zguidename", jsonObject.optString("guide_name"));
                        JSONArray guideTranslations = jsonObject.optJSONArray("guide_translations");
                        if (guideTranslations != null) {
                            for (int j = 0; j < guideTranslations.length(); j++) {
                                JSONObject translation = guideTranslations.optJSONObject(j);
                                if (translation != null) {
                                    // Translations are saved through the DAO one by one as they
                                    // are read; entries that are not objects are skipped.
                                    dao.saveGuideTranslation(translation.optString("name"), translation.optInt("guide_id"), translation.optString("lang"), translation.optInt("id"));
                                }
                            }
                        }
                        String guideSku = jsonObject.optString("guide_sku");
                        contentValues.put("zguidesku", guideSku);

                        // look if heading image exists
                        String imageName = guideSku + "_header_img" + (appPreferences.isHiRes() ? "@2x" : "");
                        // When the header image is missing from the guide's pictures folder but
                        // the shared graphics folder has the ".gnp" file of the same name,
                        // AppUtils.copyFile is called with both paths.
                        String imagePath = StoragePaths.getInstance(dao.context).getPicturesDir(guideSku) + "/" + imageName;
                        if (!new File(imagePath).exists()) {
                            String picturesFolder = StoragePaths.getInstance(dao.context).getSharedGraphicsDir();
                            if (new File(picturesFolder + "/" + guideSku
                                    + "_header_img" + (appPreferences.isHiRes() ? "@2x" : "")
                                    + ".gnp").exists()) {
                                AppUtils.copyFile(new File(imagePath), picturesFolder + "/" + guideSku
                                        + "_header_img" + (appPreferences.isHiRes() ? "@2x" : "")
                                        + ".gnp");
                            }
                        }
                        // The key joins the SKU's hashCode and the destination id; a hash of 123
                        // and id 9 give "HAS_DEFAULT_FAVORITE_123-9", reset to false on every
                        // import.
                        String hasFavoriteKey = "HAS_DEFAULT_FAVORITE_" + guideSku.hashCode();
                        hasFavoriteKey = hasFavoriteKey + "-" + idMtrip;
                        appPreferences.putSecureBoolean(hasFavoriteKey, false);
                        contentValues.put("zidlocal", jsonObject.optString("id_local"));
                        contentValues.put("zistemplate", Integer.valueOf(jsonObject.optInt("is_template")));
                        contentValues.put("znbdays", Integer.valueOf(jsonObject.optInt("nb_days")));
                        contentValues.put("znbhours", Integer.valueOf(jsonObject.optInt("nb_hours")));
                        contentValues.put("znbminutes", Integer.valueOf(jsonObject.optInt("nb_minutes")));
                        // Upserts the guide-backed destination by its id, as in the transport
                        // branch.
                        int updateCount = dao.updateRows("ZDESTINATIONS", "zidmtrip=" + idMtrip, contentValues);
                        if (updateCount <= 0) {
                            dao.insertRow("ZDESTINATIONS", contentValues);
                        }
                        // Marks the trip as loaded under the key "<sku>_<id>".
                        AppPreferences.setTripLoaded(dao.context, guideSku + "_" + idMtrip, true);
                    } else {
                        contentValues.put("zguidesku", "-1");
                        // Destinations without a guide store the guide description in zvisits and,
                        // below, the first picture's URL in ZDEPARTURE_IATA.
                        contentValues.put("zvisits", jsonObject.optString("guide_description"));
                        if (jsonObject.has("guide_pictures")) {
                            JSONArray pictures = jsonObject.optJSONArray("guide_pictures");
                            if (pictures != null && pictures.length() > 0) {
                                JSONObject picJsonObj = pictures.optJSONObject(0);
                                if (picJsonObj != null) {
                                    if (picJsonObj.has("amazon_url")) {
                                        contentValues.put("ZDEPARTURE_IATA", picJsonObj.optString("amazon_url"));
                                    }
                                }
                            }
                        }
                        int updateCount = dao.updateRows("ZDESTINATIONS", "zidmtrip=" + idMtrip, contentValues);
                        if (updateCount <= 0) {
                            dao.insertRow("ZDESTINATIONS", contentValues);
                        }
                    }
                }
            }
            // TripDao's endTransaction marks the transaction successful; it is reached only when
            // every item was imported, so a failure rolls back to the voyage data as it was.
            dao.endTransaction();
        } catch (Throwable e) {
            // The finally block still runs after this return.
            return -501;
        } finally {
            if (dao != null) {
                // Called on both paths; per the note above, the data counts as successful only
                // when endTransaction was reached.
                dao.commitTransaction();
            }
        }

        // -10 is the success code that refreshVoyage checks for.
        return -10;
    }

    /**
     * Walks the DAO's cursor and, for each row with a real guide SKU whose file check is
     * incomplete, sets the app name and starts a download; it returns as soon as the activity is
     * finishing, and any exception ends the walk early.
     */
    public static void downloadMissingGuides(AbstractMtripActivity activity) {
        Cursor cursor = null;
        try {
            cursor = activity.getMainDao().getNextTripId();

            if (cursor != null) {
                // getColumnIndex returns -1 for a missing column; reading at -1 throws, which ends
                // the walk through the catch.
                final int columnVoyageIdIndex = cursor.getColumnIndex("ZDS_ZIDM");
                final int columnGuideNameIndex = cursor.getColumnIndex("ZGUIDE_SKU");

                while (cursor.moveToNext()) {
                    if (activity.isFinishing()) {
                        return;
                    }

                    final String guideName = cursor.getString(columnGuideNameIndex);
                    // "-1" is the SKU written for destinations without a guide.
                    if ((StringUtils.isEmpty(guideName) == false) && !"-1".equalsIgnoreCase(guideName)) {

                        final int voyageId = cursor.getInt(columnVoyageIdIndex);
                        FileChecking resultCode = DataInstaller.prepareFileChecking(activity.getApplicationContext(), guideName, false);

                        if (resultCode.isComplete() == false) {
                            // The app name is switched to the guide before each download is
                            // started.
                            AppConfig.setAppName(guideName, activity.getApplicationContext());
                            DataInstaller.startDownload(activity, guideName, false, voyageId);
                            System.gc();
                            // Pauses one second after each started download before moving to the
                            // next row.
                            Thread.sleep(1000L);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                // The cursor is closed on every exit path, including the early return when the
                // activity is finishing.
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Returns -1 if the activity is finishing, -10 after a confirmed import, -500 when offline
     * after importing, -502 when confirmation fails, and -501 on any error or failed detail
     * import.
     */
    public static int refreshVoyage(int voyageId, AbstractMtripActivity activity, FacebookLoginTask fbTask) {
        if (activity.isFinishing()) {
            return -1;
        }
        int errorCount = -1;
        try {
            Context context = activity.getApplicationContext();
            VoyageDao voyageDao = activity.getMainDao();
            JSONObject response = fbTask.fetchVoyage(context, voyageId);
            // A null response or a missing "voyages" array throws here and is caught as -501.
            errorCount = importVoyageDetails(voyageDao, response.optJSONArray("voyages").optJSONObject(0), voyageId);
            if (errorCount == -10) {
                AppPreferences.loadTrips(context, voyageDao.getUsername(), voyageDao.getPassword());
                downloadMissingGuides(activity);
                // Checked only after the import and the download pass, so -500 can be returned
                // even though the data is already stored.
                if (!StringUtils.isNetworkAvailable(context)) {
                    return -500;
                } else {
                    // -10 is passed through only when the task confirms the voyage.
                    return fbTask.confirmVoyage(context, voyageId) ? errorCount : -502;
                }
            }
        } catch (Exception e) {
            errorCount = -501;
        }
        return errorCount;
    }
}
