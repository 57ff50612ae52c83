package com.velbevik.data;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.quito.guide.R;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.http.HeaderList;
import com.velbevik.http.HttpClient;
import com.velbevik.http.HttpResult;
import com.velbevik.http.MultipartParts;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.share.ShareBase;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Base64;
import com.velbevik.util.StringUtils;
import com.velbevik.view.ShareJournalProgressActivity;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Client of the account server (despite its name, a Facebook token is only one way to sign in):
 * sign-in and registration, password and confirmation mails, the voyages and trips of the
 * account, its favourites, and the upload of the trip journal.
 * <p>
 * Every request sends its parameters as form parts and describes the device in the
 * "X-mTrip-Dict" header, AES-encrypted with the account key kept in the hidden resources. The
 * server answers JSON whose "result" is the status code the screens test (200 or 208: done,
 * 201: account unknown, 202: voyage access granted, 203: wrong password, 205: e-mail already
 * used). When a request cannot be built or sent, the status is -1 (JSON answers: null).
 */
public final class FacebookLoginTask extends ShareBase {

    private static final String HOST = "https://city-app.example";

    private final TripDao tripDao;
    private final JournalDao journalDao;
    private ShareJournalProgressActivity owner;
    private Cursor pendingJournals;
    /**
     * The field is volatile so a close from another thread is seen by the next request. It is
     * checked only when a request starts, so a request already sending still finishes.
     */
    private volatile boolean closed;

    public FacebookLoginTask(final Context context, final TripDao tripDao) {
        this(context, tripDao, null);
    }

    public FacebookLoginTask(final Context context, final TripDao tripDao, final JournalDao journalDao) {
        // The application context is kept so the task does not hold the calling activity, and the
        // given context is used only when it has none.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        this.tripDao = tripDao;
        this.journalDao = journalDao;
    }

    // ------------------------------------------------------------------ session state

    private static EncryptedPrefs profile(final Context context) {
        return AppPreferences.getInstance(context).getProfile(context);
    }

    /** A user is signed in: the stored profile has a user id. */
    public static boolean isLoggedIn(final Context context) {
        try {
            final EncryptedPrefs prefs = profile(context);
            return prefs != null && !StringUtils.isEmpty(prefs.getUserId(context));
        } catch (final Exception e) {
            return false;
        }
    }

    /** The signed-in user also holds the server's session secret. */
    public static boolean hasSession(final Context context) {
        try {
            final EncryptedPrefs prefs = profile(context);
            // The && operator short-circuits, so prefs.hasSecret() is reached only when isLoggedIn
            // found a profile.
            return isLoggedIn(context) && prefs.hasSecret();
        } catch (final Exception e) {
            return false;
        }
    }

    /** The journal is synchronised automatically: auto-sync is on and a session exists. */
    public static boolean isEnabled(final Context context) {
        return AppPreferences.isAutoSync(context) && hasSession(context);
    }

    // ------------------------------------------------------------------ requests

