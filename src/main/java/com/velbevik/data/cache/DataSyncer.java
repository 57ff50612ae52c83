/*
 * Keeps a local guide database in step with a remote update service and sends user contributions
 * back to it. fetchUpdateManifest downloads a JSON manifest, and applyUpdate walks its sections in
 * a fixed order. Each section's "removals" array goes to a delete helper and its "changes" array
 * to a matching apply method, which maps JSON fields onto table columns and upserts rows through
 * TripDao. updateCurrencies and updatePopularity pull two smaller feeds on their own schedule,
 * while the upload methods post suggested POIs, corrections, pictures, ratings and reviews as
 * multipart requests. Every request carries an AES-encrypted, Base64 request description from
 * buildRequestJson, and all row writers share one ContentValues buffer and stop early once running
 * is cleared.
 */
package com.velbevik.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.velbevik.data.StoragePaths;
import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.http.HeaderList;
import com.velbevik.http.HttpClient;
import com.velbevik.http.MultipartParts;
import com.velbevik.model.PoiDetails;
import com.velbevik.model.PoiJsonBuilder;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.RatingPayload;
import com.velbevik.model.Tally;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Base64;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataSyncer {
    /**
     * Scratch buffer shared by nearly every writer below. Each one clears it before filling a row,
     * so two of these methods must not run at the same time on one instance, or one would write
     * the other's columns into its own rows.
     */
    final ContentValues values = new ContentValues();
    /**
     * Sent as schema_version in every request description built by buildRequestJson.
     */
    private final int schemaVersion = 4;
    public boolean active = true;
    private Context context;
    /**
     * Timeout retry counter for fetchUpdateManifest. It is set to 1 on the first timeout and
     * nothing in this class sets it back, so one instance grants a single retry over its whole
     * lifetime.
     */
    private int retries = 0;
    private TripDao database;
    private PictureCache imageStore;
    /**
     * Device identifier sent as udid in each request description and also used inside picture,
     * rating and review uploads.
     */
    private String udid;
    private String language;
    /**
     * Lower-cased guide title, sent as location in each request description.
     */
    private String location;
    private String deviceInfo;
    /**
     * App version string; each request's product header is a product or guide id, a '|' and this
     * value.
     */
    private String androidVersion;
    private String prodId;
    /**
     * Key used to encrypt the request description on downloads (httpGet and fetchUpdateManifest).
     * It stays null if decryption in the constructor fails.
     */
    private String encKey;
    /**
     * Key used to encrypt the request description on every suggestion upload, kept apart from the
     * download key.
     */
    private String secondaryKey;
    /**
     * Checked by every row loop in this class. Once false, loops stop at their next check and
     * applyUpdate no longer records the new data timestamp.
     */
    private boolean running = true;

    /**
     * Reads everything the request headers need once, up front: the two keys, the version string,
     * a device description, the device id, the guide SKU and title, and the normalized language.
     * The database must already be usable here, since the SKU and title come from it.
     */
    public DataSyncer(Context context, TripDao database, PictureCache iCloudImageStore) {
        this.context = context;
        this.imageStore = iCloudImageStore;
        this.database = database;

        this.running = true;

        // Each key is decrypted with AppUtils.decryptDesCbc from three string resources. Any
        // failure is swallowed and leaves that key null; the other fields below are still filled.
        try {
            encKey = AppUtils.decryptDesCbc(context.getString(
                R.string.uek_sk), context.getString(
                R.string.uek_em), context.getString(
                R.string.uek_ss));
            secondaryKey = AppUtils.decryptDesCbc(context.getString(
                R.string.sek_sk), context.getString(
                R.string.sek_em), context.getString(
                R.string.sek_ss));
        } catch (Throwable thr) {
        }

        androidVersion = context.getString(R.string.andVersion);

        // One line built from the platform's Build fields and sent as device_type; for API level
        // 30 the middle part reads " OS API Level: 30".
        String devdetails = " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        devdetails = devdetails + " OS API Level: " + Build.VERSION.SDK_INT;
        devdetails = devdetails + " Device: " + Build.DEVICE;
        devdetails = devdetails + " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

        deviceInfo = devdetails;
        udid = StringUtils.getUdid(context);
        prodId = this.database.getGuideSku();

        // Lower-cased with the default locale, so the location sent does not depend on how the
        // title is cased in the database.
        location = this.database.getGuideTitle(true).toLowerCase(Locale.getDefault());

        // Taken from the app's locale preference and then passed through normalizeLanguage;
        // requests and the suggested-POI query both use the normalized code.
        language = AppPreferences.getLocale(context).getLanguage();
        language = AppPreferences.normalizeLanguage(language);
    }

    /**
     * Refreshes currency rates only when AppUtils.daysBetween(last sync, now) is greater than 0.0.
     * The last sync is read in seconds from "timestampVersionCurrency", falling back to
     * "TIME_STAMP" and then to the database's update timestamp converted from milliseconds to
     * seconds. Returns false only when the download or parsing throws; a skipped check, a null
     * body and an empty body all count as success.
     */
    public final boolean updateCurrencies() {
        // The stored seconds are multiplied by 1000 before the comparison, e.g. 1,700,000 seconds
        // becomes 1,700,000,000 ms, the same unit as System.currentTimeMillis().
        if (AppUtils.daysBetween(
            AppPreferences.getInstance(context).getLong("timestampVersionCurrency",
                AppPreferences.getInstance(context).getLong("TIME_STAMP",
                    database.getUpdateTimestamp() / 1000L)) * 1000L,
            System.currentTimeMillis()) > 0.0) {
            try {
                // A null or empty response leaves the stored timestamp untouched, so the next call
                // tries again.
                String json = this.httpGet("https://update.tripguide.example/updates/currency.json");
                if (json != null && json.length() > 0) {
                    // Each entry is an array whose index 0 is the currency name and index 1 the
                    // rate text. Rows are matched by name with LIKE, so the match follows LIKE's
                    // rules rather than exact equality.
                    final JSONArray currencies = new JSONArray(json);
                    // The loop also checks running, so release stops the update between
                    // currencies; rows written so far stay, and the timestamp below is still
                    // saved.
                    for (int i = 0; i < currencies.length() && this.running; i++) {
                        final JSONArray currency = currencies.getJSONArray(i);
                        String zname = currency.getString(0);
                        if (zname != null) {
                            values.clear();
                            values.put("zrate", currency.getString(1));
                            database.updateRows("zcurrency", "zname like ?",
                                values, new String[] {zname});
                        }
                    }
                    // Written only after the array has been walked, and in seconds to match the
                    // value read above.
                    AppPreferences.getInstance(context).putLong("timestampVersionCurrency", System.currentTimeMillis() / 1000L);
                }
            } catch (Throwable e) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Performs one GET with the product and dictionary headers and 20-second connect and read
     * timeouts. The body is returned only for HTTP 200, read by AppUtils.readStream as ISO_8859_1.
     * Any other status, and any exception including a timeout, yields null, which both callers
     * treat as nothing to apply.
     */
    private String httpGet(String url) {
        String body = null;
        try {
            final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();

            // The request description is encrypted with encKey and Base64-encoded into the
            // dictionary header; the URL itself carries no parameters.
            byte[] payload = AppUtils.encryptAes(buildRequestJson().getBytes("UTF-8"), this.encKey);

            // Downloads identify the guide by its SKU; the upload methods put the guide id or
            // product SKU in this place instead.
            connection.addRequestProperty("X-mTrip-Prod", prodId + "|" + this.androidVersion);
            connection.addRequestProperty("X-mTrip-Dict", Base64.encode(payload));
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            connection.connect();

            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    body = AppUtils.readStream(connection.getInputStream(), "ISO_8859_1", false);
                    break;
                default:
                    body = null;
                    break;
            }
        } catch (Exception ex) {
        }
        return body;
    }

    /**
     * Serializes the fields sent with every request: schema version, data timestamp in seconds,
     * device description, language, device id and location. A JSONException is swallowed and the
     * object is returned with the keys added before it.
     */
    private String buildRequestJson() {
        final JSONObject request = new JSONObject();
        try {
            request.put("schema_version", schemaVersion);
            // The database keeps this timestamp in milliseconds, hence the division; applyUpdate
            // sets it after a complete run, so a sync stopped early sends the old value again next
            // time.
            request.put("data_timestamp", database.getUpdateTimestamp() / 1000L);
            request.put("device_type", deviceInfo);
            request.put("language", language);
            request.put("udid", udid);
            request.put("location", location);
        } catch (JSONException je) {
        }
        return request.toString();
    }

    /**
     * Same schedule check as updateCurrencies, using its own key "TIME_STAMP_VERSION_POPULARITY"
     * with the same fallback chain. Each feed entry is [server POI id, rank], and the rank is
     * written to zpopularityrank of the attraction whose zidmtrip equals the id. Returns false
     * only on an exception.
     */
    public final boolean updatePopularity() {
        if (AppUtils.daysBetween(
            AppPreferences.getInstance(context).getLong("TIME_STAMP_VERSION_POPULARITY",
                AppPreferences.getInstance(context).getLong("TIME_STAMP",
                    database.getUpdateTimestamp() / 1000L)) * 1000L,
            System.currentTimeMillis()) > 0.0) {
            try {
                String json = this.httpGet("https://update.tripguide.example/updates/popularity.json");
                if (json != null && json.length() > 0) {
                    final JSONArray poisInPopUrl = new JSONArray(json);
                    // Same early stop as the currency loop; ranks already written stay.
                    for (int i = 0; i < poisInPopUrl.length() && this.running; i++) {
                        final JSONArray poi = poisInPopUrl.getJSONArray(i);
                        values.clear();
                        // A missing or non-numeric rank becomes -1, the same value applyPois gives
                        // to newly inserted POIs.
                        values.put("zpopularityrank", AppUtils.orDefaultInt(poi.getString(1), -1));
                        // getInt throws when the id is not numeric; that ends the loop through the
                        // catch and returns false before the timestamp is saved.
                        database.updateRows("zattraction", "zidmtrip=?", values, new String[] {"" + poi.getInt(0)});
                    }
                    // stored in seconds, like the value read above
                    AppPreferences.getInstance(context).putLong("TIME_STAMP_VERSION_POPULARITY", System.currentTimeMillis() / 1000L);
                }
            } catch (Throwable e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Soft-deletes POIs: rows stay but get ZISACTIVE = "0", in the same batches as deleteRows. For
     * batches that changed at least one row it also repairs trips: visits are cleaned when the
     * accommodation attraction's id appears in the batch, and if any batch had visits, all trips
     * are reordered once at the end. Every exception is swallowed, so a failure mid-way keeps
     * earlier batches and skips the reorder.
     */
    private void deleteAttractions(JSONArray deletes) {
        int i;
        if (deletes != null) {
            boolean hasDeletedPoi = false;
            values.clear();
            // Set once before the loop and never cleared inside it, so every batch update writes
            // only this column.
            values.put("ZISACTIVE", "0");
            try {
                // Read once so each batch can check whether the accommodation POI is among the
                // removals.
                int accommodationAttractionId = database.getAccommodationAttractionId();
                int attCount = deletes.length();
                String r2 = new String();
                for (i = 0; i < attCount && this.running; i++) {
                    r2 = r2 + deletes.getLong(i) + ",";
                    // Flushes when i is 300, 600 and so on, and at the last index. Example: 650
                    // ids go out as batches of 301 (indexes 0 to 300), 300 (301 to 600) and 49
                    // (601 to 649).
                    if ((i > 0 && i % 300 == 0) || i == attCount - 1) {
                        if (database.updateRows("zattraction", "zidmtrip IN (" + r2.substring(0, r2.length() - 1) + ")", values) > 0) {
                            // Tested on the comma-joined text of this batch only, and only when
                            // the update changed rows.
                            if (r2.contains(String.valueOf(accommodationAttractionId))) {
                                database.deleteInvalidVisits();
                            }
                            if (!hasDeletedPoi) {
                                // Once one batch reports visits, later batches skip this query; a
                                // single true is enough to trigger the reorder.
                                hasDeletedPoi = database.hasVisitsForAttractions(r2.substring(0, r2.length() - 1));
                            }
                        }
                        // Reset after every flush, whether or not the update changed rows, so no
                        // id is sent twice.
                        r2 = "";
                    }
                }
                if (hasDeletedPoi) {
                    // Runs after all batches, so trips are reordered once rather than once per
                    // batch.
                    database.reorderAllTrips();
                }
            } catch (Throwable e) {
            }

        }
    }

    /**
     * Deletes each listed graphic's file from the current guide's graphics folder, then its row in
     * the table named by externId. Each id has its own try block, so a bad id or failed lookup
     * skips only that entry.
     */
    private void removeGraphics(JSONArray deletes, String externId) {
        int i;
        if (deletes != null) {
            for (i = 0; i < deletes.length() && this.running; i++) {
                try {
                    int zidmtrip = deletes.getInt(i);
                    // Looked up before the row is deleted, since the row holds the file name.
                    String zimagefilename = database.getGraphicFileName(zidmtrip);
                    // File.delete returns false when the file is absent, so a missing image does
                    // not stop the row deletion below.
                    new File(StoragePaths.getInstance(context).getGraphicsDirOfCurrent(context) + "/graphics/" + zimagefilename).delete();
                    database.execute(externId, "zidmtrip=" + zidmtrip);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Removes listed pictures: the image store deletes the thumbnail pair for the file name, then
     * the row is deleted. Ids with no stored file name keep their row; each id has its own try
     * block.
     */
    private void removePictures(JSONArray deletes, String externId) {
        int i;
        if (deletes != null) {
            for (i = 0; i < deletes.length() && this.running; i++) {
                try {
                    int zidmtrip = deletes.getInt(i);
                    String zimagefilename = database.getPictureFileName(zidmtrip);
                    if (zimagefilename != null) {
                        imageStore.deleteThumbnailPair(zimagefilename);
                        database.execute(externId, "zidmtrip=" + zidmtrip);
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Upserts links between sort keys and the guide or subject they belong to. Server ids are
     * turned into local primary keys with findPrimaryKey; a row whose sort key is unknown locally
     * is skipped entirely, while an unresolved guide or subject only leaves that column unset.
     * Returns false when anything throws.
     */
    private boolean applySortKeyLinks(JSONArray arr, String name) {
        int i;
        // Guard shared by every apply method: a null array, or a null result from getTableSql for
        // the target table, returns false without touching the database.
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                int pk;
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    values.clear();
                    // A row with pk <= 0 is skipped so no link points at a missing sort key;
                    // applyUpdate handles the SortKey section before SortKeyModel, so new keys are
                    // already present here.
                    pk = database.findPrimaryKey(objMetas.optInt("sort_key_id"), "ZSORTKEY");
                    if (pk > 0) {
                        int mid = objMetas.optInt("id");
                        // Kept as an int because it also decides, below, whether the default reset
                        // runs.
                        int def = objMetas.optBoolean("default_sort_key") ? 1 : 0;
                        values.put("ZDEFAULTKEY", def);
                        values.put("ZASCEND", objMetas.optBoolean("ascend") ? 1 : 0);
                        values.put("ZSORTKEY", pk);
                        values.put("zidmtrip", mid);
                        String modeltype = objMetas.optString("model_type");
                        int modelid = objMetas.optInt("model_id");
                        // Guide is tested first; a model type other than Guide or Subject stores
                        // the link without an owner column.
                        if ("Guide".equalsIgnoreCase(modeltype)) {
                            pk = database.findPrimaryKey(modelid, "ZGUIDE");
                            if (pk > 0) {
                                values.put("ZGUIDE", pk);
                            }
                        } else if ("Subject".equalsIgnoreCase(objMetas.optString("model_type"))) {
                            pk = database.findPrimaryKey(modelid, "ZSUBJECT");
                            if (pk > 0) {
                                values.put("ZSUBJECT", pk);
                            }
                        }

                        // Upsert pattern used throughout the class: update by server id and insert
                        // only when no row matched. The insert reuses the same values, so the new
                        // row also carries zidmtrip.
                        if (database.updateRows(name, "zidmtrip=?", values, new String[] {String.valueOf(mid)}) == 0)
                            database.insertRow(name, values);
                        // Keeps one default per owner: every link of the guide or subject is reset
                        // to 0 first, then this link is set back to 1. Swapping the two updates
                        // would clear the flag just written.
                        if (def == 1) {
                            values.clear();
                            // Needs a positive model id; with model_id missing optInt gives 0, the
                            // reset is skipped and other defaults stay in place.
                            if ("Guide".equalsIgnoreCase(modeltype) && modelid > 0) {
                                pk = database.findPrimaryKey(modelid, "ZGUIDE");
                                values.put("ZDEFAULTKEY", "0");
                                database.updateRows(name, "zguide="+pk, values);
                                values.put("ZDEFAULTKEY", "1");
                                database.updateRows(name, "zidmtrip="+mid+" and "+
                                                "zguide="+pk, values);
                            } else if ("Subject".equalsIgnoreCase(modeltype) && modelid > 0) {
                                pk = database.findPrimaryKey(modelid, "ZSUBJECT");
                                values.put("ZDEFAULTKEY", "0");
                                database.updateRows(name, "ZSUBJECT="+pk, values);
                                values.put("ZDEFAULTKEY", "1");
                                database.updateRows(name, "zidmtrip="+mid+" and "+
                                                "ZSUBJECT="+pk, values);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Upserts sort keys by server id, storing the id, name and SortKey value. Entries with an
     * empty SortKey string are ignored, so they neither create nor update rows.
     */
    private boolean applySortKeyNames(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);

                if (articlePicture != null) {
                    values.clear();
                    String sortKey = articlePicture.optString("SortKey");
                    if (!StringUtils.isEmpty(sortKey)) {
                        // Both the stored zidmtrip and the match use optInt, so a missing id is
                        // written and matched as "0".
                        values.put("zidmtrip", "" + articlePicture.optInt("id"));
                        values.put("zname", articlePicture.optString("name"));
                        values.put("ZSORTKEY", sortKey);

                        if (database.updateRows(name, "zidmtrip=?", values, new String[] {"" + articlePicture.optInt("id")}) == 0)
                            database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Updates currency rows by server id with rate, symbol and names. Unlike most writers it never
     * inserts, so a currency unknown locally is not added.
     */
    private boolean applyCurrencies(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    values.clear();
                    values.put("zidmtrip", articlePicture.optString("id"));
                    values.put("zrate", articlePicture.optString("rate"));
                    values.put("zsymbol", articlePicture.optString("symbol"));
                    values.put("zname", articlePicture.optString("name"));
                    values.put("zlongname", articlePicture.optString("long_name"));
                    database.updateRows(name, "zidmtrip=?", values, new String[] {"" + articlePicture.optInt("id")});
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Writes rating and vote count onto existing attractions matched by poi_id. No row is
     * inserted, so ratings for POIs not present locally are dropped.
     */
    private boolean applyRatings(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject rating = arr.optJSONObject(i);
                if (rating != null) {
                    values.clear();
                    // orDefaultInt turns a missing or non-numeric rating or vote count into 0.
                    values.put("zrating", AppUtils.orDefaultInt(rating.optString("rating"), 0));
                    values.put("znumberofvotes", AppUtils.orDefaultInt(rating.optString("number_of_votes"), 0));

                    database.updateRows(name, "zidmtrip=?", values, new String[]{rating.optString("poi_id")});
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Sets ZFEATURED to 1 only when "featured" equals "true" ignoring case; any other text,
     * including a missing field, gives 0. applyUpdate runs this after the Poi section, which
     * resets ZFEATURED to "0" on every POI change, so the flag ends up as this section says.
     */
    private boolean applyFeatured(JSONArray arr, String name) {
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject featured = arr.optJSONObject(i);
                if (featured != null) {
                    values.clear();
                    values.put("ZFEATURED", AppUtils.orDefault(featured.optString("featured"), "").equalsIgnoreCase("true") ? 1 : 0);
                    database.updateRows(name, "zidmtrip=?", values, new String[]{featured.optString("poi_id")});
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Upserts directed POI relations whose ZFROMPOI and ZTOPOI hold local attraction primary keys.
     * Both server ids must be positive and resolve to existing attractions; otherwise the entry is
     * skipped. Rows are matched by the relation's own server id.
     */
    private boolean applyPoiRelations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject poiRelation = arr.optJSONObject(i);
                if (poiRelation != null) {
                    int relationIdPk;
                    values.clear();
                    int idPk = poiRelation.optInt("poi_id");
                    if (idPk > 0) {
                        // The server id is replaced by the local key in the same variable, so from
                        // here on idPk is a local key.
                        idPk = database.findPrimaryKey(idPk, "zattraction");
                        if (idPk > 0) {
                            relationIdPk = poiRelation.optInt("relation_poi_id");
                            if (relationIdPk > 0)
                                relationIdPk = database.findPrimaryKey(relationIdPk, "zattraction");
                            if (relationIdPk > 0) {
                                values.put("ZFROMPOI", idPk);
                                values.put("ZTOPOI", relationIdPk);
                                String tripid = poiRelation.optString("id");
                                values.put("zidmtrip", tripid);
                                // Compared with <= 0, so any non-positive count from updateRows
                                // leads to an insert.
                                if (database.updateRows(name, "zidmtrip=?", values, new String[]{tripid}) <= 0) {
                                    database.insertRow(name, values);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Clears zemail on each listed attraction; the array holds plain server POI ids. Exceptions
     * are swallowed and the result is always true, and the finally block leaves values empty for
     * the next writer.
     */
    private boolean removePoiEmails(JSONArray arr, String entityName) {
        int attCount;
        if (arr != null) {
            try {
                attCount = arr.length();
                for (int i = 0; i < attCount && this.running; i++) {
                    values.clear();
                    values.put("zemail", "");
                    database.updateRows(entityName, "zidmtrip=?", values, new String[]{arr.optString(i)});
                }
            } catch (Throwable e) {
            } finally {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Writes the email of each entry onto the attraction whose zidmtrip equals poi_id. Returns
     * false for a null array or an exception and true otherwise; entries that are not objects are
     * skipped.
     */
    private boolean applyPoiEmails(JSONArray arr, String entityName) {
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length() && this.running; i++) {
                    JSONObject mail = arr.optJSONObject(i);
                    if (mail != null) {
                        values.clear();
                        values.put("zemail", mail.optString("email"));
                        database.updateRows(entityName, "zidmtrip=?", values, new String[]{mail.optString("poi_id")});
                    }
                }
            } catch (Throwable e) {
                return false;
            } finally {
                values.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern as removePoiEmails, blanking ZHOMEPAGE instead.
     */
    private boolean removePoiHomepages(JSONArray arr, String entityName) {
        int attCount;
        if (arr != null) {
            try {
                attCount = arr.length();
                for (int i = 0; i < attCount && this.running; i++) {
                    values.clear();
                    values.put("ZHOMEPAGE", "");
                    database.updateRows(entityName, "zidmtrip=?", values, new String[]{arr.optString(i)});
                }
            } catch (Throwable e) {
            } finally {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Same pattern as applyPoiEmails, copying "homepage" into ZHOMEPAGE.
     */
    private boolean applyPoiHomepages(JSONArray arr, String entityName) {
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length() && this.running; i++) {
                    JSONObject mail = arr.optJSONObject(i);
                    if (mail != null) {
                        values.clear();
                        values.put("ZHOMEPAGE", mail.optString("homepage"));
                        database.updateRows(entityName, "zidmtrip=?", values, new String[]{mail.optString("poi_id")});
                    }
                }
            } catch (Throwable e) {
                return false;
            } finally {
                values.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Same pattern as removePoiEmails, blanking ZPHONE.
     */
    private boolean removePoiPhones(JSONArray arr, String entityName) {
        int attCount;
        if (arr != null) {
            try {
                attCount = arr.length();
                for (int i = 0; i < attCount && this.running; i++) {
                    values.clear();
                    values.put("ZPHONE", "");
                    database.updateRows(entityName, "zidmtrip=?", values, new String[]{arr.optString(i)});
                }
            } catch (Throwable e) {
            } finally {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Same pattern as applyPoiEmails, copying "phone" into ZPHONE.
     */
    private boolean applyPoiPhones(JSONArray arr, String entityName) {
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length() && this.running; i++) {
                    JSONObject phone = arr.optJSONObject(i);
                    if (phone != null) {
                        values.clear();
                        values.put("ZPHONE", phone.optString("phone"));
                        database.updateRows(entityName, "zidmtrip=?", values, new String[]{phone.optString("poi_id")});
                    }
                }
            } catch (Throwable e) {
                return false;
            } finally {
                values.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Blanks all four address columns in one update, so a removal never leaves part of an address
     * behind.
     */
    private boolean removePoiAddresses(JSONArray arr, String entityName) {
        int attCount;
        if (arr != null) {
            try {
                attCount = arr.length();
                for (int i = 0; i < attCount && this.running; i++) {
                    values.clear();
                    values.put("ZHOUSENO", "");
                    values.put("ZSTREET", "");
                    values.put("ZZIP", "");
                    values.put("ZMUNICIPALITY", "");
                    database.updateRows(entityName, "zidmtrip=?", values, new String[]{arr.optString(i)});
                }
            } catch (Throwable e) {
            } finally {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Copies house_no, street, zip and municipality. optString turns a missing key into an empty
     * string, so an entry without a zip clears ZZIP. zaddress, which applyPois builds from house
     * number and street, is not touched here.
     */
    private boolean applyPoiAddresses(JSONArray arr, String entityName) {
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length() && this.running; i++) {
                    JSONObject address = arr.optJSONObject(i);
                    if (address != null) {
                        values.clear();
                        values.put("ZHOUSENO", address.optString("house_no"));
                        values.put("ZSTREET", address.optString("street"));
                        values.put("ZZIP", address.optString("zip"));
                        values.put("ZMUNICIPALITY", address.optString("municipality"));
                        database.updateRows(entityName, "zidmtrip=?", values, new String[]{address.optString("poi_id")});
                    }
                }
            } catch (Throwable e) {
                return false;
            } finally {
                values.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Resets latitude and longitude to "0.0" and the four precomputed trig columns to 0 for each
     * listed POI.
     */
    private boolean removePoiLocations(JSONArray arr, String entityName) {
        int attCount;
        if (arr != null) {
            try {
                attCount = arr.length();
                for (int i = 0; i < attCount && this.running; i++) {
                    values.clear();
                    values.put("ZLATITUDE", "0.0");
                    values.put("ZLONGITUDE", "0.0");
                    values.put("ZSINLAT", 0);
                    values.put("ZCOSLAT", 0);
                    values.put("ZSINLON", 0);
                    values.put("ZCOSLON", 0);
                    database.updateRows(entityName, "zidmtrip=?", values, new String[]{arr.optString(i)});
                }
            } catch (Throwable e) {
            } finally {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Stores latitude and longitude plus the sine and cosine of each in radians. Example: latitude
     * 60 gives ZSINLAT about 0.866 and ZCOSLAT 0.5, and longitude 0 gives ZSINLON 0 and ZCOSLON 1.
     * A missing coordinate comes back from optDouble as NaN, which then flows into its two derived
     * columns too.
     */
    private boolean applyPoiLocations(JSONArray arr, String entityName) {
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length() && this.running; i++) {
                    JSONObject location = arr.optJSONObject(i);
                    if (location != null) {
                        values.clear();
                        final double latitude = location.optDouble("latitude");
                        final double longitude = location.optDouble("longitude");
                        values.put("ZLATITUDE", latitude);
                        values.put("ZLONGITUDE", longitude);
                        values.put("ZSINLAT", Math.sin(GeoUtils.toRadians(latitude)));
                        values.put("ZCOSLAT", Math.cos(GeoUtils.toRadians(latitude)));
                        values.put("ZSINLON", Math.sin(GeoUtils.toRadians(longitude)));
                        values.put("ZCOSLON", Math.cos(GeoUtils.toRadians(longitude)));
                        database.updateRows(entityName, "zidmtrip=?", values, new String[]{location.optString("poi_id")});
                    }
                }
            } catch (Throwable e) {
                return false;
            } finally {
                values.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Blanks zcategory for each listed POI id; always returns true.
     */
    private boolean removePoiCategories(JSONArray arr, String entityName) {
        int attCount;
        if (arr != null) {
            try {
                attCount = arr.length();
                for (int i = 0; i < attCount && this.running; i++) {
                    values.clear();
                    // zsubject, which applyPoiCategories writes together with zcategory, keeps its
                    // value.
                    values.put("zcategory", "");
                    database.updateRows(entityName, "zidmtrip=?", values, new String[]{arr.optString(i)});
                }
            } catch (Throwable e) {
            } finally {
                values.clear();
            }
        }
        return true;
    }

    /**
     * Assigns each POI its category and, when one is found, the subject that owns it. The server
     * category id is turned into a local value by getCategoryId, and getSubjectIdByCategory is
     * called with that result. Entries without a poi_id are skipped.
     */
    private boolean applyPoiCategories(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                String tripid;
                JSONObject category = arr.optJSONObject(i);
                if (category != null && !StringUtils.isEmpty(tripid = category.optString("poi_id"))) {
                    values.clear();
                    final String categoryName = database.getCategoryId(category.optString("category_id"));
                    values.put("zcategory", categoryName);
                    final int subjectId = database.getSubjectIdByCategory(categoryName);
                    // A negative subject id means none was found; zsubject is then left as it was
                    // rather than overwritten.
                    if(subjectId >= 0) {
                        values.put("zsubject", String.valueOf(subjectId));
                    }
                    database.updateRows(name, "zidmtrip=?", values, new String[] {tripid});
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Upserts hotel descriptions keyed by id plus language. Entries without attraction, id or
     * language code are skipped. The row stores zidmtrip, so later updates find it.
     */
    private boolean applyHotelDescriptions(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    // getAttractionId turns the server POI id into the local attraction id as
                    // text, and getLanguageCode the language id into a language code; an empty
                    // result for either skips the entry.
                    final String attractionId = database.getAttractionId(articlePicture.optString("poi_id"));
                    final String tripId = articlePicture.optString("id");
                    final String language = database.getLanguageCode(articlePicture.optString("language_id"));
                    if (!StringUtils.isEmpty(attractionId) && !StringUtils.isEmpty(tripId) && !StringUtils.isEmpty(language)) {
                        values.clear();
                        values.put("zattraction", attractionId);
                        values.put("zidmtrip", tripId);
                        values.put("ZLANGUAGE", language);
                        values.put("ZBODY", articlePicture.optString("body"));
                        // Keyed by id and language together, so one server id can hold a row per
                        // language.
                        if (database.updateRows(name, " zidmtrip=? and ZLANGUAGE=? ", values, new String[] {tripId, language}) == 0)
                            database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (values != null)
                values.clear();
        }
        return true;
    }

    /**
     * Links attractions to hotel facilities by inserting one row per entry. There is no update
     * step, so only deleteRows for the PoiHotelFacility removals takes rows away. Both local ids
     * must be non-empty or the entry is skipped.
     */
    private boolean applyPoiHotelFacilities(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    final String attractionId = database.getAttractionId(articlePicture.optString("poi_id"));
                    final String facilityId = database.getHotelFacilityId(articlePicture.optString("hotel_facility_id"));
                    if (attractionId != null && attractionId.length() > 0 && facilityId != null && facilityId.length() > 0) {
                        values.clear();
                        values.put("zattraction", attractionId);
                        values.put("zhotelfacility", facilityId);
                        values.put("zidmtrip", articlePicture.optString("id"));
                        database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Copies operation-hour entries generically: each JSON key becomes a column name and is kept
     * only if that name appears in the table's SQL text. Dates become elapsed seconds, the POI id
     * becomes the local attraction id, and boolean-like text becomes 1 or 0. Rows are upserted by
     * server id; a failed insert returns false at once, and a parse error ends the method through
     * the catch, also with false.
     */
    private boolean applyOperationHours(JSONArray arr, String name) {
        int i;
        boolean z = true;
        if (arr == null) {
            return false;
        }
        String str;
        // Read once and reused for every key's column check.
        String tableSql = database.getTableSql(name);
        if (tableSql == null) {
            return false;
        }
        try {
            // Date-only pattern; a value that does not match throws ParseException, which ends the
            // whole method with false.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            i = 0;
            while (i < arr.length() && this.running) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    values.clear();
                    final Iterator<String> keys = articlePicture.keys();
                    while (keys.hasNext()) {
                        final String key3 = keys.next().toString();
                        String value3 = articlePicture.optString(key3);
                        if (value3 != null) {
                            // Example mappings: poi_id becomes zattraction, id becomes zidmtrip,
                            // and a key such as open_time becomes zopentime (underscores removed,
                            // z prefix, lower case).
                            if (key3.equalsIgnoreCase("poi_id")) {
                                str = "attraction";
                            } else if (key3.equalsIgnoreCase("id")) {
                                str = "idmtrip";
                            } else {
                                str = key3;
                            }
                            String column3 = ("z" + str.replaceAll("_", "")).toLowerCase(Locale.getDefault());
                            // A substring test on the lower-cased table SQL; keys without a
                            // matching column are dropped without notice.
                            if (tableSql.toLowerCase(Locale.getDefault()).contains(column3.toLowerCase(Locale.getDefault()))) {
                                if(column3.equalsIgnoreCase("zondate") || column3.equalsIgnoreCase("zenddate")
                                        || column3.equalsIgnoreCase("zstartdate")) {
                                    // A literal "null" date is skipped entirely, so an update
                                    // keeps the column's old value and an insert leaves it unset.
                                    if(value3.equalsIgnoreCase("null"))
                                        continue;
                                    // Stored as text: the epoch milliseconds of the parsed date go
                                    // through AppUtils.elapsedSeconds.
                                    value3 = ""+ AppUtils.elapsedSeconds(df.parse(value3).getTime());
                                } else if(column3.equalsIgnoreCase("zattraction")) {
                                    value3 = database.getAttractionId(value3);
                                } else {
                                    // Other "null" values become "0", unlike dates; any value that
                                    // is not true, false or null is stored as given.
                                    if (value3.equalsIgnoreCase("true")) {
                                        value3 = "1";
                                    } else if (value3.equalsIgnoreCase("false")) {
                                        value3 = "0";
                                    } else if (value3.equalsIgnoreCase("null")) {
                                        value3 = "0";
                                    }
                                }
                                values.put(column3, value3);
                            }
                        }
                    }

                    if (database.updateRows(name, "zidmtrip=?", values, new String[]{articlePicture.optString("id")}) == 0) {
                        long inserted = database.insertRow(name, values);
                        // -1 is the failed-insert result; returning here abandons the remaining
                        // entries.
                        if(inserted == -1)
                            return false;
                    }
                }
                i++;
            }
        } catch (Throwable e) {
            z = false;
        }
        return z;
    }

    /**
     * Upserts POI price rows by server id, resolving the attraction and the price category to
     * local primary keys. An unresolved key (-1) is stored as an empty string rather than -1.
     * applyUpdate handles PriceCategory well before PoiPriceCategory, so new categories resolve
     * here.
     */
    private boolean applyPoiPriceCategories(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    values.clear();
                    values.put("zidmtrip", articlePicture.optString("id"));
                    final String poiId = articlePicture.optString("poi_id");
                    // findPrimaryKeyByTrip takes the server id as text and returns -1 when nothing
                    // matches, the case handled on the next line.
                    final int attractionId = database.findPrimaryKeyByTrip(poiId, "zattraction");
                    values.put("zattraction", attractionId == -1 ? "" : String.valueOf(attractionId));

                    final int categoryId = database.findPrimaryKeyByTrip(articlePicture.optString("price_category_id"), "ZPRICECATEGORY");
                    values.put("zpricecategory", categoryId == -1 ? "" : String.valueOf(categoryId));
                    values.put("zprice", articlePicture.optString("price"));
                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {articlePicture.optString("id")}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Upserts nearby-POI pairs by server id. zidpoi and zidnearbypoi keep the server ids as sent,
     * with no local key lookup, and ztype is always "0".
     */
    private boolean applyNearbyPois(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    int zidpoi;
                    values.clear();
                    zidpoi = articlePicture.optInt("poi_id");
                    String zidmtrip = articlePicture.optString("id");
                    values.put("zidmtrip", zidmtrip);
                    values.put("zidnearbypoi", articlePicture.optString("nearby_poi_id"));
                    values.put("zidpoi", zidpoi);
                    values.put("ztype", "0");
                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Upserts graphic metadata by server id, using a ContentValues private to each entry instead
     * of the shared buffer. The inner try lets a failing entry be skipped without ending the rest;
     * only a failure outside it returns false.
     */
    private boolean applyGraphics(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    try {
                        final ContentValues values = new ContentValues();
                        final String zidmtrip = articlePicture.optString("id");
                        values.put("zidmtrip", zidmtrip);
                        values.put("zcopyright", articlePicture.optString("copyright"));
                        values.put("zcopyrightowner", articlePicture.optString("copyright_owner"));
                        values.put("ZURI", articlePicture.optString("uri"));
                        values.put("zimagefilename", articlePicture.optString("real_path"));
                        values.put("ZPERMALINK", articlePicture.optString("permalink"));
                        if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                            database.insertRow("zgraphic", values);
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Percent-encodes a string byte by byte after converting it to UTF-8. Bytes at or below 0x20,
     * at or above 0x7F and the characters " % < > [ \ ] ^ ` { | } become %XX with upper-case hex;
     * everything else, including / ? & = and #, is copied as is. Examples: "a b" becomes "a%20b",
     * and "é" is the bytes C3 A9 and becomes "%C3%A9". A null or empty input returns "", and on
     * any exception the input is returned unencoded.
     */
    public static String urlEncode(String frag) {
        try {
            new NullTarget();
            if (StringUtils.isEmpty(frag))
                return "";
            final byte[] encoding = frag.getBytes("UTF-8");
            final StringBuilder sb = new StringBuilder(encoding.length);
            for (int i = 0; i < encoding.length; i++) {
                int ch = encoding[i];
                // Java bytes are signed, so 0xC3 arrives as -61; adding 256 restores 195 before
                // the range test.
                if (ch < 0)
                    ch += 256;
                if ((ch <= 0x20) || (ch >= 0x7F) || ('"' == ch) || ('%' == ch)
                        || ('<' == ch) || ('>' == ch) || (' ' == ch) || ('[' == ch)
                        || ('\\' == ch) || (']' == ch) || ('^' == ch) || ('`' == ch)
                        || ('{' == ch) || ('|' == ch) || ('}' == ch)) {
                    // %% is a literal percent sign and %02X two upper-case hex digits, e.g. 32
                    // gives "%20".
                    sb.append(String.format("%%%02X", ch));
                } else {
                    sb.append((char) ch);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return frag;
        }
    }

    /**
     * Upserts picture rows and makes sure each has a media record. If the image file is missing
     * from the store, or getPictureId finds no positive id for its file name, any row with this
     * server id is deleted and saveMedia is given a fresh PoiUpload; the metadata update then
     * matches by file name. Each entry has its own try block, so a failing entry is skipped.
     */
    private boolean applyPictures(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject articlePicture = arr.optJSONObject(i);
                if (articlePicture != null) {
                    try {
                        final ContentValues values = new ContentValues();
                        // orDefault gives "" for a missing id, and Integer.valueOf on "" below
                        // throws, which the per-entry try catches, skipping the entry.
                        final String zidmtrip = AppUtils.orDefault(articlePicture.optString("id"), "");
                        values.put("zidmtrip", zidmtrip);
                        final String poiId = AppUtils.orDefault(articlePicture.optString("poi_id"), "");
                        final int attractionId = database.findPrimaryKeyByTrip(poiId, "zattraction");
                        values.put("zattraction", attractionId);
                        values.put("zbasename", AppUtils.orDefault(articlePicture.optString("basename"), ""));
                        values.put("zposition", AppUtils.orDefault(articlePicture.optString("position"), ""));
                        values.put("zcopyright", AppUtils.orDefault(articlePicture.optString("copyright"), ""));
                        values.put("zcopyrightowner", AppUtils.orDefault(articlePicture.optString("copyright_owner"), ""));
                        final String imageFileName = articlePicture.optString("image_file_name");
                        values.put("zimagefilename", AppUtils.orDefault(imageFileName, ""));
                        values.put("ZISMAIN", AppUtils.booleanToBit(articlePicture.optString("is_main")));
                        values.put("ZLATITUDE", AppUtils.orDefault(articlePicture.optString("latitude"), ""));
                        values.put("ZLONGITUDE", AppUtils.orDefault(articlePicture.optString("longitude"), ""));
                        values.put("ZURI", AppUtils.orDefault(articlePicture.optString("uri"), ""));
                        final int picPk = database.findPrimaryKeyByTrip(articlePicture.optString("poi_id"), "zattraction");
                        PoiUpload upload = new PoiUpload();
                        upload.tripId = Integer.valueOf(zidmtrip);
                        upload.attractionId = picPk;
                        upload.name = imageFileName;
                        upload.isActive = false;
                        upload.isMain = false;
                        // Either condition triggers the rebuild: the file is gone from the image
                        // store, or the database has no picture id for the name.
                        if(!new File(imageStore.getFilePath(imageFileName)).exists() ||
                                database.getPictureId(imageFileName)<=0) {
                            database.execute("zpicture", "zidmtrip="+zidmtrip);
                            database.saveMedia(upload, false);
                        }
                        // Matched by file name with LIKE rather than by server id, using the same
                        // name the PoiUpload above was given.
                        database.updateRows("zpicture", "ZIMAGEFILENAME like ?", values, new String[] {upload.name});
                        // When is_main is "true" (any case), setPictureByTripId is called with the
                        // server POI id and this file name.
                        if (AppUtils.orDefault(articlePicture.optString("is_main"), "").equalsIgnoreCase("true")) {
                            database.setPictureByTripId(articlePicture.optInt("poi_id"), imageFileName);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Upserts reviews inside a transaction. The local attraction id and language code are resolved
     * from server ids, the rating is parsed with 0 as fallback, and both timestamps are parsed
     * with the pattern below and stored as elapsed seconds. A timestamp that does not parse throws
     * and makes the method return false, leaving later entries unapplied; the finally block still
     * ends and commits the transaction.
     */
    private boolean applyReviews(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            // Pattern with a literal T and no zone or fraction. SimpleDateFormat.parse(String)
            // ignores trailing text, so a value with a zone suffix still parses, in the default
            // time zone.
            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    values.clear();
                    final String rating = objMetas.optString("rating");
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);
                    values.put("zattraction", database.getAttractionId(objMetas.optString("poi_id")));
                    values.put("zrating", ""+AppUtils.orDefaultInt(rating, 0));
                    values.put("zlanguage", database.getLanguageCode(objMetas.optString("language_id")));
                    values.put("ztext", objMetas.optString("text"));
                    values.put("zname", objMetas.optString("name"));
                    values.put("zupdatedat", ""+ AppUtils.elapsedSeconds(df.parse(objMetas.optString("updated_at")).getTime()));
                    values.put("zcreatedat", ""+AppUtils.elapsedSeconds(df.parse(objMetas.optString("created_at")).getTime()));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts booking contact rows in a transaction, keyed by server id plus local attraction id.
     * Entries whose POI is not present locally are skipped, so no booking row points at a missing
     * attraction.
     */
    private boolean applyBookingInfos(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    values.clear();
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);
                    values.put("ZAFFILIATEID", objMetas.optString("affiliate_id"));
                    values.put("ZCONTACTNAME", objMetas.optString("contact_name"));
                    values.put("ZWEBSITE", objMetas.optString("website"));
                    values.put("ZFAX", objMetas.optString("fax"));
                    values.put("ZPHONE", objMetas.optString("phone"));
                    values.put("ZZIP", objMetas.optString("zip"));
                    values.put("ZSTREET", objMetas.optString("street"));
                    values.put("ZHOUSENO", objMetas.optString("house_no"));
                    values.put("ZEMAIL", objMetas.optString("email"));
                    // The POI must already exist locally; applyUpdate handles the Poi section
                    // before PoiBookingInfo.
                    final int attractionId = database.findPrimaryKeyByTrip(objMetas.optString("poi_id"), "zattraction");
                    if (attractionId > 0) {
                        values.put("zattraction", attractionId);
                        if (database.updateRows(name, "zidmtrip=? and " +
                                "zattraction=?", values,
                                new String[] {zidmtrip, String.valueOf(attractionId)}) == 0)
                            database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts city-area names per language, matching on server id and language with LIKE, and
     * stores the city area as its local key; applyUpdate handles CityArea just before this section
     * so new areas resolve.
     */
    private boolean applyCityAreaTranslations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    values.clear();
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);
                    values.put("ZLANGUAGE", objMetas.optString("lang"));
                    values.put("ZNAME", objMetas.optString("name"));
                    values.put("ZCITYAREA",
                            database.findPrimaryKeyByTrip(objMetas.optString("city_area_id"), "ZCITYAREA"));

                    if (database.updateRows(name, "zidmtrip=? and " +
                            "ZLANGUAGE like ?", values, new String[] {zidmtrip, objMetas.optString("lang")}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts hotel facility names by server id alone; the language is stored as the raw lang
     * value and the facility as its local key from findPrimaryKeyByTrip.
     */
    private boolean applyHotelFacilityTranslations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zlanguage", objMetas.optString("lang"));
                    values.put("zname", objMetas.optString("name"));
                    values.put("zidmtrip", zidmtrip);
                    values.put("ZHOTELFACILITY",
                            database.findPrimaryKeyByTrip(objMetas.optString("hotel_facility_id"), "ZHOTELFACILITY"));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Same shape as applyHotelFacilityTranslations, linking each name to its local ZFACILITYTYPE
     * key.
     */
    private boolean applyFacilityTypeTranslations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zlanguage", objMetas.optString("lang"));
                    values.put("zname", objMetas.optString("name"));
                    values.put("zidmtrip", zidmtrip);
                    values.put("ZFACILITYTYPE",
                            database.findPrimaryKeyByTrip(objMetas.optString("facility_type_id"), "ZFACILITYTYPE"));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts the language list (code, name, position) by server id. It is the first section
     * applyUpdate handles, and several later writers call getLanguageCode to turn language ids
     * into codes.
     */
    private boolean applyLanguages(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);
                    values.put("zcode", objMetas.optString("code"));
                    values.put("zname", objMetas.optString("name"));
                    values.put("zposition", objMetas.optString("position"));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts hotel facilities, each holding only its server id and the local key of its facility
     * type; their names come from the translation section handled next in applyUpdate.
     */
    private boolean applyHotelFacilities(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    final String zidmtrip = objMetas.optString("id");
                    values.put("ZFACILITYTYPE",
                            database.findPrimaryKeyByTrip(objMetas.optString("facility_type_id"), "ZFACILITYTYPE"));
                    values.put("zidmtrip", zidmtrip);

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts price category labels by server id, with the language id turned into a code by
     * getLanguageCode.
     */
    private boolean applyPriceCategoryLabels(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String zidmtrip = objMetas.optString("id");
                    values.put("zlanguage", database.getLanguageCode(objMetas.optString("language_id")));
                    values.put("zname", objMetas.optString("name"));
                    values.put("zidmtrip", zidmtrip);

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts price categories by server id with only a name.
     */
    private boolean applyPriceCategories(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String zidmtrip = objMetas.optString("id");
                    values.put("zname", objMetas.optString("name"));
                    values.put("zidmtrip", zidmtrip);

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts categories with name and local subject key, then copies the name onto the category
     * translation row for the current language. That second update finds the row by the local id
     * from getCategoryId and the current language code with LIKE, so the current language's
     * translation carries the same name even before CategoryTranslation is applied.
     */
    private boolean applyCategories(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String zidmtrip = objMetas.optString("id");
                    final String categoryName = objMetas.optString("name");
                    values.put("zname", categoryName);

                    values.put("zidmtrip", zidmtrip);

                    // Subjects are applied before categories in applyUpdate, so this lookup sees
                    // new subjects.
                    values.put("zsubject",
                            database.findPrimaryKeyByTrip(objMetas.optString("subject_id"), "zsubject"));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);

                    // Cleared so only zname is written to the translation row, not the category's
                    // zidmtrip or zsubject.
                    values.clear();
                    values.put("zname", categoryName);
                    database.updateRows("ZCATEGORYTRANSLATION", " zcategory = "+
                            database.getCategoryId(zidmtrip)+" and zlanguage like ? ", values,
                            new String[] {String.valueOf(database.getCurrentLanguageCode())});
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts ancillary entries by integer server id into ZANCILLARY and marks each active.
     * Colours get a leading # when it is missing, e.g. "ff8800" becomes "#ff8800" while "#ff8800"
     * is kept. The symbol number is turned into a character by intToHexChar, and source type and
     * subject are stored as local keys from findPrimaryKey.
     */
    private boolean applyAncillaries(JSONArray arr, String name) {
        int tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    tripId = objMetas.optInt("id");
                    values.put("zidmtrip", tripId);

                    values.put("zname", objMetas.optString("name"));

                    values.put("ZPRODUCT_SKU", objMetas.optString("product_sku"));

                    final String colorFrom = objMetas.optString("color_from");
                    values.put("ZCOLOR", colorFrom.startsWith("#") ? colorFrom : "#" + colorFrom);

                    values.put("ZSYMBOL", MtripUtils.intToHexChar(objMetas.optInt("symbol")));

                    values.put("ZURL", objMetas.optString("url"));

                    values.put("ZURLISTEMPLATE", objMetas.optString("url_is_template"));

                    values.put("ZACTIVE", "1");

                    values.put("ZAFFILIATE_ID", objMetas.optString("affiliate_id"));
                    values.put("ZAFFILIATE_SUB_ID", objMetas.optString("affiliate_sub_id"));

                    // Source types come from the Source section, which applyUpdate handles near
                    // the start.
                    final int sourceType = database.findPrimaryKey(objMetas.optInt("source_id"), "ZSOURCETYPE");
                    values.put("ZSOURCETYPE", sourceType);

                    values.put("ZSUBJECT",
                            database.findPrimaryKey(objMetas.optInt("subject_id"), "ZSUBJECT"));

                    // The id is an int concatenated into the selection, so only digits reach the
                    // SQL.
                    if (database.updateRows("ZANCILLARY", "zidmtrip=" + tripId, values) == 0)
                        database.insertRow("ZANCILLARY", values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts tags by integer server id with name, product SKU and a 1/0 visibility flag;
     * optBoolean gives false for a missing or unreadable value.
     */
    private boolean applyTags(JSONArray arr, String name) {
        int tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    tripId = objMetas.optInt("id");
                    values.put("zidmtrip", tripId);

                    values.put("zname", objMetas.optString("name"));

                    values.put("ZPRODUCT_SKU", objMetas.optString("product_sku"));

                    values.put("ZVISIBLE", objMetas.optBoolean("visible") ? 1 : 0);

                    if (database.updateRows("ZTAG", "zidmtrip=" + tripId, values) == 0)
                        database.insertRow("ZTAG", values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts tag-to-model links. The tag must exist locally, and for Poi, Article and Description
     * links the target must too, otherwise the entry is skipped. Any other model_type is stored
     * with only the tag and id.
     */
    private boolean applyModelTags(JSONArray arr, String name) {
        int foreignKey;
        int tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    int foreignKey2;
                    foreignKey = database.findPrimaryKey(objMetas.optInt("tag_id"), "ZTAG");
                    if (foreignKey > 0) {
                        values.put("ZTAG", foreignKey);
                        tripId = objMetas.optInt("id");
                        values.put("zidmtrip", tripId);
                        if ("Poi".equalsIgnoreCase(objMetas.optString("model_type"))) {
                            foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "zattraction");
                            if (foreignKey > 0) {
                                values.put("ZPOI", foreignKey);
                            } else {
                                // continue goes to the next entry; values is cleared at the top of
                                // the loop, so the partly filled row is discarded.
                                continue;
                            }
                        } else if ("Article".equalsIgnoreCase(objMetas.optString("model_type"))) {
                            foreignKey2 = database.findPrimaryKey(objMetas.optInt("model_id"), "zarticle");
                            if (foreignKey2 > 0) {
                                values.put("ZARTICLE", foreignKey2);
                            } else {
                                continue;
                            }
                        } else if ("Description".equalsIgnoreCase(objMetas.optString("model_type"))) {
                            foreignKey2 = database.findPrimaryKey(objMetas.optInt("model_id"), "zdescription");
                            if (foreignKey2 > 0) {
                                values.put("ZDESC", foreignKey2);
                            } else {
                                continue;
                            }
                        }
                        if (database.updateRows("ZMODELTAG", "zidmtrip=" + tripId, values) == 0)
                            database.insertRow("ZMODELTAG", values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts name translations for several model types into ztranslation. Each branch resolves
     * model_id to a local key in its own table and tries three steps: update by server id and
     * language, then update the row for that model and language, then insert. Model types other
     * than the seven listed are ignored.
     */
    private boolean applyTranslations(JSONArray arr, String name) {
        int foreignKey;
        int tripId;
        String localCode;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String type = objMetas.optString("model_type");
                    tripId = objMetas.optInt("id");
                    localCode = database.getLanguageCode(objMetas.optString("language_id"));
                    values.put("zlanguage", localCode);
                    values.put("zidmtrip", tripId);
                    values.put("zname", objMetas.optString("name"));
                    values.put("zmodeltype", type);
                    if ("Poi".equalsIgnoreCase(type)) {
                        foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "ZATTRACTION");
                        values.put("ZATTRACTION", foreignKey);
                        // The second update overwrites an existing row for the same model and
                        // language, id included, instead of adding a second row for them.
                        if (database.updateRows("ztranslation", "zidmtrip=" + tripId + " and " +
                                "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                            if (database.updateRows("ztranslation", "ZATTRACTION=" + foreignKey + " and " +
                                    "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                                database.insertRow("ztranslation", values);
                    } else if ("Tag".equalsIgnoreCase(type)) {
                        foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "ZTAG");
                        values.put("ZTAG", foreignKey);
                        if (database.updateRows("ztranslation", "zidmtrip=" + tripId + " and " +
                                "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                            if (database.updateRows("ztranslation", "ZTAG=" + foreignKey + " and " +
                                    "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                                database.insertRow("ztranslation", values);
                    } else if ("PeriodType".equalsIgnoreCase(type)) {
                        foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "ZPERIODTYPE");
                        values.put("ZPERIODTYPE", foreignKey);
                        if (database.updateRows("ztranslation", "zidmtrip=" + tripId + " and " +
                                "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                            if (database.updateRows("ztranslation", "ZPERIODTYPE=" + foreignKey + " and " +
                                    "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                                database.insertRow("ztranslation", values);
                    } else if ("OperationHour".equalsIgnoreCase(type)) {
                        foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "ZOPERATIONHOUR");
                        values.put("ZOPERATIONHOUR", foreignKey);
                        if (database.updateRows("ztranslation", "zidmtrip=" + tripId + " and " +
                                "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                            if (database.updateRows("ztranslation", "ZOPERATIONHOUR=" + foreignKey + " and " +
                                    "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                                database.insertRow("ztranslation", values);
                    } else if ("PoiPriceCategory".equalsIgnoreCase(type)) {
                        foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "ZPOIPRICECATEGORY");
                        values.put("ZPOIPRICECATEGORY", foreignKey);
                        if (database.updateRows("ztranslation", "zidmtrip=" + tripId + " and " +
                                "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                            if (database.updateRows("ztranslation", "ZPOIPRICECATEGORY=" + foreignKey + " and " +
                                    "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                                database.insertRow("ztranslation", values);
                    } else if ("SortKey".equalsIgnoreCase(type)) {
                        foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "ZSORTKEY");
                        values.put("ZSORTKEY", foreignKey);
                        if (database.updateRows("ztranslation", "zidmtrip=" + tripId + " and " +
                                "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                            if (database.updateRows("ztranslation", "ZSORTKEY=" + foreignKey + " and " +
                                    "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                                database.insertRow("ztranslation", values);
                    } else if ("Ancillary".equalsIgnoreCase(type)) {
                        foreignKey = database.findPrimaryKey(objMetas.optInt("model_id"), "ZAncillary");
                        values.put("ZANCILLARY", foreignKey);
                        if (database.updateRows("ztranslation", "zidmtrip=" + tripId + " and " +
                                "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                            if (database.updateRows("ztranslation", "ZANCILLARY=" + foreignKey + " and " +
                                    "zlanguage=?", values, new String[] {String.valueOf(localCode)}) == 0)
                                database.insertRow("ztranslation", values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts category names per language. A row matches by server id, or, when its zidmtrip is
     * null, by local category and language; in the second case the update gives that row the
     * server id. The local category id is placed directly into the SQL text.
     */
    private boolean applyCategoryTranslations(JSONArray arr, String name) {
        String id;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String zidmtrip = objMetas.optString("id");
                    String localCode = objMetas.optString("lang");
                    final String categoryName = objMetas.optString("name");
                    values.put("zname", categoryName);

                    values.put("zlanguage", localCode);
                    values.put("zidmtrip", zidmtrip);

                    // getCategoryId turns the server category id into the local id used in both
                    // the column and the selection.
                    id = database.getCategoryId(objMetas.optString("category_id"));
                    values.put("ZCATEGORY", id);

                    if (database.updateRows(name, "zidmtrip=?" +
                            " " + " or (zidmtrip is null and " +
                            "zcategory = " + id + " and " +
                            "zlanguage like ?) ",
                        values, new String[] {zidmtrip, localCode}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts subjects and marks each active. The three display flags and the favourites flag are
     * stored as 1/0 from optBoolean, and ZTYPE takes subject_type as text.
     */
    private boolean applySubjects(JSONArray arr, String name) {
        String tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    tripId = objMetas.optString("id");
                    values.put("zname", objMetas.optString("name"));

                    values.put("zidmtrip", tripId);

                    values.put("zposition", objMetas.optString("position"));

                    String str = objMetas.optString("color_from");
                    // A colour is written only when color_from is non-empty, and always gets a #
                    // prepended, unlike ancillaries, which first check for one.
                    if(!StringUtils.isEmpty(str))
                        values.put("zcolor", "#" + str);

                    values.put("zsymbol", MtripUtils.intToHexChar(objMetas.optInt("symbol")));

                    values.put("ZSHOW_ON_MAP",
                        objMetas.optBoolean("show_on_map") ? 1 : 0);
                    values.put("ZSHOW_PICTURE",
                        objMetas.optBoolean("show_picture") ? 1 : 0);
                    values.put("ZSHOW_RATING ",
                        objMetas.optBoolean("show_rating") ? 1 : 0);
                    values.put("ZIS_IN_GENIUS_FAV",
                        objMetas.optBoolean("is_in_genius_fav") ? 1 : 0);

                    values.put("ZTYPE",
                        objMetas.optString("subject_type"));

                    values.put("zactive", "1");

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {tripId}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts areas with name and local city key. applyRemovalsAndChanges calls it for both the
     * CityArea and BoundingBox sections, each with its own table name.
     */
    private boolean applyCityAreas(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zname", objMetas.optString("name"));

                    values.put("zidmtrip", zidmtrip);

                    values.put("zcity",
                            database.findPrimaryKeyByTrip(objMetas.optString("city_id"), "zcity"));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts cities with local keys for guide, currency and country. Currency and country are
     * written whatever findPrimaryKeyByTrip returns, and position falls back to 0 when missing.
     */
    private boolean applyCities(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    // The guide column is written only when the guide resolves, so a failed lookup
                    // keeps the existing link on an update.
                    final int guideId = database.findPrimaryKeyByTrip(objMetas.optString("guide_id"), "zguide");
                    if (guideId > 0) {
                        values.put("zguide", guideId);
                    }
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zname", objMetas.optString("name"));
                    values.put("zposition", objMetas.optInt("position", 0));
                    values.put("zidmtrip", zidmtrip);
                    values.put("zproductsku", objMetas.optString("product_sku"));
                    values.put("ZSYNCWITHBOOKINGCOM", AppUtils.booleanToBit(objMetas.optString("sync_with_booking_com")));
                    values.put("zidmtrip", zidmtrip);
                    values.put("ZCURRENCY",
                            database.findPrimaryKeyByTrip(objMetas.optString("currency_id"), "ZCURRENCY"));
                    values.put("zcountry",
                            database.findPrimaryKeyByTrip(objMetas.optString("country_id"), "zcountry"));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts period types with name and position by server id.
     */
    private boolean applyPeriodTypes(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zname", objMetas.optString("name"));
                    // A name equal to "Accommodation" (any case) gives ZISACCOMMODATION 1; every
                    // other name gives 0.
                    if (objMetas.optString("name").equalsIgnoreCase("Accommodation")) {
                        values.put("ZISACCOMMODATION", 1);
                    } else {
                        values.put("ZISACCOMMODATION", 0);
                    }
                    // Exactly one allowed item gives ZCLOSEADDAFTERSELECTION 1; any other count,
                    // including a missing one (optInt gives 0), gives 0.
                    if (objMetas.optInt("max_items") == 1) {
                        values.put("ZCLOSEADDAFTERSELECTION", 1);
                    } else {
                        values.put("ZCLOSEADDAFTERSELECTION", 0);
                    }
                    values.put("ZPOSITION", objMetas.optInt("position"));
                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts region types by integer server id with name and product SKU.
     */
    private boolean applyRegionTypes(JSONArray arr, String name) {
        int i, tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);

                values.clear();

                if (objMetas != null) {
                    // Written only when the key is present, so an update without it keeps the
                    // stored importance.
                    if (objMetas.has("importance"))
                        values.put("ZIMPORTANCE", objMetas.optInt("importance"));
                    values.put("zname", objMetas.optString("name"));

                    values.put("ZPRODUCT_SKU", objMetas.optString("product_sku"));

                    tripId = objMetas.optInt("id");
                    values.put("zidmtrip", tripId);

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {String.valueOf(tripId)}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts source links. The source type must resolve locally, and the model column chosen by
     * model_type holds a local key. applyUpdate calls this for both the ModelSource and the
     * PoiGuideSource sections.
     */
    private boolean applySources(JSONArray arr, String name) {
        int i, tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    int sourceId = database.findPrimaryKey(objMetas.optInt("source_id"), "ZSourceType");
                    if(sourceId > 0) {
                        values.put("ZSOURCETYPE", sourceId);
                        values.put("ZURL", objMetas.optString("external_link"));
                        String modeltype = objMetas.optString("model_type");
                        if ("Poi".equalsIgnoreCase(modeltype)) {
                            values.put("ZPOI", database.findPrimaryKey(objMetas.optInt("model_id"), "ZATTRACTION"));
                        } else if ("Picture".equalsIgnoreCase(modeltype)) {
                            values.put("ZPICTURE", database.findPrimaryKey(objMetas.optInt("model_id"), "ZPICTURE"));
                        } else if ("Article".equalsIgnoreCase(modeltype)) {
                            values.put("ZARTICLE", database.findPrimaryKey(objMetas.optInt("model_id"), "ZARTICLE"));
                        } else if ("Review".equalsIgnoreCase(modeltype)) {
                            values.put("ZREVIEW", database.findPrimaryKey(objMetas.optInt("model_id"), "ZREVIEW"));
                        } else if ("Description".equalsIgnoreCase(modeltype)) {
                            values.put("ZDESC", database.findPrimaryKey(objMetas.optInt("model_id"), "ZDESCRIPTION"));
                        }
                        // The server id comes from id, or from model_source_id when id is absent.
                        if (objMetas.has("id"))
                            tripId = objMetas.optInt("id");
                        else
                            tripId = objMetas.optInt("model_source_id");
                        values.put("zidmtrip", tripId);
                        if (database.updateRows(name, "zidmtrip=?", values, new String[]{String.valueOf(tripId)}) == 0)
                            database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Links graphics to cities; applyUpdate handles Graphic just before GraphicCity.
     */
    private boolean applyGraphicCities(JSONArray arr, String name) {
        int i, tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    int cityId = database.findPrimaryKey(objMetas.optInt("city_id"), "zcity");

                    int graphicId = database.findPrimaryKey(objMetas.optInt("graphic_id"), "zgraphic");

                    // Both keys must resolve, otherwise the entry is skipped and no partial link
                    // is written.
                    if(cityId > 0 && graphicId > 0) {
                        values.put("zcity", cityId);
                        values.put("zgraphic", graphicId);
                        tripId = objMetas.optInt("id");
                        values.put("zidmtrip", tripId);
                        if (database.updateRows(name, "zidmtrip=?", values, new String[]{String.valueOf(tripId)}) == 0)
                            database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts source types with a 1/0 visibility flag; applyUpdate handles them near the start
     * because applySources and applyAncillaries look them up.
     */
    private boolean applySourceTypes(JSONArray arr, String name) {
        int i, tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    tripId = objMetas.optInt("id");
                    values.put("zidmtrip", tripId);
                    values.put("zname", objMetas.optString("name"));
                    values.put("ZVISIBLE", objMetas.optBoolean("visible") ? 1 : 0);
                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {String.valueOf(tripId)}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Links subjects to period types; applyUpdate handles PeriodType just before this section.
     */
    private boolean applyPeriodTypeSubjects(JSONArray arr, String name) {
        int i, tripId;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                final JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    int subject = database.findPrimaryKey(objMetas.optInt("subject_id"), "ZSUBJECT");
                    int period = database.findPrimaryKey(objMetas.optInt("period_type_id"), "ZPERIODTYPE");
                    // An entry whose subject or period type cannot be resolved is skipped.
                    if(subject > 0 && period > 0) {
                        values.put("ZSUBJECT", subject);
                        values.put("ZPERIODTYPE", period);
                        tripId = objMetas.optInt("id");
                        values.put("zidmtrip", tripId);
                        if (database.updateRows(name, "zidmtrip=?", values, new String[]{String.valueOf(tripId)}) == 0)
                            database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Writes name, SKU and container flag onto guides that already exist, matched by server id.
     */
    private boolean applyGuides(JSONArray arr, String name) {
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String zidmtrip = objMetas.optString("id");
                    values.put("zname", objMetas.optString("name"));

                    values.put("ZSKU", objMetas.optString("product_sku"));

                    // Written only when booleanToBit returns a non-empty string, so an unusable
                    // value keeps the stored flag.
                    String str = AppUtils.booleanToBit(objMetas.optString("is_container"));
                    if(!StringUtils.isEmpty(str))
                        values.put("ZISCONTAINER", str);

                    // guides are only updated, an unknown guide stops the sync
                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        return false;
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts article categories by server id and marks each active.
     */
    private boolean applyArticleCategories(JSONArray arr, String name) {
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String zidmtrip = objMetas.optString("id");
                    values.put("zname", objMetas.optString("name"));

                    values.put("zidmtrip", zidmtrip);

                    values.put("ZISACTIVE", "1");

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts articles with local keys for category, city and guide from findPrimaryKeyByTrip;
     * position is stored as text.
     */
    private boolean applyArticles(JSONArray arr, String name) {
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String zidmtrip = objMetas.optString("id");
                    values.put("zarticlecategory",
                        database.findPrimaryKeyByTrip(objMetas.optString("article_category_id"), "ZARTICLECATEGORY"));

                    values.put("zcity",
                        database.findPrimaryKeyByTrip(objMetas.optString("city_id"), "ZCITY"));

                    values.put("zposition", objMetas.optString("position"));

                    values.put("zidmtrip", zidmtrip);

                    values.put("zguide",
                        database.findPrimaryKeyByTrip(objMetas.optString("guide_id"), "ZGUIDE"));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {zidmtrip}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts parent and child article links in ZSUBARTICLE, both stored as local article keys,
     * then stamps the child article's ZSUPERARTICLE with the local key of that link row.
     * deleteArticleSubarticles depends on this when it clears zsuperarticle by matching
     * ZSUBARTICLE primary keys.
     */
    private boolean applyArticleSubarticles(JSONArray arr, String name) {
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                values.clear();
                if (objMetas != null) {
                    String tripId = objMetas.optString("id");
                    int zarticleId = database.findPrimaryKeyByTrip(objMetas.optString("article_id"), "ZARTICLE");
                    int zsubarticleId = database.findPrimaryKeyByTrip(objMetas.optString("sub_article_id"), "ZARTICLE");
                    values.put("ZPARENT", zarticleId);
                    values.put("ZSUBARTICLE", zsubarticleId);

                    values.put("zidmtrip", tripId);

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {tripId}) == 0)
                        database.insertRow(name, values);

                    values.clear();
                    // Looked up after the upsert, so a just-inserted link already has its key.
                    zarticleId = database.findPrimaryKeyByTrip(tripId, "ZSUBARTICLE");
                    values.put("ZSUPERARTICLE", zarticleId);
                    database.updateRows("ZARTICLE", "zidmtrip=?", values,
                            new String[] {objMetas.optString("sub_article_id")});
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts descriptions by server id, storing the local attraction id, language code, HTML
     * text, external link, local article key and subject text.
     */
    private boolean applyDescriptions(JSONArray arr, String name) {
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);

                values.clear();

                if (objMetas != null) {
                    String tripId = objMetas.optString("id");
                    values.put("zidmtrip", tripId);

                    String poiTrip = objMetas.optString("poi_id");
                    values.put("zattraction",
                            database.getAttractionId(poiTrip));

                    String langTrip = objMetas.optString("language_id");
                    values.put("zlanguage", database.getLanguageCode(langTrip));

                    values.put("ztexthtml", objMetas.optString("text_html"));

                    values.put("zexternallink", objMetas.optString("external_link"));

                    values.put("zarticle",
                            database.findPrimaryKeyByTrip(objMetas.optString("article_id"), "zarticle"));

                    // orDefault keeps a missing subject as an empty string.
                    values.put("zsubject", AppUtils.orDefault(objMetas.optString("subject"), ""));

                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {tripId}) == 0)
                        database.insertRow(name, values);

                    String poiName = objMetas.optString("poi_name");
                    // A poi_name that is non-empty and not the literal "null" is also saved as the
                    // attraction's name translation in the same language.
                    if(poiName != null && poiName.length() > 0 && !poiName.equalsIgnoreCase("null")){
                        values.clear();
                        database.saveTranslation(database.findPrimaryKeyByTrip(poiTrip, "zattraction"),
                            poiName, database.getLanguageCode(langTrip));
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts attractions. Each change marks the POI active and not featured; the PoiFeatured
     * section later in applyUpdate sets the flag again. A failed insert returns false at once, and
     * the transaction is still ended and committed in finally.
     */
    private boolean applyPois(JSONArray arr, String name) {
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);

                if (objMetas != null) {
                    values.clear();

                    // zcity is first set from the area's city; the later put for city_id replaces
                    // it, since ContentValues keeps only the last value per key.
                    values.put("zcityarea",
                            database.findPrimaryKeyByTrip(objMetas.optString("city_area_id"), "zcityarea"));

                    values.put("zcity",
                        database.getCityIdByArea(objMetas.optString("city_area_id")));

                    String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);

                    values.put("zname", objMetas.optString("name"));

                    String val = objMetas.optString("phone2");
                    values.put("zphone2", val);

                    String street = objMetas.optString("street");
                    values.put("zstreet", street);
                    String houseNo = objMetas.optString("house_no");
                    values.put("zhouseno", houseNo);
                    // zaddress joins house number and street with a space, e.g. "12" and "Main St"
                    // give "12 Main St". Without a street zaddress is not written, so an update
                    // keeps the old one.
                    if(!StringUtils.isEmpty(street)){
                        if(!StringUtils.isEmpty(houseNo))
                            values.put("zaddress", houseNo + " " + street);
                        else
                            values.put("zaddress", street);
                    }
                    values.put("zcity", database.getCityId(objMetas.optString("city_id")));

                    values.put("ZDURATION", objMetas.optString("visit_duration"));

                    values.put("zcontactname", objMetas.optString("contact_name"));

                    values.put("zbookingid", objMetas.optString("reservation_code"));

                    // A missing or non-numeric room count becomes -1.
                    values.put("ZNUMBEROFROOMS", AppUtils.orDefaultInt(objMetas.optString("nb_rooms"), -1));

                    val = objMetas.optString("price_range");
                    // Maps the text range to a digit, ignoring case: low gives 1, middle 2, high
                    // 3, and anything else 0.
                    values.put("ZPRICERANGE", val.equalsIgnoreCase("low")?"1":
                        (val.equalsIgnoreCase("middle")?"2":(val.equalsIgnoreCase("high")?"3":"0")));

                    values.put("ZISACTIVE", "1");

                    values.put("ZFEATURED", "0");

                    // Matched by server id; only a new row gets zpopularityrank -1, so an update
                    // keeps the rank set by updatePopularity.
                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {objMetas.optString("id")}) == 0) {
                        values.put("zpopularityrank", -1);
                        if (database.insertRow(name, values) == -1)
                            return false;
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Generic writer: each JSON key except id is renamed into a column by the replacement chain
     * below and kept only when the table SQL contains it. Empty values and the literal "null" are
     * skipped. Rows are upserted by numeric server id, and a failed insert returns false at once.
     */
    private boolean applyFacilityTypes(JSONArray arr, String name) {
        if (arr == null)
            return false;
        String tableSql = database.getTableSql(name);
        if (tableSql == null)
            return false;
        try {
            database.beginTransaction();
            final String tableSqlLower = tableSql.toLowerCase(Locale.getDefault());
            for (int i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    values.clear();
                    Iterator<String> keys = objMetas.keys();
                    while (keys.hasNext()) {
                        final String key3 = keys.next().toString();
                        final String value3 = objMetas.optString(key3);
                        new StringBuilder().append(key3).append("<<<<key:value>>>").append(value3);
                        // id is left out here; it is only used for matching and, for two tables,
                        // added before the insert below.
                        if ((!key3.equalsIgnoreCase("id")) && value3 != null && value3.length() > 0 && !value3.equalsIgnoreCase("null")) {
                            // maps the server key to the local column name
                            String column3 = "Z" + key3.replaceAll("visit_duration", "duration")
                                    .replaceAll("nb_rooms", "NUMBEROFROOMS")
                                    .replaceAll("reservation_code", "BOOKINGID")
                                    .replaceAll("nearby_poi_id", "idnearbypoi")
                                    .replaceAll("poi_id", "idmtrip").replaceAll("_id", "")
                                    .replaceAll("_", "").replaceAll("popularity", "POPULARITYRANK")
                                    .replaceAll("poi_name", "NAME");
                            // Examples through the chain: visit_duration becomes Zduration,
                            // nb_rooms becomes ZNUMBEROFROOMS and price_category_id becomes
                            // Zpricecategory; lang becomes Zlang and is renamed to zlanguage here.
                            if(column3.equalsIgnoreCase("zlang")) {
                                column3 = "zlanguage";
                            }

                            // Compared in lower case on both sides; the column is put with the
                            // case produced above.
                            if (tableSqlLower.contains((column3.toLowerCase(Locale.getDefault())))) {
                                if(column3.equalsIgnoreCase("zlanguage") &&
                                        name.equalsIgnoreCase("zcountry")) {
                                    // Only for a zcountry table is the language value converted by
                                    // getLanguageId, and only for a zcity table does a country
                                    // server id become a local zcountry key; every other value
                                    // goes through booleanToBit.
                                    values.put(column3, database.getLanguageId(value3));
                                } else if(column3.equalsIgnoreCase("zcountry") &&
                                        name.equalsIgnoreCase("zcity")) {
                                    values.put(column3, ""+database.findPrimaryKeyByTrip(value3, "zcountry"));
                                } else
                                    values.put(column3, AppUtils.booleanToBit(value3));
                                new StringBuilder(" KEY3:VALUE Z ").append(column3).append(":").append(value3);
                            } else {
                                new StringBuilder("NoSuchColumnException : ").append(column3).append(":").append(value3).append(" ORIGINAL KEY =").append(key3);
                            }
                        }
                    }

                    // Matched on the numeric form of id, so a missing id is matched as "0".
                    if (database.updateRows(name, "zidmtrip=?", values, new String[] {"" + objMetas.optInt("id")}) == 0) {
                        // For Zattraction and ZFacilityType the server id is added before the
                        // insert when values has no "zidmtrip" key yet.
                        if((name.equalsIgnoreCase("Zattraction") || name.equalsIgnoreCase("ZFacilityType")) &&
                                !values.containsKey("zidmtrip")) {
                            values.put("zidmtrip", "" + objMetas.optInt("id"));
                        }
                        if (database.insertRow(name, values) == -1) {
                            new StringBuilder("error updating ").append(name).append(" : ").append("zidmtrip=?");
                            return false;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Posts each POI the user suggested for the guide gUid as its own multipart request, then
     * marks the POI and its picture as suggested on success. The loop stops when running is
     * cleared, and everything runs inside a transaction that finally ends and commits. An
     * exception returns false.
     */
    public final boolean uploadSuggestedPois(String gUid) {
        try {
            database.beginTransaction();
            // An empty list sends nothing and returns true.
            final ArrayList<PointOfInterest> suggestedPois = database.getAttractions(language, gUid);
            final int count = suggestedPois.size();
            boolean submitted = true;
            if (count > 0) {
                final JSONObject wrappedJson = new JSONObject();
                for (final PointOfInterest poi : suggestedPois) {
                    if (this.running) {
                        // wrappedJson is reused and put replaces the previous POI, so each request
                        // carries exactly one suggestion.
                        wrappedJson.put("poi_suggestion", new JSONObject(poi.toJsonString()));
                        final MultipartParts composer = new MultipartParts();
                        composer.addPart("suggestion[data_type]", new StringBody("poi_suggestion", ContentType.TEXT_PLAIN));
                        // replace("\\n", " ") swaps the two-character JSON escape for a newline
                        // with a space in the serialized text.
                        composer.addPart("suggestion[data]", new StringBody(wrappedJson.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));
                        // The picture file is attached only when the POI has an icon name and the
                        // image store has that file.
                        if (poi.iconUrl != null && imageStore.exists(poi.iconUrl))
                            composer.addPart("suggestion[pictures_attributes][][image]", new FileBody(new File(imageStore.getFilePath(poi.iconUrl)), ContentType.DEFAULT_BINARY, poi.iconUrl));

                        HeaderList headers = new HeaderList();
                        // Uploads identify the guide by gUid instead of the SKU used for
                        // downloads, and encrypt the request description with secondaryKey.
                        headers.addHeader("X-mTrip-Prod", gUid + "|" + this.androidVersion);
                        headers.addHeader("X-mTrip-Dict", Base64.encode(AppUtils.encryptAes(buildRequestJson().getBytes("UTF-8"), this.secondaryKey)));

                        if (HttpClient.post("https://suggest.tripguide.example/suggestions", false, composer, headers).isSuccess()) {
                            database.markAttractionAndPictureSuggested(poi.dbId, poi.iconUrl);
                            submitted = true;
                        } else // didn't submit but move on
                            submitted = false;
                    } else {
                        break;
                    }
                }
            }
            return submitted;
        } catch (Exception ex) {
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return false;
    }

    /**
     * Sends all pending corrections in one "poi_correction" request holding a JSON array, and
     * clears them only after the server reports success. A failed post returns false, so the
     * corrections stay for the next attempt.
     */
    public final boolean uploadPoiCorrections() {
        final ArrayList<PoiDetails> corrections = database.getPoiCorrections();
        final int count = corrections.size();
        try {
            if (count>0){
                JSONArray jsonPois = new JSONArray();
                for (final PoiDetails poiSuggestion : corrections) {
                    JSONObject jsObj = new JSONObject(poiSuggestion.toJsonString());
                    jsonPois.put(jsObj);
                }
                final JSONObject wrappedJson = new JSONObject();
                wrappedJson.put("poi_correction", jsonPois);

                final MultipartParts composer = new MultipartParts();
                composer.addPart("suggestion[data_type]", new StringBody("poi_correction", ContentType.TEXT_PLAIN));
                composer.addPart("suggestion[data]", new StringBody(wrappedJson.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));

                HeaderList headers = new HeaderList();
                // Product header built from database.getProductSku() rather than a guide id.
                headers.addHeader("X-mTrip-Prod", database.getProductSku() + "|" + this.androidVersion);
                headers.addHeader("X-mTrip-Dict", Base64.encode(AppUtils.encryptAes(buildRequestJson().getBytes("UTF-8"), this.secondaryKey)));

                if(HttpClient.post("https://suggest.tripguide.example/suggestions", false, composer, headers).isSuccess())
                    database.clearPoiCorrections();
                else
                    return false;
            }
        } catch (Exception ex) {
            return true;
        }
        return true;
    }

    /**
     * Sends each suggestable picture in its own request with the image file, the server POI id and
     * the device id. When the file is gone from the image store the picture is marked suggested
     * without a request, so it is not tried again. A failure of one picture is swallowed and the
     * next is tried.
     */
    public final boolean uploadCorrectionPictures() {
        final ArrayList<Tally> uploadables = database.getSuggestablePictures();
        final int count = uploadables.size();
        int photoRank = 0;
        try{
            if (count > 0) {
                for (final Tally item : uploadables) {
                    if (this.running) {
                        // Entries without a file name are skipped and stay pending.
                        if (item.imageFileName == null)
                            continue;
                        try {
                            MultipartEntityBuilder mpBuilder = MultipartEntityBuilder.create();
                            mpBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            mpBuilder.setCharset(Charset.forName("UTF-8"));
                            mpBuilder.addPart("suggestion[data_type]", new StringBody("poi_correction", ContentType.TEXT_PLAIN));
                            if(imageStore.exists(item.imageFileName)) {
                                MultipartParts office = new MultipartParts();
                                office.addPart("suggestion[data_type]", new StringBody("poi_correction", ContentType.TEXT_PLAIN));
                                // photoRank is the array index inside the part names and grows
                                // only when a picture is sent, so the first request uses index 0,
                                // the second 1, and so on.
                                office.addPart("suggestion[pictures_attributes][" + photoRank + "][image]", new FileBody(new File(imageStore.getFilePath(item.imageFileName)), ContentType.DEFAULT_BINARY, item.imageFileName));
                                office.addPart("suggestion[pictures_attributes][" + photoRank + "][poi_id]", new StringBody("" + item.mtripId, ContentType.TEXT_PLAIN));
                                office.addPart("suggestion[pictures_attributes][" + photoRank + "][iphone_poi_id]", new StringBody(udid, ContentType.TEXT_PLAIN));
                                ++photoRank;

                                HeaderList headers = new HeaderList();
                                headers.addHeader("X-mTrip-Prod", database.getProductSku() + "|" + this.androidVersion);
                                headers.addHeader("X-mTrip-Dict", Base64.encode(AppUtils.encryptAes(buildRequestJson().getBytes("UTF-8"), this.secondaryKey)));

                                if(HttpClient.post("https://suggest.tripguide.example/suggestions", false, office, headers).isSuccess())
                                    database.markPictureSuggested(item.pictureId);
                            }else
                                database.markPictureSuggested(item.pictureId);
                        } catch (Exception e) {
                        }
                    } else
                        break;
                }
            }
        }catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Posts all of a guide's pending ratings in one request and marks them suggested on success; a
     * failed post or an exception returns false. The list is cleared in finally.
     */
    public final boolean uploadRatings(String gUid) {
        final ArrayList<RatingPayload> uploadables = database.getUserRatings(gUid);
        if (uploadables.size() > 0) {
            try {
                // When AppConfig.isCategoryPoiTranslated is true for this context the ratings are
                // marked suggested without any request.
                if (AppConfig.isCategoryPoiTranslated(context)) {
                    database.markUserRatingsSuggested(gUid);
                    return true;
                }
                JSONArray jsonRatings = new JSONArray();
                // Each rating is serialized with a prefix of the guide slug, an underscore and the
                // device id.
                final String prefix = database.getGuideSlug()+"_"+udid;
                for (RatingPayload rate : uploadables) {
                    JSONObject rateObj = new JSONObject(rate.toJsonString(prefix));
                    jsonRatings.put(rateObj);
                }

                final JSONObject wrappedJson = new JSONObject();
                wrappedJson.put("poi_rating", jsonRatings);

                final MultipartParts composer = new MultipartParts();
                composer.addPart("suggestion[data_type]", new StringBody("poi_rating", ContentType.TEXT_PLAIN));
                composer.addPart("suggestion[data]", new StringBody(wrappedJson.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));

                HeaderList headers = new HeaderList();
                headers.addHeader("X-mTrip-Prod", gUid + "|" + this.androidVersion);
                headers.addHeader("X-mTrip-Dict", Base64.encode(AppUtils.encryptAes(buildRequestJson().getBytes("UTF-8"), this.secondaryKey)));

                if (HttpClient.post("https://suggest.tripguide.example/suggestions", false, composer, headers).isSuccess())
                    database.markUserRatingsSuggested(gUid);
                else
                    return false;
            } catch (Exception ex) {
                return false;
            } finally {
                uploadables.clear();
            }
        }
        return true;
    }

    /**
     * Posts all pending reviews of a guide in one request and marks them suggested on success; a
     * failed post or an exception returns false.
     */
    public final boolean uploadReviews(String gUid) {
        final ArrayList<PoiJsonBuilder> uploadables = database.getReviews(gUid);

        if (uploadables.size() > 0) {
            try {
                JSONArray jsonReviews = new JSONArray();
                final String prefix = gUid + "_" + udid;
                JSONObject reviewObj;
                for (final PoiJsonBuilder review : uploadables) {
                    try {
                        // Each review is serialized with the prefix gUid + "_" + device id; one
                        // whose JSON fails to parse is left out of the request.
                        reviewObj = new JSONObject(review.toJsonWithIphoneId(prefix));
                        jsonReviews.put(reviewObj);
                    } catch (JSONException ex) {
                    }
                }

                jsonReviews.toString();
                final JSONObject wrappedJson = new JSONObject();
                wrappedJson.put("poi_review", jsonReviews);

                final MultipartParts composer = new MultipartParts();
                composer.addPart("suggestion[data_type]", new StringBody("poi_review", ContentType.TEXT_PLAIN));
                composer.addPart("suggestion[data]", new StringBody(wrappedJson.toString().replace("\\n", " "), ContentType.APPLICATION_JSON));

                HeaderList headers = new HeaderList();
                headers.addHeader("X-mTrip-Prod", gUid + "|" + this.androidVersion);
                headers.addHeader("X-mTrip-Dict", Base64.encode(AppUtils.encryptAes(buildRequestJson().getBytes("UTF-8"), this.secondaryKey)));

                if (HttpClient.post("https://suggest.tripguide.example/suggestions", false, composer, headers).isSuccess())
                    database.markReviewsSuggested(gUid);
                else
                    return false;
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads the update manifest and returns its body as text, or null when there is nothing to
     * apply or the request failed. The enclosing loop exists only for the single timeout retry,
     * granted once per instance through retries. 204 records the time, 200 returns the body read
     * as ISO_8859_1, and any other status returns null, as does running out of memory.
     */
    public final String fetchUpdateManifest() {
        while(true) {
            try {
                HttpURLConnection connection;
                try {
                    // Same headers, key and timeouts as httpGet.
                    connection = (HttpURLConnection)new URL("https://update.tripguide.example/updates.json").openConnection();

                    byte[] payload = AppUtils.encryptAes(buildRequestJson().getBytes("UTF-8"), this.encKey);

                    connection.addRequestProperty("X-mTrip-Prod", prodId + "|" + this.androidVersion);
                    connection.addRequestProperty("X-mTrip-Dict", Base64.encode(payload));
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                } catch (SocketTimeoutException ex) {
                    // a socket timeout is retried once
                    if (this.retries == 0) {
                        this.retries = 1;
                        continue;
                    }
                    // A second timeout, or one after an earlier retry on this instance, gives up
                    // with null.
                    ex.printStackTrace();
                    return null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }

                try {
                    // HttpURLConnection keeps the response code after the first read, so the
                    // second getResponseCode call below does not send a new request.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                        final long now = System.currentTimeMillis();
                        AppConfig.getInstance(database.context);
                        String appName = AppConfig.getAppName();
                        // On 204 the current time is stored as both the last update date and the
                        // last pop-up display, under keys suffixed with the app name.
                        AppPreferences.getInstance(context).putLong("KY_LAST_UPDATE_DATE_"+appName, now);
                        AppPreferences.getInstance(context).putLong("KY_LAST_POP_UP_DISPLAY_"+appName, now);
                        return null;
                    }
                } catch (Exception ex) {
                    return null;
                }

                try {
                    switch (connection.getResponseCode()) {
                        case HttpURLConnection.HTTP_OK:
                            // The body is returned as raw text; parsing into a JSONObject is left
                            // to the caller.
                            return AppUtils.readStream(connection.getInputStream(), "ISO_8859_1", false);
                        default:
                            break;
                    }
                    return null;
                } catch (SocketTimeoutException ex) {
                    // A timeout while reading gets the same single retry as one while connecting,
                    // restarting from a new connection.
                    if (this.retries == 0) {
                        this.retries = 1;
                        continue;
                    }
                    ex.printStackTrace();
                    return null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } catch (OutOfMemoryError ex) {
                // An OutOfMemoryError from reading a large body ends the method with null instead
                // of propagating.
                return null;
            }
        }
    }

    /**
     * Applies one parsed manifest section by section, in an order that fills referenced tables
     * (languages, currencies, sort keys, sources, guides, cities, subjects, categories) before
     * rows that look them up. For each section present, removals run before changes, and the key
     * is then removed, so the caller's manifest object loses every handled section. The writers'
     * results are ignored; false comes only from an escaping exception, and timeTag is stored as
     * the new data timestamp only if the run was not stopped.
     */
    public final boolean applyUpdate(JSONObject manifest, long timeTag) {
        try {
            new StringBuilder().append(timeTag);

            JSONObject obj = manifest.optJSONObject("Language");
            if (!this.isInvalid(obj)) {
                // Removals go first, so a changed row that was also listed for removal is written
                // again by the changes step.
                deleteRows(obj.optJSONArray("removals"), "ZLANGUAGE");
                applyLanguages(obj.optJSONArray("changes"), "ZLANGUAGE");
            }
            // Removed whether or not the section was present; JSONObject.remove of an absent key
            // does nothing.
            manifest.remove("Language");

            obj = manifest.optJSONObject("Currency");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZCURRENCY");
                applyCurrencies(obj.optJSONArray("changes"), "ZCURRENCY");
            }
            manifest.remove("Currency");

            obj = manifest.optJSONObject("SortKey");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZSortKey");
                applySortKeyNames(obj.optJSONArray("changes"), "ZSortKey");
            }
            manifest.remove("SortKey");

            obj = manifest.optJSONObject("CityType");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZRegionType");
                applyRegionTypes(obj.optJSONArray("changes"), "ZRegionType");
            }
            manifest.remove("CityType");

            obj = manifest.optJSONObject("Source");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZSourceType");
                applySourceTypes(obj.optJSONArray("changes"), "ZSourceType");
            }
            manifest.remove("Source");

            obj = manifest.optJSONObject("Guide");
            if (!this.isInvalid(obj)) {
                // applyGuides only updates existing guides; an unknown guide makes it return
                // false, but applyUpdate carries on with the next section.
                deleteRows(obj.optJSONArray("removals"), "ZGuide");
                applyGuides(obj.optJSONArray("changes"), "ZGuide");
            }
            manifest.remove("Guide");

            obj = manifest.optJSONObject("GuideTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZGuideTRANSLATION");
                applyGuideTranslations(obj.optJSONArray("changes"), "ZGuideTRANSLATION");
            }
            manifest.remove("GuideTranslation");

            obj = manifest.optJSONObject("City");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZCITY");
                // Cities come after languages, currencies and guides, whose local keys applyCities
                // looks up.
                applyCities(obj.optJSONArray("changes"), "ZCITY");
            }
            manifest.remove("City");

            obj = manifest.optJSONObject("CityTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZCITYTRANSLATION");
                applyCityTranslations(obj.optJSONArray("changes"), "ZCITYTRANSLATION");
            }
            manifest.remove("CityTranslation");

            obj = manifest.optJSONObject("CityArea");
            // City areas and bounding boxes go through the helper that pairs deleteRows with
            // applyCityAreas.
            this.applyRemovalsAndChanges(obj, "ZCITYAREA");
            manifest.remove("CityArea");

            obj = manifest.optJSONObject("BoundingBox");
            this.applyRemovalsAndChanges(obj, "ZBoundingBox");
            manifest.remove("BoundingBox");

            obj = manifest.optJSONObject("CityAreaTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZCITYAREATRANSLATION");
                applyCityAreaTranslations(obj.optJSONArray("changes"), "ZCITYAREATRANSLATION");
            }
            manifest.remove("CityAreaTranslation");

            obj = manifest.optJSONObject("Subject");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZSUBJECT");
                applySubjects(obj.optJSONArray("changes"), "ZSUBJECT");
            }
            manifest.remove("Subject");

            obj = manifest.optJSONObject("SubjectTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZSUBJECTTRANSLATION");
                applySubjectTranslations(obj.optJSONArray("changes"), "ZSUBJECTTRANSLATION");
            }
            manifest.remove("SubjectTranslation");

            obj = manifest.optJSONObject("Category");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZCATEGORY");
                applyCategories(obj.optJSONArray("changes"), "ZCATEGORY");
            }
            manifest.remove("Category");

            obj = manifest.optJSONObject("CategoryTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZCATEGORYTRANSLATION");
                applyCategoryTranslations(obj.optJSONArray("changes"), "ZCATEGORYTRANSLATION");
            }
            manifest.remove("CategoryTranslation");

            obj = manifest.optJSONObject("PriceCategory");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZPRICECATEGORY");
                applyPriceCategories(obj.optJSONArray("changes"), "ZPRICECATEGORY");
            }
            manifest.remove("PriceCategory");

            obj = manifest.optJSONObject("PriceCategoryLabel");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZPriceCategoryLabel");
                applyPriceCategoryLabels(obj.optJSONArray("changes"), "ZPriceCategoryLabel");
            }
            manifest.remove("PriceCategoryLabel");

            obj = manifest.optJSONObject("FacilityType");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZFacilityType");
                applyFacilityTypes(obj.optJSONArray("changes"), "ZFacilityType");
            }
            manifest.remove("FacilityType");

            obj = manifest.optJSONObject("FacilityTypeTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZFacilityTypeTranslation");
                applyFacilityTypeTranslations(obj.optJSONArray("changes"), "ZFacilityTypeTranslation");
            }
            manifest.remove("FacilityTypeTranslation");

            obj = manifest.optJSONObject("HotelFacility");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZHotelFacility");
                applyHotelFacilities(obj.optJSONArray("changes"), "ZHotelFacility");
            }
            manifest.remove("HotelFacility");

            obj = manifest.optJSONObject("HotelFacilityTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZHotelFacilityTranslation");
                applyHotelFacilityTranslations(obj.optJSONArray("changes"), "ZHotelFacilityTranslation");
            }
            manifest.remove("HotelFacilityTranslation");

            obj = manifest.optJSONObject("SortKeyModel");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZSORTKEYMODEL");
                applySortKeyLinks(obj.optJSONArray("changes"), "ZSORTKEYMODEL");
            }
            manifest.remove("SortKeyModel");

            obj = manifest.optJSONObject("Poi");
            if (!this.isInvalid(obj)) {
                // POI removals go through deleteAttractions, which sets ZISACTIVE to 0 and repairs
                // visits and trips, rather than through deleteRows.
                deleteAttractions(obj.optJSONArray("removals"));
                applyPois(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("Poi");

            obj = manifest.optJSONObject("PoiEmail");
            if (!this.isInvalid(obj)) {
                // The email, homepage, location, address, phone and category sections all target
                // ZATTRACTION; their removals blank columns rather than delete rows.
                removePoiEmails(obj.optJSONArray("removals"), "ZATTRACTION");
                applyPoiEmails(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiEmail");

            obj = manifest.optJSONObject("PoiHomepage");
            if (!this.isInvalid(obj)) {
                removePoiHomepages(obj.optJSONArray("removals"), "ZATTRACTION");
                applyPoiHomepages(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiHomepage");

            obj = manifest.optJSONObject("PoiLocation");
            if (!this.isInvalid(obj)) {
                removePoiLocations(obj.optJSONArray("removals"), "ZATTRACTION");
                applyPoiLocations(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiLocation");

            obj = manifest.optJSONObject("PoiAddress");
            if (!this.isInvalid(obj)) {
                removePoiAddresses(obj.optJSONArray("removals"), "ZATTRACTION");
                applyPoiAddresses(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiAddress");

            obj = manifest.optJSONObject("PoiPhone");
            if (!this.isInvalid(obj)) {
                removePoiPhones(obj.optJSONArray("removals"), "ZATTRACTION");
                applyPoiPhones(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiPhone");

            obj = manifest.optJSONObject("PoiRating");
            if (!this.isInvalid(obj)) {
                // PoiRating, PoiFeatured and PoiRelation have no removals step; only their changes
                // are applied.
                applyRatings(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiRating");

            obj = manifest.optJSONObject("PoiCategory");
            if (!this.isInvalid(obj)) {
                removePoiCategories(obj.optJSONArray("removals"), "ZATTRACTION");
                applyPoiCategories(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiCategory");

            obj = manifest.optJSONObject("HotelDescription");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZHotelDescription");
                applyHotelDescriptions(obj.optJSONArray("changes"), "ZHotelDescription");
            }
            manifest.remove("HotelDescription");

            obj = manifest.optJSONObject("PoiHotelFacility");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZPoiHotelFacility");
                applyPoiHotelFacilities(obj.optJSONArray("changes"), "ZPoiHotelFacility");
            }
            manifest.remove("PoiHotelFacility");

            obj = manifest.optJSONObject("PoiPriceCategory");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZPoiPriceCategory");
                applyPoiPriceCategories(obj.optJSONArray("changes"), "ZPoiPriceCategory");
            }
            manifest.remove("PoiPriceCategory");

            obj = manifest.optJSONObject("NearbyPoi");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZNearbyPoi");
                applyNearbyPois(obj.optJSONArray("changes"), "ZNearbyPoi");
            }
            manifest.remove("NearbyPoi");

            obj = manifest.optJSONObject("Picture");
            if (!this.isInvalid(obj)) {
                // Picture and Graphic removals also delete image files, so they use their own
                // helpers instead of deleteRows.
                removePictures(obj.optJSONArray("removals"), "ZPicture");
                applyPictures(obj.optJSONArray("changes"), "ZPicture");
            }
            manifest.remove("Picture");

            obj = manifest.optJSONObject("OperationHour");
            if (!this.isInvalid(obj)) {
                // The manifest key is OperationHour while the table is ZOperationHours.
                deleteRows(obj.optJSONArray("removals"), "ZOperationHours");
                applyOperationHours(obj.optJSONArray("changes"), "ZOperationHours");
            }
            manifest.remove("OperationHour");

            obj = manifest.optJSONObject("Review");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZReview");
                applyReviews(obj.optJSONArray("changes"), "ZReview");
            }
            manifest.remove("Review");

            obj = manifest.optJSONObject("PoiBookingInfo");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZBOOKINGINFO");
                applyBookingInfos(obj.optJSONArray("changes"), "ZBOOKINGINFO");
            }
            manifest.remove("PoiBookingInfo");

            obj = manifest.optJSONObject("PoiFeatured");
            if (!this.isInvalid(obj)) {
                applyFeatured(obj.optJSONArray("changes"), "ZATTRACTION");
            }
            manifest.remove("PoiFeatured");

            obj = manifest.optJSONObject("PoiRelation");
            if (!this.isInvalid(obj)) {
                applyPoiRelations(obj.optJSONArray("changes"), "ZPOIRELATION");
            }
            manifest.remove("PoiRelation");

            obj = manifest.optJSONObject("ArticleCategory");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZArticleCategory");
                applyArticleCategories(obj.optJSONArray("changes"), "ZArticleCategory");
            }
            manifest.remove("ArticleCategory");

            obj = manifest.optJSONObject("ArticleCategoryTranslation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZARTICLECATEGORYTRANSLATION");
                applyArticleCategoryTranslations(obj.optJSONArray("changes"), "ZARTICLECATEGORYTRANSLATION");
            }
            manifest.remove("ArticleCategoryTranslation");

            obj = manifest.optJSONObject("Article");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZArticle");
                applyArticles(obj.optJSONArray("changes"), "ZArticle");
            }
            manifest.remove("Article");

            obj = manifest.optJSONObject("ArticleSubarticle");
            if (!this.isInvalid(obj)) {
                // Subarticle removals detach the child articles first and then delete the links.
                deleteArticleSubarticles(obj.optJSONArray("removals"), "ZSUBARTICLE");
                applyArticleSubarticles(obj.optJSONArray("changes"), "ZSUBARTICLE");
            }
            manifest.remove("ArticleSubarticle");

            obj = manifest.optJSONObject("Description");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZDescription");
                applyDescriptions(obj.optJSONArray("changes"), "ZDescription");
            }
            manifest.remove("Description");

            obj = manifest.optJSONObject("Graphic");
            if (!this.isInvalid(obj)) {
                removeGraphics(obj.optJSONArray("removals"), "ZGraphic");
                applyGraphics(obj.optJSONArray("changes"), "ZGraphic");
            }
            manifest.remove("Graphic");

            obj = manifest.optJSONObject("GraphicCity");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZGraphicCity");
                applyGraphicCities(obj.optJSONArray("changes"), "ZGraphicCity");
            }
            manifest.remove("GraphicCity");

            obj = manifest.optJSONObject("PeriodType");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZPeriodType");
                applyPeriodTypes(obj.optJSONArray("changes"), "ZPeriodType");
            }
            manifest.remove("PeriodType");

            obj = manifest.optJSONObject("PeriodTypeSubject");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZPeriodTypeSubject");
                applyPeriodTypeSubjects(obj.optJSONArray("changes"), "ZPeriodTypeSubject");
            }
            manifest.remove("PeriodTypeSubject");

            obj = manifest.optJSONObject("Ancillary");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZAncillary");
                applyAncillaries(obj.optJSONArray("changes"), "ZAncillary");
            }
            manifest.remove("Ancillary");

            obj = manifest.optJSONObject("Tag");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZTag");
                applyTags(obj.optJSONArray("changes"), "ZTag");
            }
            manifest.remove("Tag");

            obj = manifest.optJSONObject("TagModel");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZModelTag");
                applyModelTags(obj.optJSONArray("changes"), "ZModelTag");
            }
            manifest.remove("TagModel");

            obj = manifest.optJSONObject("Translation");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZTranslation");
                applyTranslations(obj.optJSONArray("changes"), "ZTranslation");
            }
            manifest.remove("Translation");

            obj = manifest.optJSONObject("ModelSource");
            if (!this.isInvalid(obj)) {
                // ModelSource and PoiGuideSource feed the same ZSource table through the same two
                // methods.
                deleteRows(obj.optJSONArray("removals"), "ZSource");
                applySources(obj.optJSONArray("changes"), "ZSource");
            }
            manifest.remove("ModelSource");

            obj = manifest.optJSONObject("PoiGuideSource");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZSource");
                applySources(obj.optJSONArray("changes"), "ZSource");
            }
            manifest.remove("PoiGuideSource");

            obj = manifest.optJSONObject("ScreenItem");
            if (!this.isInvalid(obj)) {
                deleteRows(obj.optJSONArray("removals"), "ZGUIDESCREENITEM");
                applyScreenItems(obj.optJSONArray("changes"), "ZGUIDESCREENITEM");
            }
            manifest.remove("ScreenItem");

            // A stopped run keeps the old timestamp, so buildRequestJson keeps sending the
            // previous data timestamp.
            if (this.running)
                database.setUpdateTimestamp(timeTag);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when the section is absent or release has dropped the database; every section guard in
     * applyUpdate uses it.
     */
    private boolean isInvalid(JSONObject metas){
        return metas == null || database == null;
    }

    /**
     * Pairs deleteRows with applyCityAreas for one section, skipping both when the section is
     * absent.
     */
    private void applyRemovalsAndChanges(JSONObject obj, String externId){
        if (!this.isInvalid(obj)) {
            deleteRows(obj.optJSONArray("removals"), externId);
            applyCityAreas(obj.optJSONArray("changes"), externId);
        }
    }

    /**
     * Hard-deletes rows whose zidmtrip is in the list, through database.execute with an IN clause
     * built from the ids. A non-numeric entry throws JSONException, which ends the loop; earlier
     * batches stay deleted and ids not yet flushed are kept.
     */
    private void deleteRows(JSONArray deletes, String tableName){
        int i;
        if (deletes != null) {
            try {
                // deletes the ids in batches of about 300
                int attCount = deletes.length();
                String r2 = new String();
                for (i = 0; i < attCount && this.running; i++) {
                    // getLong makes every id numeric, so only digits and commas reach the IN
                    // clause.
                    r2 = r2 + deletes.getLong(i) + ",";
                    // Exact sizes: the first batch holds indexes 0 to 300 (301 ids) and later ones
                    // 300 each, plus the remainder; e.g. 301 ids give one batch of 301, and 302
                    // ids give 301 and 1.
                    if ((i > 0 && i % 300 == 0) || i == attCount - 1) {
                        database.execute(tableName, "zidmtrip IN (" + r2.substring(0, r2.length() - 1) + ")");
                        r2 = "";
                    }
                }

            } catch (JSONException je) {
            }
        }
    }

    /**
     * Upserts city names per language, matched by server id and language with LIKE, with the city
     * stored as its local key; applyUpdate handles City just before CityTranslation.
     */
    private boolean applyCityTranslations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    values.clear();
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);

                    final String localCode = objMetas.optString("lang");
                    values.put("ZLANGUAGE", localCode);

                    values.put("ZNAME", objMetas.optString("name"));

                    values.put("ZCITY",
                            database.findPrimaryKeyByTrip(objMetas.optString("city_id"), "ZCITY"));

                    if (database.updateRows(name, "zidmtrip=? and " +
                            "ZLANGUAGE like ?", values, new String[] {zidmtrip, localCode}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Same matching as applyCityTranslations, linking each name to its local ZGUIDE key; a second
     * language for the same id gets its own row.
     */
    private boolean applyGuideTranslations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    values.clear();
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);

                    final String localCode = objMetas.optString("lang");
                    values.put("ZLANGUAGE", localCode);

                    values.put("ZNAME", objMetas.optString("name"));

                    values.put("ZGUIDE",
                            database.findPrimaryKeyByTrip(objMetas.optString("guide_id"), "ZGUIDE"));

                    if (database.updateRows(name, "zidmtrip=? and " +
                            "ZLANGUAGE like ?", values, new String[] {zidmtrip, localCode}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts screen items for guides that exist locally and marks each active. model_type decides
     * which local key is stored: subject, category, article category or ancillary from
     * findPrimaryKey on model_id, while "Specific" items get a subject chosen by item_name.
     */
    private boolean applyScreenItems(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);
                if (objMetas != null) {
                    int guideId = database.findPrimaryKey(objMetas.optInt("guide_id"), "zguide");
                    if(guideId > 0) {
                        values.clear();
                        String tripIdStr = objMetas.optString("id");
                        values.put("zidmtrip", tripIdStr);

                        values.put("zguide", guideId);

                        String specific = objMetas.optString("item_name");
                        // item_name is written to ZSPECIFIC whenever it is non-empty, whatever the
                        // model type.
                        if (!StringUtils.isEmpty(specific))
                            values.put("ZSPECIFIC", specific);

                        values.put("Zposition", objMetas.optInt("position"));

                        String modeltype = objMetas.optString("model_type");
                        if ("Subject".equalsIgnoreCase(modeltype)) {
                            values.put("ZSUBJECT", database.findPrimaryKey(objMetas.optInt("model_id"), "ZSUBJECT"));
                        } else if ("Category".equalsIgnoreCase(modeltype)) {
                            values.put("ZCATEGORY", database.findPrimaryKey(objMetas.optInt("model_id"), "ZCATEGORY"));
                        } else if ("ArticleCategory".equalsIgnoreCase(modeltype)) {
                            values.put("ZARTICLECATEGORY", database.findPrimaryKey(objMetas.optInt("model_id"), "ZARTICLECATEGORY"));
                        } else if ("Specific".equalsIgnoreCase(modeltype)) {
                            // For Specific items the subject is looked up by fixed server ids tied
                            // to the names booking_hotel, add_place and more_guides; other names
                            // get no subject.
                            if ("booking_hotel".equalsIgnoreCase(specific)) {
                                values.put("zsubject", database.findPrimaryKey(900008, "ZSUBJECT"));
                            } else if ("add_place".equalsIgnoreCase(specific)) {
                                values.put("zsubject", database.findPrimaryKey(900006, "ZSUBJECT"));
                            } else if ("more_guides".equalsIgnoreCase(specific)) {
                                values.put("zsubject", database.findPrimaryKey(900007, "ZSUBJECT"));
                            }
                            if (!StringUtils.isEmpty(specific))
                                values.put("ZSPECIFIC", specific);
                        } else if ("Ancillary".equalsIgnoreCase(modeltype)) {
                            values.put("ZANCILLIARY", database.findPrimaryKey(objMetas.optInt("model_id"), "ZAncillary"));
                        }

                        values.put("ZISACTIVE", "1");
                        if (database.updateRows(name, "zidmtrip=?", values, new String[] {tripIdStr}) == 0)
                            database.insertRow(name, values);
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts subject names per language in three steps: update by server id and language, then
     * update the row of the same subject and language, then insert. The && short-circuits, so the
     * second update runs only when the first matched nothing.
     */
    private boolean applySubjectTranslations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);

                if (objMetas != null) {
                    values.clear();
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);

                    final String localCode = objMetas.optString("lang");
                    values.put("ZLANGUAGE", localCode);

                    values.put("ZNAME", objMetas.optString("name"));

                    int subject = database.findPrimaryKeyByTrip(objMetas.optString("subject_id"), "ZSUBJECT");
                    values.put("ZSUBJECT", subject);

                    if (database.updateRows(name, "zidmtrip=? and " +
                        "ZLANGUAGE like ?", values, new String[] {zidmtrip, localCode}) == 0 &&
                        database.updateRows(name, "zsubject=" + subject + " and " +
                            "ZLANGUAGE like ?", values, new String[] {localCode}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Upserts article category names, matched by server id and language with LIKE, with the
     * category stored as its local key.
     */
    private boolean applyArticleCategoryTranslations(JSONArray arr, String name) {
        int i;
        if (arr == null || database.getTableSql(name) == null) {
            return false;
        }
        try {
            database.beginTransaction();
            for (i = 0; i < arr.length() && this.running; i++) {
                JSONObject objMetas = arr.optJSONObject(i);

                if (objMetas != null) {
                    values.clear();
                    final String zidmtrip = objMetas.optString("id");
                    values.put("zidmtrip", zidmtrip);

                    final String localCode = objMetas.optString("lang");
                    values.put("ZLANGUAGE", localCode);

                    values.put("ZNAME", objMetas.optString("name"));

                    int articleCategory = database.findPrimaryKeyByTrip(objMetas.optString("article_category_id"),
                            "ZARTICLECATEGORY");
                    values.put("ZARTICLECATEGORY", articleCategory);

                    if (database.updateRows(name, "zidmtrip=?" +
                        " and ZLANGUAGE like ?", values, new String[] {zidmtrip, localCode}) == 0)
                        database.insertRow(name, values);
                }
            }
        } catch (Throwable e) {
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
                database.commitTransaction();
            }
        }
        return true;
    }

    /**
     * Deletes article links in the same batches as deleteRows. zsuperarticle holds the ZSUBARTICLE
     * primary key written by applyArticleSubarticles, so the subquery that clears it must run
     * while the link rows still exist, before the delete. Any exception is swallowed, keeping the
     * batches already done.
     */
    private void deleteArticleSubarticles(JSONArray deletes, String externId){
        if (deletes != null) {
            try {
                int attCount = deletes.length();
                String r2 = new String();
                for (int i = 0; i < attCount && this.running; i++) {
                    r2 = r2 + deletes.getLong(i) + ",";
                    if ((i > 0 && i % 300 == 0) || i == attCount - 1) {
                        // detaches the articles from the removed links before deleting them
                        values.clear();
                        values.put("zsuperarticle", "");
                        database.updateRows("zarticle",
                                "zsuperarticle in (select z_pk from ZSUBARTICLE where " +
                                "zidmtrip in (" + r2.substring(0, r2.length() - 1) + "))", values, null);
                        database.execute(externId, "zidmtrip IN (" + r2.substring(0, r2.length() - 1) + ")");
                        r2 = "";
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Stops every row loop at its next check and drops the database and image store; afterwards
     * isInvalid treats each manifest section as absent.
     */
    public final void release() {
        this.running = false;
        this.imageStore = null;
        this.database = null;
    }

    /**
     * Setting true lets loops run again, but does not bring back a database dropped by release.
     */
    public final void setRunning(boolean running) {
        this.running = running;
    }
}
