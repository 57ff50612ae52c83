/*
 * Collects the current trip and its user data into one trip JSON, sends it encrypted to a share
 * server, and writes the returned share ids back into local tables. That data covers points of
 * interest, reviews, ratings, favorites, visits, notes, deleted objects and pictures. Callers fill
 * the JSON through the add methods. addPictures does not write entries itself: it queues one
 * ShareTask per picture on the activity, and each task uploads its picture through uploadPicture
 * and appends to the same JSON. publishTrip encrypts and posts the JSON, and applyServerResponse
 * then stores the trip url, the shared trip id and per-row share ids. handleAccountRequest saves
 * the account key and user id from a server reply, and addUserInfo and uploadPicture read them
 * back.
 */
package com.velbevik.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.velbevik.types.DayPeriod;
import com.velbevik.http.HeaderList;
import com.velbevik.http.HttpClient;
import com.velbevik.http.HttpResult;
import com.velbevik.http.MultipartParts;
import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Base64;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.view.AbstractMtripProgressActivity;
import com.quito.guide.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TripShare extends ShareBase {

	/**
	 * Guide slug, sent together with apiVersion in the product header of each request.
	 */
	private String appKey;
	/**
	 * Guide title lower-cased in the default locale, sent as location in the info JSON.
	 */
	private String location;
	/**
	 * Package-visible so ShareTask can read captions. clear() sets it to null, so the methods that
	 * use it should not be called after clear().
	 */
	TripDao tripDao;

	private PictureCache imageCache;
	private AmazonS3Client s3Client;
	private TransferManager transferManager;
	/**
	 * Static, so credentials built once are reused by every instance until any instance's clear()
	 * resets them.
	 */
	private static BasicAWSCredentials credentials;

	/**
	 * Slug and title are read once here, so later changes to the guide are not seen by this
	 * instance.
	 */
	public TripShare(Context context, TripDao tripDao, PictureCache imageCache) {
		super(context);
		this.tripDao = tripDao;
		this.imageCache = imageCache;
		this.appKey = tripDao.getGuideSlug();
		this.location = tripDao.getGuideTitle(true).toLowerCase(Locale.getDefault());
	}

	//
	// User Info

	public final JSONObject checkUsername() {
		// Sends the device and account info AES-encrypted in a header, with no request body, using
		// a key decrypted from string resources. Returns the parsed reply, or null on a
		// non-success status or any exception.
		try {

			JSONObject infoJson = new JSONObject();
			infoJson.put("share_account_type", tripDao.getAppSettings().shareMode);
			infoJson.put("device_type", deviceInfo);
			infoJson.put("language", language);
			infoJson.put("udid", appInfo);
			infoJson.put("location", location);

			byte[] encrypted = AppUtils.encryptAes(
					infoJson.toString().getBytes("UTF-8"),
					AppUtils.decryptDesCbc(
							context.getString(R.string.share_m_name_key_sk),
							context.getString(R.string.share_m_name_key_em),
							context.getString(R.string.share_m_name_key_ss)));

			HeaderList headers = new HeaderList();
			headers.addHeader("X-mTrip-Prod", appKey + "|" + apiVersion);
			headers.addHeader("X-mTrip-Dict", Base64.encode(encrypted));

			HttpResult response = HttpClient.post("https://guide-share.example/check_username", true, null, headers);
			if (response.isSuccess()) {
				// This reply is read as ISO_8859_1, whereas publishTrip reads its reply as UTF-8.
				String jsonStr = AppUtils.readStream(response.content, "ISO_8859_1", false);

				return new JSONObject(jsonStr);
			}

		} catch (Exception e) {
		}
		return null;
	}

	//
	// Trip

	public final boolean publishTrip(JSONObject tripJson) {

		// An empty trip JSON returns false without any request. Otherwise the trip JSON travels
		// encrypted in a multipart body and the info JSON travels encrypted in a header. True is
		// returned only after the success reply has been applied to the database.
		try {

			if (tripJson.length() > 0) {
				byte[] encrypted = AppUtils.encryptAes(
						tripJson.toString().getBytes("UTF-8"),
						AppUtils.decryptDesCbc(
								context.getString(R.string.share_m_publish_key_sk),
								context.getString(R.string.share_m_publish_key_em),
								context.getString(R.string.share_m_publish_key_ss)));

				JSONObject infoJson = new JSONObject();
				infoJson.put("device_type", deviceInfo);
				infoJson.put("language", language);
				infoJson.put("udid", appInfo);
				infoJson.put("location", location);

				MultipartParts multiparts = new MultipartParts();
				multiparts.addPart("user_data[data]", new StringBody(Base64.encode(encrypted), ContentType.DEFAULT_BINARY));

				HeaderList headers = new HeaderList();
				headers.addHeader("X-mTrip-Prod", appKey + "|" + apiVersion);
				// Here the key and endpoint come from the inherited decryptKey and endpointUrl
				// helpers, called with the same index.
				headers.addHeader("X-mTrip-Dict", Base64.encode(AppUtils.encryptAes(infoJson.toString().getBytes("UTF-8"), decryptKey(4))));

				HttpResult response = HttpClient.post(endpointUrl(4), true, multiparts, headers);

				if (response.isSuccess()) {
					String jsonStr = AppUtils.readStream(response.content, "UTF-8", false);

					JSONObject jsonObject = new JSONObject(jsonStr);

					// An exception while applying the reply, such as a missing key, is caught
					// below and turns the result into false even after a success status.
					applyServerResponse(jsonObject, "publish_trip_request_name_value");
					return true;
				}
			}

		} catch (Exception e) {
		}
		return false;
	}

	//

	private String applyServerResponse(JSONObject jsonObject, String from) throws JSONException {

		// Only these two from values are handled, compared without case; any other returns null.
		// publishTrip ignores the returned string.
		if (from.equalsIgnoreCase("publish_trip_request_name_value")) {
			JSONObject serverJsonStr = (JSONObject) jsonObject.get("share_publish_request");

			/** Save TRIP infos. **/
			Trip trip = tripDao.getCurrentTrip();
			boolean isFirstTimeShared = false;
			// A trip whose position is not positive has never been shared. This flag decides
			// whether the trip url is stored and whether pictures and notes get zshouldshare set
			// to 1.
			if (trip.position <= 0) isFirstTimeShared = true;

			JSONObject pubTripObj = (JSONObject) serverJsonStr.get("share_publish_request_info_trip");
			if (isFirstTimeShared) {
				// On the first share only, a non-empty trip_url replaces the trip's note.
				String tripUrl = pubTripObj.getString("trip_url");
				if (tripUrl != null && tripUrl.length() > 0)
					trip.note = tripUrl;
			}

			/** Position holds the shared trip id (webapp_id). **/
			trip.position = pubTripObj.getInt("webapp_id");
			// Stamping downloadedAt now makes addTripInfo treat the trip as unchanged until
			// lastModified passes this time.
			trip.downloadedAt = System.currentTimeMillis();
			tripDao.saveTrip(trip, false);

			/** Save POIS infos. **/
			ContentValues cvs = new ContentValues();
			if (serverJsonStr.has("share_publish_request_info_user_pois")) {
				JSONArray poisArr = serverJsonStr.getJSONArray("share_publish_request_info_user_pois");
				for (int i = 0; i < poisArr.length(); i++)
					storeShareRecord("zattraction", false, cvs, (JSONObject) poisArr.get(i));
			}

			/** Save PICTURES infos. **/
			if (serverJsonStr.has("share_publish_request_info_pictures")) {
				JSONArray picsArr = serverJsonStr.getJSONArray("share_publish_request_info_pictures");
				for (int i = 0; i < picsArr.length(); i++)
					storeShareRecord("zpicture", isFirstTimeShared, cvs, (JSONObject) picsArr.get(i));
			}
			// Every picture of the trip gets a fresh zsharedat, plus zshouldshare 1 on a first
			// share, whether or not the reply listed it. A failure on a single row is ignored so
			// the loop goes on.
			Cursor c = null;
			try {
				c = tripDao.getPicturesForTrip(trip.tripId);

				while (c != null && c.moveToNext()) {
					int _pk = c.getInt(c.getColumnIndex("ZPICTURE_Z_PK"));

					cvs.clear();
					if (isFirstTimeShared) cvs.put("zshouldshare", 1);
					cvs.put("zsharedat", AppUtils.shiftTimeZone(System
							.currentTimeMillis(), false));

					try {
						tripDao.updateRows("zpicture", "z_pk=?", cvs, new String[]{String.valueOf(_pk)});
					} catch (Throwable t) {
					}
				}
			} catch (Exception e) {
			} finally {
				if (c != null)
					c.close();
			}

			/** Save NOTES infos. **/
			if (serverJsonStr.has("share_publish_request_info_notes")) {
				JSONArray notesArr = serverJsonStr.getJSONArray("share_publish_request_info_notes");
				for (int i = 0; i < notesArr.length(); i++)
					storeShareRecord("znote", isFirstTimeShared, cvs, (JSONObject) notesArr.get(i));
			}

			/** Save REVIEWS infos. **/
			if (serverJsonStr.has("share_publish_request_info_reviews")) {
				JSONArray reviewsArr = serverJsonStr.getJSONArray("share_publish_request_info_reviews");
				for (int i = 0; i < reviewsArr.length(); i++)
					storeShareRecord("ZREVIEW", false, cvs, (JSONObject) reviewsArr.get(i));
			}

			/** Save POIS VISITED infos. **/
			if (serverJsonStr.has("share_publish_request_info_pois_visited")) {
				JSONArray routeArr = serverJsonStr.getJSONArray("share_publish_request_info_pois_visited");
				for (int i = 0; i < routeArr.length(); i++)
					storeShareRecord("ZPOIVISIT", false, cvs, (JSONObject) routeArr.get(i));
			}

			/** Save USER RATINGS infos. **/
			if (serverJsonStr.has("share_publish_request_info_user_ratings")) {
				JSONArray ratingsArr = serverJsonStr.getJSONArray("share_publish_request_info_user_ratings");
				for (int i = 0; i < ratingsArr.length(); i++)
					storeShareRecord("ZUSERRATING", false, cvs, (JSONObject) ratingsArr.get(i));
			}

			tripDao.hasDeletedObjects();

			return "tripHasBeenPublished";
		} else if (from.equalsIgnoreCase("UNPUBLISH_REQUEST_NAME_VALUE")) {

			// Unpublishing only clears notifyOnStart on the current trip; share ids and position
			// are left as they are.
			Trip trip = tripDao.getCurrentTrip();
			trip.notifyOnStart = false;

			tripDao.saveTrip(trip, false);
			return "tripHasBeenUnpublished";
		}
		return null;
	}

	//
	// while SHARING, specific checks done to deal to previously shared objects
	//


	private void storeShareRecord(final String table, boolean share, final ContentValues cvs, final JSONObject obj) throws JSONException {
		// Writes the server's webapp_id into zidshare of the row whose z_pk equals the reply's
		// device_id, along with a fresh zsharedat. E.g. {device_id: 7, webapp_id: 301} sets
		// zidshare 301 on row 7. A missing key throws JSONException to the caller, while update
		// errors are swallowed.
		cvs.clear();
		if (share) cvs.put("zshouldshare", 1);
		cvs.put("zsharedat", AppUtils.shiftTimeZone(System
				.currentTimeMillis(), false));
		cvs.put("zidshare", obj.getInt("webapp_id"));

		try {
			tripDao.updateRows(table, "z_pk=?", cvs, new String[]{obj.getInt("device_id") + ""});
		} catch (Throwable t) {
		}
	}

	//
	// Adding data

	public final void addPois(JSONObject tripJson) throws JSONException {

		// As in the other list builders below, an empty array adds no key to the trip JSON.
		final JSONArray poisJson = new JSONArray();
		tripDao.fillAttractionsJson(poisJson);
		if (poisJson.length() > 0) {
			tripJson.put("pois", poisJson);
		}
	}

	public final void addUserInfo(JSONObject tripJson) throws JSONException {

		JSONObject infoJson = new JSONObject();
		EncryptedPrefs prefs = tripDao.getAppSettings();

		// The secret and the user id held in prefs.mode are the two values handleAccountRequest
		// saves.
		infoJson.put("user_security_key", prefs.getSecret(true, context));
		infoJson.put("share_user_id", prefs.mode);
		tripJson.put("share_user_info", infoJson);
	}

	public final void addUserReviews(JSONObject tripJson) throws JSONException {

		final JSONArray reviewsJson = new JSONArray();
		Cursor c = null;
		try {

			c = tripDao.getReviews();

			while (c != null && c.moveToNext()) {
				JSONObject objJsonReview = new JSONObject();

				// A shared review is sent by share id only. An unshared one carries its local key
				// and a POI link, chosen as guide POI first, then shared user POI, then local
				// attraction key.
				int remoteId = c.getInt(c.getColumnIndex("ZIDSHARE"));
				if (remoteId > 0) {
					objJsonReview.put("id_share", remoteId);
				} else {
					objJsonReview.put("id", c.getInt(c.getColumnIndex("ZREVIEWZ_PK")));

					int attraction_pk = c.getInt(c.getColumnIndex("ZATTRACTION"));
					int mtripId;
					// The && short-circuit means getIdMtripByPk runs only when attraction_pk > 0.
					if (attraction_pk > 0 && (mtripId = tripDao.getIdMtripByPk(attraction_pk)) > 0) {
						objJsonReview.put("poi_type", "mtrip_poi");
						objJsonReview.put("poi_id", mtripId);
					} else if (attraction_pk > 0) {
						int idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
						if (idShare > 0) {
							objJsonReview.put("poi_type", "user_poi");
							objJsonReview.put("poi_share_id", idShare);
						} else {
							objJsonReview.put("poi_type", "user_poi");
							objJsonReview.put("poi_id", attraction_pk);
						}
					}
				}

				long zcreatedat = c.getLong(c.getColumnIndex("ZCREATEDAT"));
				long zupdatedat = c.getLong(c.getColumnIndex("ZUPDATEDAT"));
				// The later of update and creation time becomes created_at, passed through
				// shiftTimeZone and then divided by 1000. E.g. created 1,000,000 ms and updated
				// 2,000,000 ms sends the shifted update time.
				if (zupdatedat > zcreatedat) {
					objJsonReview.put("created_at", String.valueOf(AppUtils.shiftTimeZone((zupdatedat), false) / 1000));
				} else {
					objJsonReview.put("created_at", String.valueOf(AppUtils.shiftTimeZone((zcreatedat), false) / 1000));
				}

				// Language and text are sent for every review, shared or not.
				objJsonReview.put("language", c.getString(c.getColumnIndex("ZLANGUAGE")));
				objJsonReview.put("text", c.getString(c.getColumnIndex("ZREVIEW_ZTEXT")));
				reviewsJson.put(objJsonReview);
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		if (reviewsJson.length() > 0) {
			tripJson.put("user_reviews", reviewsJson);
		}
	}

	public final void addUserPoiRatings(JSONObject tripJson) throws JSONException {

		final JSONArray ratingsJson = new JSONArray();
		Cursor c = null;
		try {

			c = tripDao.getUserRatings();

			while (c != null && c.moveToNext()) {
				JSONObject objRatingJson = new JSONObject();

				int idShare = c.getInt(c.getColumnIndex("ZIDSHARE"));
				// Unlike reviews, the fallback branch here runs for any row without a guide POI
				// id, including attraction_pk 0.
				if (idShare > 0) {
					objRatingJson.put("id_share", idShare);
				} else {
					objRatingJson.put("id", c.getInt(c.getColumnIndex("Z_PK")));
					objRatingJson.put("created_at", String.valueOf(AppUtils.shiftTimeZone(
							(c.getLong(c.getColumnIndex("ZCREATEDAT"))), false) / 1000));

					int attraction_pk = c.getInt(c.getColumnIndex("ZATTRACTION"));
					int mtripId;
					if (attraction_pk > 0 && (mtripId = tripDao.getIdMtripByPk(attraction_pk)) > 0) {
						objRatingJson.put("poi_type", "mtrip_poi");
						objRatingJson.put("poi_id", mtripId);
					} else {
						idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
						if (idShare > 0) {
							objRatingJson.put("poi_type", "user_poi");
							objRatingJson.put("poi_share_id", idShare);
						} else {
							objRatingJson.put("poi_type", "user_poi");
							objRatingJson.put("poi_id", attraction_pk);
						}
					}
				}
				// The rating value is sent for every row, shared or not.
				objRatingJson.put("poi_rating", c.getDouble(c.getColumnIndex("ZRATING")));

				ratingsJson.put(objRatingJson);
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		if (ratingsJson.length() > 0) {
			tripJson.put("user_poi_ratings", ratingsJson);
		}
	}

	public final void addUserFavorites(JSONObject tripJson) throws JSONException {

		final JSONArray poisJson = new JSONArray();
		Cursor c = null;
		try {

			c = tripDao.getFavoriteAttractions();

			JSONObject objJsonPoi;
			while (c != null && c.moveToNext()) {

				objJsonPoi = new JSONObject();

				// A zero ZA_ZIDMTRIP marks a user POI, sent by its share id if it has one, else by
				// _id. Otherwise the guide POI id is sent. Favorites carry no id or id_share of
				// their own.
				int idFromWebAppOrigin = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
				if (idFromWebAppOrigin == 0) {
					int remoteId = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
					if (remoteId > 0) {
						objJsonPoi.put("poi_type", "user_poi");
						objJsonPoi.put("poi_share_id", remoteId);
					} else {
						objJsonPoi.put("poi_type", "user_poi");
						objJsonPoi.put("poi_id", c.getInt(c.getColumnIndex("_id")));
					}
				} else {
					objJsonPoi.put("poi_type", "mtrip_poi");
					objJsonPoi.put("poi_id", idFromWebAppOrigin);
				}

				poisJson.put(objJsonPoi);
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		if (poisJson.length() > 0) {
			tripJson.put("user_favorites", poisJson);
		}
	}

	public final void addUserPoisVisited(JSONObject tripJson) throws JSONException {

		final JSONArray jsonVisits = new JSONArray();
		Cursor c = null;
		try {

			// Only the current trip's visits returned by getVisitsToShare are sent.
			Trip trip = tripDao.getCurrentTrip();
			c = tripDao.getVisitsToShare(trip.tripId);

			JSONObject jsonVisit;
			while (c != null && c.moveToNext()) {

				jsonVisit = new JSONObject();

				int idShare = c.getInt(c.getColumnIndex("ZPOIVISIT_ZIDSHARE"));
				if (idShare > 0) {
					jsonVisit.put("id_share", idShare);
				} else {

					jsonVisit.put("id", c.getInt(c.getColumnIndex("ZPOIVISIT_Z_PK")));
					// Here created_at is the raw column divided by 1000, without the shiftTimeZone
					// step used for reviews and ratings.
					jsonVisit.put("created_at", String.valueOf(c.getLong(c.getColumnIndex("ZPOIVISIT_ZCREATEDAT")) / 1000));

					// Holds the ZA_ZIDMTRIP value; zero selects the user POI branch.
					int attraction_pk = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
					if (attraction_pk == 0) {
						idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
						if (idShare > 0) {
							jsonVisit.put("poi_type", "user_poi");
							jsonVisit.put("poi_share_id", idShare);
						} else {
							jsonVisit.put("poi_type", "user_poi");
							jsonVisit.put("poi_id", c.getInt(c.getColumnIndex("_id")));
						}
					} else {
						jsonVisit.put("poi_type", "mtrip_poi");
						jsonVisit.put("poi_id", attraction_pk);
					}
				}
				jsonVisits.put(jsonVisit);
			}

		} catch (Exception e) {
		} finally {
			if (c != null) c.close();
		}

		if (jsonVisits.length() > 0) {
			tripJson.put("user_pois_visited", jsonVisits);
		}
	}

	public final void addDeletedObjects(JSONObject tripJson) throws JSONException {

		final JSONArray jsonDelObjs = new JSONArray();
		Cursor c = null;
		try {

			c = tripDao.getDeletedObjects();

			JSONObject objJson;
			while (c != null && c.moveToNext()) {
				objJson = new JSONObject();

				// Each deleted object is sent as its share id plus its object class string, with
				// no local id.
				objJson.put("id_share", c.getInt(c.getColumnIndex("ZDELETEDOBJECTS_ZOBJECTSHAREID")));
				objJson.put("object_class", c.getString(c.getColumnIndex("ZDELETEDOBJECTS_ZOBJECTCLASS")));

				jsonDelObjs.put(objJson);
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		if (jsonDelObjs.length() > 0) {
			tripJson.put("user_deleted_objects", jsonDelObjs);
		}
	}

	public final void addNotes(Trip trip, JSONObject tripJson) throws JSONException {

		final JSONArray notesJson = new JSONArray();
		Cursor c = null;
		try {

			c = tripDao.getNotesToShare(trip.tripId);

			while (c != null && c.moveToNext()) {
				JSONObject objJsonNote = new JSONObject();

				// Location, text, publish flag and date are sent for every note; only unshared
				// notes add id, created_at and a POI link.
				objJsonNote.put("longitude", c.getDouble(c.getColumnIndex("ZNOTE_ZLONGITUDE")));
				objJsonNote.put("latitude", c.getDouble(c.getColumnIndex("ZNOTE_ZLATITUDE")));
				objJsonNote.put("text", c.getString(c.getColumnIndex("ZNOTE_ZTEXT")));

				int idShare = c.getInt(c.getColumnIndex("ZNOTE_ZIDSHARE"));
				if (idShare > 0) {
					objJsonNote.put("id_share", idShare);
				} else {

					objJsonNote.put("id", c.getInt(c.getColumnIndex("ZNOTE_Z_PK")));
					objJsonNote.put("created_at", String.valueOf(c.getLong(c.getColumnIndex("ZNOTE_ZCREATEDAT")) / 1000));

					int attraction_pk = c.getInt(c.getColumnIndex("ZNOTE_ZATTRACTION"));
					int mtripId;
					if (attraction_pk > 0 && (mtripId = tripDao.getIdMtripByPk(attraction_pk)) > 0) {
						objJsonNote.put("poi_type", "mtrip_poi");
						objJsonNote.put("poi_id", mtripId);
					} else if (attraction_pk > 0) {
						idShare = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
						if (idShare > 0) {
							objJsonNote.put("poi_type", "user_poi");
							objJsonNote.put("poi_share_id", idShare);
						} else {
							objJsonNote.put("poi_type", "user_poi");
							objJsonNote.put("poi_id", attraction_pk);
						}
					}
				}

				// Only a zshouldshare of exactly 1 publishes; any other value sends false.
				int _s = c.getInt(c.getColumnIndex("ZNOTE_ZSHOULDSHARE"));
				if (_s == 1) {
					objJsonNote.put("publish", true);
				} else {
					objJsonNote.put("publish", false);
				}
				objJsonNote.put("date", c.getLong(c.getColumnIndex("ZNOTE_ZDATE")) / 1000);

				notesJson.put(objJsonNote);
			}

		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}

		if (notesJson.length() > 0) {
			tripJson.put("user_notes", notesJson);
		}
	}

	public final void addTripInfo(Trip trip, JSONObject tripJson) {

		// Nothing is added when the trip is not available in the DAO. Because tripJson.put comes
		// last, any exception below drops the whole trip object.
		if (trip.isAvailableIn(tripDao)) {

			JSONObject jsonTrip = new JSONObject();
			try {
				jsonTrip.put("share_include_pictures", trip.mapEnabled);
				jsonTrip.put("share_include_notes", trip.visible);

				// A public trip that is already shared (position > 0) syncs, a public new one
				// publishes, and a non-public one is saved. E.g. isPublic true with position 0
				// gives share_trip_publish.
				if (trip.isPublic) {
					if (trip.position > 0) {
						jsonTrip.put("share_trip_type", "share_trip_sync");
					} else {
						jsonTrip.put("share_trip_type", "share_trip_publish");
					}
				} else {
					jsonTrip.put("share_trip_type", "share_trip_save");
				}

				boolean tripHasChanged = true;
				// A shared trip counts as changed only if it was modified after the last publish
				// stamped downloadedAt. E.g. lastModified 5000 and downloadedAt 6000 gives false,
				// which leaves out name, dates, starting point and visits. A never-shared trip is
				// always changed.
				if (trip.position > 0) {
					if (trip.lastModified <= trip.downloadedAt) {
						tripHasChanged = false;
					}
					jsonTrip.put("id_share", trip.position);

				} else {
					jsonTrip.put("id", trip.tripId);
					jsonTrip.put("created_at", String.valueOf(AppUtils.shiftTimeZone((trip.creationTime), false) / 1000));
					jsonTrip.put("guide_id", tripDao.getGuideId());
				}

				jsonTrip.put("trip_has_changed", tripHasChanged);
				if (tripHasChanged) {
					// With no title, the name is built from a localized string formatted with the
					// guide title.
					jsonTrip.put("name", trip.title == null ? context.getString(R.string.My_Itinerary___STRING, tripDao.getGuideTitle(true)) : trip.title);
					jsonTrip.put("start_date", String.valueOf(trip.getStartMillis() / 1000));
					jsonTrip.put("end_date", String.valueOf(trip.getEndMillis() / 1000));

					int current_accomodation_pk = tripDao.getCurrentAccommodationId();
					if (current_accomodation_pk > 0) {
						PointOfInterest poi = tripDao.loadAttraction(current_accomodation_pk);
						if (poi != null) {
							// A POI with no guide id goes by its share id if it has one, else by
							// its local key; otherwise it goes by guide id.
							if (poi.poiId == 0) {
								if (poi.remoteId > 0) {
									jsonTrip.put("starting_point_type", "user_poi_share_id");
									jsonTrip.put("starting_point", poi.remoteId);
								} else {
									jsonTrip.put("starting_point_type", "user_poi");
									jsonTrip.put("starting_point", current_accomodation_pk);
								}
							} else {
								jsonTrip.put("starting_point_type", "mtrip_poi");
								jsonTrip.put("starting_point", poi.poiId);
							}
						}
					}

					// Visits come from queryVisits without a trip argument, unlike the other
					// queries here, which take a trip id.
					Cursor c = null;
					try {
						c = tripDao.queryVisits();
						JSONArray jsonTripDays = new JSONArray();
						if (c != null) {
							JSONObject objJsonTrip;

							// Column indexes are looked up once before the loop rather than once
							// per row.
							final int colVisitePK = c.getColumnIndex("ZVISIT_Z_PK");
							final int colDayNumber = c.getColumnIndex("ZVISIT_ZDAYNUMBER");
							final int colDayPeriod = c.getColumnIndex("ZVISIT_ZPERIODTYPE");
							final int colPOIPK = c.getColumnIndex("ZVISIT_ZATTRACTION");
							final int colPOIOrder = c.getColumnIndex("ZVISIT_ZORDERINPERIOD");
							final int colPOISpecPk = c.getColumnIndex("ZA_ZIDMTRIP");

							while (c.moveToNext()) {
								objJsonTrip = new JSONObject();
								objJsonTrip.put("id", c.getInt(colVisitePK));
								objJsonTrip.put("day_number", c.getInt(colDayNumber));
								// Only the afternoon period maps to 1; every other period maps to
								// 0.
								objJsonTrip.put("day_period", (c.getInt(colDayPeriod) == DayPeriod.AFTERNOON.id) ? 1 : 0);
								objJsonTrip.put("order_in_period", c.getInt(colPOIOrder));
								int poiId = c.getInt(colPOISpecPk);
								if (poiId == 0) {
									objJsonTrip.put("poi_type", "user_poi");
									objJsonTrip.put("poi_id", c.getInt(colPOIPK));
								} else {
									objJsonTrip.put("poi_type", "mtrip_poi");
									objJsonTrip.put("poi_id", poiId);
								}

								jsonTripDays.put(objJsonTrip);
							}

							if (jsonTripDays.length() > 0) {
								jsonTrip.put("visits", jsonTripDays);
							}
						}

					} catch (Exception e) {
					} finally {
						if (c != null) c.close();
					}
				}

				tripJson.put("trip", jsonTrip);

			} catch (Exception e) {
			}
		}
	}

	public final boolean addPictures(Trip currentTrip, JSONObject tripJson,
	                                 AbstractMtripProgressActivity activity) {

		// Each picture row becomes a ShareTask queued on the activity, and all tasks share picJson
		// and tripJson, so entries appear only as those tasks run. Returns true once rows are
		// queued, not when uploads finish; false if reading the cursor throws.
		Cursor c = null;
		try {

			String filename;
			int id, pPK, tPK, ps, poiid, share, mtripId, aPK;
			double lon, lat;
			long zcreatedat, zdate;

			JSONArray picJson = new JSONArray();

			c = tripDao.getPicturesForTrip(currentTrip.tripId);
			// Queuing stops as soon as the activity is finishing, and rows not yet reached get no
			// task.
			while (c != null && c.moveToNext() && !activity.isFinishing()) {

				id = c.getInt(c.getColumnIndex("ZPICTURE_ZIDSHARE"));

				filename = c.getString(c
						.getColumnIndex("ZPICTURE_ZIMAGEFILENAME"));
				lon = c.getDouble(c.getColumnIndex("ZPICTURE_ZLONGITUDE"));
				lat = c.getDouble(c.getColumnIndex("ZPICTURE_ZLATITUDE"));

				tPK = c.getInt(c.getColumnIndex("ZPICTURE_ZTRIP"));
				ps = c.getInt(c.getColumnIndex("ZPICTURE_ZPOSITION"));

				pPK = c.getInt(c.getColumnIndex("ZPICTURE_Z_PK"));
				share = c.getInt(c.getColumnIndex("ZPICTURE_ZSHOULDSHARE"));
				zcreatedat = c.getLong(c.getColumnIndex("ZPICTURE_ZCREATEDAT"));
				zdate = c.getLong(c.getColumnIndex("ZPICTURE_ZDATE"));

				poiid = c.getInt(c.getColumnIndex("ZA_ZIDSHARE"));
				mtripId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));

				aPK = c.getInt(c.getColumnIndex("ZPICTURE_ZATTRACTION"));

				// Argument order follows the ShareTask constructor: share goes to publishFlag, ps
				// to isMainFlag, tPK to isInTrip, aPK to attractionPk, mtripId to mtripPoiId and
				// poiid to poiShareId.
				activity.addPriorityTask(new ShareTask(this, "", id, filename,
						lat, lon, share, ps, pPK, zcreatedat, tPK, aPK, mtripId,
						poiid, zdate, picJson, tripJson));
			}

		} catch (Exception e) {
			return false;
		} finally {
			if (c != null)
				c.close();
		}
		return true;
	}

	public final boolean uploadPicture(String picPath) {

		// Returns false for a null path, a thumbnail that does not decode, or any exception. True
		// means the request was handed to the transfer manager, whose upload call returns without
		// waiting for completion.
		if (picPath == null) return false;

		try {

			Bitmap bitmap = imageCache.decodeThumbnail(picPath);
			if (bitmap != null) {

				// The object key is user_pictures/, the user id, a slash and the path, lower-cased
				// as a whole in the default locale. E.g. mode 42 and path IMG_1.jpg give
				// user_pictures/42/img_1.jpg.
				String StorageRef = "user_pictures" + "/" + tripDao.getAppSettings().mode + "/";
				String imgKey = new StringBuilder()
						.append(StorageRef)
						.append(picPath)
						.toString().toLowerCase(Locale.getDefault());

				ObjectMetadata metadata = new ObjectMetadata();

				//
				// Writes image's pixels to a byte array.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The decoded thumbnail, not the source file, is re-encoded as JPEG at quality
				// 100. Its byte length is then set as the content length of the request.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] imgBy = bos.toByteArray();

				metadata.setContentLength(imgBy.length);
				metadata.setContentType("image/jpeg");

				//
				// Place image to its place.

				ByteArrayInputStream bis = new ByteArrayInputStream(imgBy);
				PutObjectRequest putObjReq = new PutObjectRequest(cdnHost, imgKey, bis, metadata);

				//

				Context _ctx = context;
				// Credentials are decrypted from string resources on first use and kept in the
				// static field for later calls and instances.
				if (credentials == null) {
					String accessKey = AppUtils.decryptDesCbc(
							_ctx.getString(R.string.um_ak_sk),
							_ctx.getString(R.string.um_ak_em),
							_ctx.getString(R.string.um_ak_ss));
					String secretKey = AppUtils.decryptDesCbc(
							_ctx.getString(R.string.um_sk_sk),
							_ctx.getString(R.string.um_sk_em),
							_ctx.getString(R.string.um_sk_ss));
					credentials = new BasicAWSCredentials(accessKey, secretKey);
				}
				BasicAWSCredentials _creds = credentials;

				//
				if (transferManager == null) transferManager = new TransferManager(_creds);
				transferManager.upload(putObjReq);

				bis.close();
				return true;

			}
		} catch (Exception e) {
		}

		return false;
	}

	//
	//

	public final int handleAccountRequest(JSONObject jsonObject) {

		// Returns -1 after saving the account for code 3, the code itself for any other value, and
		// 0 for a null object or a JSON error such as a missing share_account_request.
		try {

			if (jsonObject != null) {
				JSONObject jsonAccountRequest = jsonObject
						.getJSONObject("share_account_request");

				if (jsonAccountRequest != null) {

					final int shareAccountRequestCode = jsonAccountRequest
							.getInt("share_account_request_code");

					switch (shareAccountRequestCode) {

						case 3:

							// Account info returned: store the user's key and id.

							JSONObject infoOb = jsonAccountRequest
									.getJSONObject("share_account_request_info");

							EncryptedPrefs prefs = tripDao.getAppSettings();
							prefs.setSecret(infoOb
									.getString("user_security_key"), true, context);
							// The user id goes into prefs.mode, which uploadPicture puts into the
							// object key and addUserInfo sends as share_user_id.
							prefs.mode = (infoOb.getInt("share_user_id"));
							tripDao.save(prefs);

							return -1;

						default:
							return shareAccountRequestCode;
					}
				}
			}

		} catch (JSONException e) {
		}
		return 0;
	}

	@Override
	public final void clear() {
		// Also resets the static credentials, so the next upload by any instance decrypts them
		// again; transferManager keeps its existing value.
		if (s3Client != null) {
			s3Client = null;
		}
		tripDao = null;
		imageCache = null;
		credentials = null;
		super.clear();
	}

}