    /**
     * Posts the parameters to a path of the account server; the answer's JSON, or null when the
     * request cannot be built, sent or read.
     */
    private JSONObject post(final String path, final JSONObject params) {
        if (closed) {
            return null;
        }
        try {
            final JSONObject info = new JSONObject();
            info.put("device_type", deviceInfo);
            info.put("language", language);
            info.put("udid", StringUtils.getUdid(context));
            info.put("app", appInfo);

            final HeaderList headers = new HeaderList();
            headers.addHeader("X-mTrip-Prod", context.getPackageName() + "|" + apiVersion);
            // The key is derived again for each request. If that fails, the exception makes post
            // return null, and the status becomes -1.
            headers.addHeader("X-mTrip-Dict", Base64.encode(AppUtils.encryptAes(info.toString().getBytes("UTF-8"), accountKey())));

            final MultipartParts parts = new MultipartParts();
            final EncryptedPrefs prefs = profile(context);
            // The user id and secret are sent only once a session secret is stored, so sign-in and
            // registration requests go without them.
            if (prefs != null && prefs.hasSecret()) {
                parts.addPart("user[id]", new StringBody(String.valueOf(prefs.getUserId(context)), ContentType.TEXT_PLAIN));
                parts.addPart("user[secret]", new StringBody(String.valueOf(prefs.getSecret(true, context)), ContentType.TEXT_PLAIN));
            }
            if (params != null) {
                // Requests without parameters, such as favourites and voyages, send no data part
                // at all.
                parts.addPart("data", new StringBody(params.toString(), ContentType.APPLICATION_JSON));
            }

            final HttpResult response = HttpClient.post(HOST + path, true, parts, headers);
            if (response == null || !response.isSuccess() || response.content == null) {
                return null;
            }
            final String text = AppUtils.readStream(response.content, "UTF-8", false);
            // An empty body gives null, and a body that is not JSON throws and also gives null.
            return StringUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (final Exception e) {
            return null;
        }
    }

    /** The key of the account requests, from the hidden resources. */
    private String accountKey() throws Exception {
        return AppUtils.decryptDesCbc(context.getString(R.string.share_m_name_key_sk),
                context.getString(R.string.share_m_name_key_em), context.getString(R.string.share_m_name_key_ss));
    }

    private static int status(final JSONObject answer) {
        // A missing or non-numeric "result" gives -1, the same as no answer.
        return answer == null ? -1 : answer.optInt("result", -1);
    }

    /**
     * Keeps the account the server signed in: user id, name, e-mail and session secret.
     */
    private int keepSession(final JSONObject answer) {
        final int result = status(answer);
        if (result == 200 || result == 208) {
            // The answer cannot be null here, because a null answer has status -1.
            final JSONObject user = answer.optJSONObject("user");
            if (user != null) {
                final EncryptedPrefs prefs = profile(context);
                prefs.setUserId(user.optString("id"), context);
                prefs.setEmail(user.optString("email"), context);
                prefs.setSecret(user.optString("secret"), false, context);
                AppPreferences.getInstance(context).saveProfile(prefs, context);
            }
        }
        return result;
    }

    private static JSONObject params(final Object... keyValues) {
        final JSONObject params = new JSONObject();
        try {
            // Arguments are read as key and value pairs, and a pair whose value is null is left
            // out. For example, params("a", 1, "b", null, "c") gives {"a":1}, and the unpaired "c"
            // is ignored.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
                }
            }
        } catch (final JSONException e) {
            // keys are plain strings: cannot happen
        }
        return params;
    }

    // ------------------------------------------------------------------ account

    /** Sign-in with a Facebook access token. */
    public int login(final Context context, final String accessToken) {
        return keepSession(post("/users/facebook_sign_in", params("access_token", accessToken)));
    }

    /** Sign-in with e-mail (or user name) and password. */
    public Integer login(final Context context, final String email, final String password) {
        return keepSession(post("/users/sign_in", params("login", email, "password", password)));
    }

    /**
     * Registration or joining: {@code mode} is the screen's mode (50: with a Facebook token,
     * 52/55: with e-mail and password).
     */
    public Integer login(final Context context, final int mode, final String username, final String email,
            final String password, final String accessToken) {
        // Because null values are dropped, a sign-up with a token sends no password, and one with
        // a password sends no access_token.
        return keepSession(post("/users", params("mode", mode, "username", username, "email", email,
                "password", password, "access_token", accessToken)));
    }

    /** Access to the voyages of a guide (its id) with the given access codes; 202 grants it. */
    public int login(final int guideId, final ArrayList<String> accessCodes) {
        final JSONArray codes = new JSONArray();
        if (accessCodes != null) {
            for (final String code : accessCodes) {
                codes.put(code);
            }
        }
        return status(post("/voyages/access", params("guide", guideId, "codes", codes)));
    }

    /** Asks the server to mail a password reset link (or the sign-in details). */
    public Integer resetPassword(final String email) {
        return status(post("/users/password", params("email", email)));
    }

    public Integer sendConfirmationEmail(final String email) {
        return status(post("/users/confirmation", params("email", email)));
    }

    // ------------------------------------------------------------------ account data

    public JSONArray getFavorites(final Context context) {
        final JSONObject answer = post("/favorites", null);
        return answer == null ? null : answer.optJSONArray("favorites");
    }

    /** The user's trips (answer with "result" and "trips"). */
    public JSONObject fetchTrips(final Context context) {
        // Without a tripDao the guide value is null, so "guide" is left out of the request.
        return post("/trips", params("guide", tripDao != null ? tripDao.getGuideSku() : null));
    }

    /** The suggested itineraries of the guide. */
    public JSONArray fetchTrips() {
        final JSONObject answer = post("/trips/suggested", params("guide", tripDao != null ? tripDao.getGuideSku() : null));
        return answer == null ? null : answer.optJSONArray("trips");
    }

    public JSONObject fetchVoyages(final Context context) {
        return post("/voyages", null);
    }

    public JSONObject fetchVoyage(final Context context, final int voyageId) {
        return post("/voyages/" + voyageId, null);
    }

    /** Tells the server the voyage is on the device; true when it answered 200. */
    public boolean confirmVoyage(final Context context, final int voyageId) {
        // Only 200 counts here, so a 208 answer returns false.
        return status(post("/voyages/" + voyageId + "/confirm", null)) == 200;
    }

    // ------------------------------------------------------------------ journal sync

    /** Starts a sync round: forgets what a previous round loaded. */
    public void prepare() {
        closePending();
    }

    /** Loads the journals waiting for synchronisation. */
    public void load() {
        // The previous cursor is closed before being replaced. Without a journalDao it stays null,
        // and fillParams then sends an empty "journals" array.
        closePending();
        if (journalDao != null) {
            pendingJournals = journalDao.getJournalsForSync();
        }
    }

    /** Puts the loaded journals (their ids and names) into the request. */
    public void fillParams(final JSONObject params) {
        try {
            final JSONArray journals = new JSONArray();
            if (pendingJournals != null) {
                // The cursor is rewound so fillParams can run more than once between load and
                // send.
                pendingJournals.moveToPosition(-1);
                while (pendingJournals.moveToNext()) {
                    final JSONObject journal = new JSONObject();
                    for (int i = 0; i < pendingJournals.getColumnCount(); i++) {
                        // Every column is sent as a string under its column name.
                        journal.put(pendingJournals.getColumnName(i), pendingJournals.getString(i));
                    }
                    journals.put(journal);
                }
            }
            params.put("journals", journals);
        } catch (final Exception e) {
            // a journal that cannot be read is left out
        }
    }

    /** Sends a sync request; true when the server accepted it. */
    public boolean send(final JSONObject params) {
        final boolean ok = sendToNotes(params);
        // The loaded journals are closed whatever the result, so the next round must call load
        // again.
        closePending();
        return ok;
    }

    private boolean sendToNotes(final JSONObject params) {
        if (closed) {
            return false;
        }
        try {
            final MultipartParts parts = new MultipartParts();
            // Sync data goes to the note endpoint with the note key, without the device header or
            // the user parts that post adds.
            parts.addPart("user_data[data]", new StringBody(
                    Base64.encode(AppUtils.encryptAes(params.toString().getBytes("UTF-8"), decryptKey(TYPE_NOTE))),
                    ContentType.DEFAULT_BINARY));
            final HeaderList headers = new HeaderList();
            headers.addHeader("X-mTrip-Prod", context.getPackageName() + "|" + apiVersion);
            final HttpResult response = HttpClient.post(endpointUrl(TYPE_NOTE), true, parts, headers);
            // Only the HTTP outcome counts, and the body is not read.
            return response != null && response.isSuccess();
        } catch (final Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ journal publishing

    public void attach(final ShareJournalProgressActivity activity) {
        this.owner = activity;
    }

    /**
     * Checks that the journal can be published; when it cannot, the screen says so and closes.
     */
    public void start(final ShareJournalProgressActivity activity) {
        if (journalDao == null || !journalDao.canPublish() || !isLoggedIn(context)) {
            Toast.makeText(activity, R.string.The_connection_to_the_authentication_server_failed, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    /** Puts the main journal (id, share id, name, privacy, entry count) into the request. */
    public void buildJournal(final JSONObject object) throws JSONException {
        final JSONObject journal = new JSONObject();
        // journalDao is not null-checked here, so this relies on start having already screened out
        // a missing one.
        journal.put("id", journalDao.getMainJournalId());
        journal.put("share_id", journalDao.getMainShareId());
        journal.put("name", journalDao.getMainJournalName());
        journal.put("privacy", journalDao.getPrivacy());
        journal.put("user_id", journalDao.getUserId());
        final ArrayList<java.util.Date> dates = journalDao.getEntryDates();
        journal.put("entry_days", dates != null ? dates.size() : 0);
        object.put("journal", journal);
    }

    /** Uploads the journal; true when the server accepted it. */
    public boolean sendJournal(final JSONObject object) {
        return sendToNotes(object);
    }

    // ------------------------------------------------------------------ end

    private void closePending() {
        if (pendingJournals != null) {
            pendingJournals.close();
            pendingJournals = null;
        }
    }

    /** Stops further requests and releases what the client holds. */
    public void close() {
        // This is set first, so a request started afterwards returns at once, before the cursor is
        // released.
        closed = true;
        closePending();
        owner = null;
    }
}
