package com.velbevik.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.PoiJsonBuilder;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Stop;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.StreetSearchCallback;
import com.quito.guide.R;
import java.util.ArrayList;
import java.util.UUID;

public class TripDao {

	public boolean cityAreaMode = false;
	protected ContentValues values = new ContentValues();
	public Context context;
	protected DatabaseAccess database;
	protected String language;

	/**
	 * Any error ends the list early. What was read so far is returned, never null.
	 */
	public final ArrayList<NamedPlace> getCurrencies() {
		Cursor cursor = null;
		ArrayList<NamedPlace> currencies = new ArrayList<NamedPlace>();
		try {
			String orderBy = "zname";

			String[] selectedColumns = new String[] { "Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" };

			String whereClause = null;

			cursor = database.queryWithArgs("zcurrency", selectedColumns, whereClause, new String[] {}, orderBy);
			while (cursor != null && cursor.moveToNext()) {
				NamedPlace namedPlace = new NamedPlace();
				namedPlace.name = cursor.getString(cursor.getColumnIndex("ZNAME"));
				namedPlace.longName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				namedPlace.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				namedPlace.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));

				currencies.add(namedPlace);
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return currencies;
	}

	/**
	 * Any miss or error falls back to the USD row. If USD is also missing, the result is an empty
	 * NamedPlace.
	 */
	public final NamedPlace getCurrency(String currencyName) {
		NamedPlace currency = new NamedPlace();
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" };

			String whereClause = "ZNAME=?";
			String[] selectedArguments = new String[] { currencyName };

			cursor = database.queryFirst("ZCURRENCY", selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String description = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				currency.name = name;
				currency.longName = description;
				currency.symbol = symbol;
				currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
				return currency;
			} else {
				return getUsdCurrency();

			}
		} catch (Throwable t) {
			return getUsdCurrency();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * All errors are swallowed here. Fields stay unset when the USD row is absent.
	 */
	private NamedPlace getUsdCurrency() {
		NamedPlace currency = new NamedPlace();
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "Z_PK", "ZRATE", "ZSYMBOL", "ZLONGNAME", "ZNAME" };

			String whereClause = "ZNAME=?";
			String[] selectedArguments = new String[] { "USD" };

			cursor = database.queryFirst("ZCURRENCY", selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("ZNAME"));
				String description = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
				String symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
				currency.name = name;
				currency.longName = description;
				currency.symbol = symbol;
				currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return currency;
	}

	public final String getReviewText(int attractionId) {
		String text = null;
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "ZTEXT" };

			// Only reviews with zidmtrip 0 or null are read here, which is the same rule addReview
			// uses when it updates.
			String whereClause = "(zidmtrip=? or zidmtrip is null) and zattraction=?";
			String[] selectedArguments = new String[] { "0", String.valueOf(attractionId) };

			cursor = database.queryFirst("ZREVIEW", selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst())
				text = cursor.getString(0);

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return text;
	}

	public final PoiJsonBuilder getReview(int attractionId) {

		PoiJsonBuilder review = null;
		Cursor cursor = null;

		try {
			String tableName = "ZREVIEW";

			String whereClause = "(ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null) and ZREVIEW.zattraction=" + attractionId;
			String join = "left join zattraction on ZREVIEW.zattraction=zattraction.z_pk";

			String[] projection = new String[] { "ZREVIEW.z_pk", "ZREVIEW.ZTEXT", "ZREVIEW.ZSHOULDPOSTONFACEBOOK", "zattraction.zidmtrip" };

			cursor = database.query(tableName, join, projection, whereClause, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				review = new PoiJsonBuilder();
				review.id = cursor.getInt(0);
				review.text = cursor.getString(1);
				// Both conditions must hold: the review's own flag is 1 and the joined attraction
				// has an id above 0 in zidmtrip. A review on an attraction with zidmtrip 0 or null
				// is never marked for posting.
				review.shouldPostOnFacebook = cursor.getInt(2) == 1 && cursor.getInt(3) > 0;
			}

		} catch (Throwable t) {
			review = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return review;
	}

	public final boolean addReview(int attractionId, String text, Context context, boolean shouldPostFacebook, Activity activity) {
		boolean result = true;
		try {
			clearValues();

			values.put("zattraction", attractionId);

			// A null text is stored as an empty string.
			values.put("ZTEXT", AppUtils.orDefault(text, ""));

			// Seconds since the epoch, not milliseconds.
			long time = System.currentTimeMillis() / 1000;
			values.put("ZCREATEDAT", time);

			values.put("zname", context.getString(R.string.me));

			values.put("ZLANGUAGE", language);
			values.put("ZSHOULDPOSTONFACEBOOK", shouldPostFacebook);
			values.put("ZALREADYSUGGESTED", false);

			if (hasOwnReview(attractionId, context)) {
				// The update's where clause does not filter on zname, so it rewrites every review
				// with no zidmtrip for this attraction, not only the row hasOwnReview matched.
				result = database.update("zreview", "(zidmtrip=0 or zidmtrip is null) and zattraction=" + attractionId, values) > 0;
			} else {
				result = database.insert("zreview", values) > 0;

				// Auto sync is started only when a new row is inserted. Editing an existing review
				// saves it but starts no sync.
				if (result && activity != null)
					AutoSyncLauncher.startAutoSync(activity, 1);
			}

		} catch (Throwable t) {
			result = false;
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * zname is matched with LIKE against the localized "me" string, so a name written in another
	 * locale is not found.
	 */
	private boolean hasOwnReview(int attractionId, Context context) {
		Cursor cursor = null;
		boolean hasReview = false;
		try {

			String[] projection = new String[] { "ztext" };
			String whereClause = "zattraction=? and zname like ? and (zidmtrip=0 or zidmtrip is null)";
			String[] args = new String[] { String.valueOf(attractionId), context.getString(R.string.me) };

			cursor = database.queryFirst("ZREVIEW", projection, whereClause, args);
			if (cursor != null && cursor.moveToFirst())
				hasReview = true;

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasReview;
	}

	public final boolean savePlace(PointOfInterest place, boolean update, String languageCode, boolean addImage, StreetSearchCallback callback) {
		boolean result = true;
		try {
			// After this call values has been cleared, so the description put into it below starts
			// empty apart from its own columns.
			result &= saveAttraction(place, update);
			// The attraction is found again by name, not by the row just written. A duplicate name
			// can return another row's id.
			int attractionId = getAttractionIdByName(place.name);
			if (attractionId > 0) {
				Stop stop = new Stop();
				stop.textHtml = place.descriptionHtml;
				stop.language = languageCode;
				stop.attractionId = attractionId;
				result &= saveDescription(stop, update, place.id);

				if (addImage) {
					String photo = place.picture;
					if (photo != null && !photo.equalsIgnoreCase("")) {
						PoiUpload media = new PoiUpload();
						media.attractionId = attractionId;
						media.picture = photo;
						media.latitude = place.latitude;
						media.longitude = place.longitude;
						media.status = 0;
						media.pendingUpload = true;
						result &= saveMedia(media, false);
					}
				}

				if (result && callback != null) {
					// The event key depends on whether the place is private. Auto sync starts only
					// when the callback is also a FragmentActivity.
					callback.isValidPlace(getCategoryName(place.categoryId), place.isPrivate ? "create_private_place" : "create_public_place", place.name);
					if (callback instanceof FragmentActivity)
						AutoSyncLauncher.startAutoSync((FragmentActivity) callback, 1);
				}

			}

			// This timestamp in milliseconds is stored even when saving failed, because it runs
			// after every step that does not throw.
			AppPreferences.getInstance(context).putLong("KY_LAST_SHARE_POP_UP_DISPLAY", System.currentTimeMillis());

		} catch (Throwable t) {
		} finally {
			clearValues();
		}
		return result;
	}

	public final boolean saveMedia(PoiUpload media, boolean updateExternal) {
		return savePicture(media, updateExternal, false, false);
	}

	private boolean saveAttraction(PointOfInterest place, boolean update) {
		boolean result = false;

		clearValues();

		try {
			values.put("zidmtrip", place.idMtrip);
			values.put("ZPRICERANGE", place.priceRange);
			values.put("ZNUMBEROFVOTES", place.numberOfVotes);

			String duration = "30";
			values.put("ZDURATION", duration);

			// A subject is written only for positive ids. If it is left out, an update keeps the
			// stored subject.
			if (place.subjectIdMtrip > 0) {
				// 900000: the subject is taken from the place's category
				if (place.subjectIdMtrip == 900000) {

					// This can store -1 when the category is negative or has no subject.
					int subjectId = findCategorySubjectId(place.categoryId);

					values.put("ZSUBJECT", subjectId);
				} else {
					// When no subject has this zidmtrip, the mtrip id itself is stored as the
					// local key.
					int subjectId = findSubjectId(place.subjectIdMtrip);
					values.put("ZSUBJECT", subjectId);
				}

			}

			values.put("ZCATEGORY", place.categoryId);
			values.put("ZLATITUDE", place.latitude);
			values.put("ZLONGITUDE", place.longitude);
			String name = place.name;
			values.put("ZNAME", name);
			values.put("ZPHONE", place.phone);
			values.put("ZMUNICIPALITY", place.municipality);
			values.put("ZZIP", place.zip);
			values.put("ZPICTURE", place.picture);
			values.put("ZSTREET", place.street);
			values.put("ZEMAIL", place.email);
			values.put("ZHOUSENO", place.houseNumber);
			values.put("ZPOPULARITYRANK", "-1");
			values.put("zfavorite", "1");
			values.put("ZFEATURED", "0");
			values.put("zmanuallydeletedfromtrip", "0");
			values.put("zisactive", "1");
			values.put("ZHIDDEN", "0");
			values.put("zisprivate", place.isPrivate ? 1 : 0);
			values.put("zvisited", place.visited ? 1 : 0);
			values.put("zcity", place.cityId);
			// The sines and cosines of latitude and longitude are stored ahead of time so distance
			// queries need no trigonometry. For example, latitude 0 gives ZSINLAT 0 and ZCOSLAT 1.
			values.put("ZSINLAT", Math.sin(GeoUtils.toRadians(place.latitude)));
			values.put("ZCOSLAT", Math.cos(GeoUtils.toRadians(place.latitude)));
			values.put("ZSINLON", Math.sin(GeoUtils.toRadians(place.longitude)));
			values.put("ZCOSLON", Math.cos(GeoUtils.toRadians(place.longitude)));

			if (!StringUtils.isBlank(place.userId))
				values.put("zuserid", place.userId);

			if (place.shareId > 0)
				values.put("zidshare", place.shareId);

			values.put("zalreadysuggested", place.alreadySuggested ? 1 : 0);

			// A new local UUID is assigned only once and is written back to place, so later saves
			// reuse it.
			if (place.localId == null)
				place.localId = UUID.randomUUID().toString();

			values.put("ZIDLOCAL", place.localId);

			// The city area is written only when cityAreaMode is on and the area has a positive
			// id.
			if (cityAreaMode && place.cityArea != null && place.cityArea.id > 0) {
				values.put("zcityarea", place.cityArea.id);
			}

			// With only a street "Main", zaddress becomes " Main", with a leading space.
			if (place.houseNumber != null || place.street != null)
				values.put("zaddress", AppUtils.orDefault(place.houseNumber, "")
						+ " " + AppUtils.orDefault(place.street, ""));

			stampModified(update, values);

			if (update) {
				if (place.id > 0) {
					result = database.update("ZATTRACTION", "ZATTRACTION.z_pk=" + place.id, values) > 0;
				} else if (place.idMtrip > 0) {
					result = database.update("ZATTRACTION", "ZATTRACTION.ZIDMTRIP=" + place.idMtrip, values) > 0;
				} else if (place.shareId > 0)
					result = database.update("ZATTRACTION", "ZATTRACTION.ZIDSHARE=" + place.shareId, values) > 0;

				// If no key matched, or the update touched zero rows, the place is inserted
				// instead. So update=true behaves as an upsert.
				if (!result) {
					result = database.insert("ZATTRACTION", values) > 0;
				}
			} else {
				result = database.insert("ZATTRACTION", values) > 0;
			}

			// The translation is linked to the row just written: by share id when there is one,
			// otherwise by a name lookup. The name lookup can hit a different attraction that has
			// the same name.
			if (place.shareId > 0)
				result &= saveTranslation(getIdByShareId(place.shareId, "zattraction"), name, update);
			else
				result &= saveTranslation(getAttractionIdByName(name), name, update);

		} catch (Throwable t) {
		} finally {
			clearValues();
		}
		return result;
	}

	public final boolean saveTranslation(int attractionId, String name, boolean update) {
		boolean result = false;
		clearValues();
		try {
			values.put("zattraction", attractionId);
			ArrayList<String> languages = getLanguages();
			// Each pass overwrites zlanguage and ZNAME in the shared values while keeping
			// zattraction.
			for (String lang : languages) {
				values.put("zlanguage", lang);
				values.put("ZNAME", name);
				// One row is written per language, all with the same name. Only the result of the
				// last language is returned, so earlier failures are hidden.
				if (update && hasTranslation(attractionId, lang)) {
					// lang is placed inside quotes in the SQL text, so a code containing a quote
					// would break the statement.
					result = database.update("ZTRANSLATION", "ZTRANSLATION.zattraction=" + attractionId + " and ZTRANSLATION.zlanguage like '"
							+ lang + "'", values) > 0;
				} else {
					result = database.insert("ZTRANSLATION", values) > 0;
				}
			}
		} catch (Throwable t) {
		} finally {
			clearValues();
		}
		return result;
	}

	/**
	 * Passes straight through. The where clause is used as given, with no arguments bound.
	 */
	public final int updateRows(final String table, final String whereClause, final ContentValues value) {
		return database.update(table, whereClause, value);
	}

	public final long insertRow(final String table, final ContentValues value) {
		return database.insert(table, value);
	}

	public final ArrayList<String> getLanguages() {
		ArrayList<String> languages = new ArrayList<String>();
		Cursor cursor = null;

		try {
			String orderBy = "zlanguage.zposition";

			String[] selectedColumns = new String[] { "zlanguage.zcode" };

			String whereClause = null;

			cursor = database.queryWithArgs("zlanguage", selectedColumns, whereClause, new String[] {}, orderBy);
			while (cursor != null && cursor.moveToNext()) {
				languages.add(cursor.getString(0));
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return languages;

	}

	private int findSubjectId(int subjectIdTrip) {
		Cursor cursor = null;

		// Falls back to the given mtrip id when no match is found or the query fails.
		int subjectId = subjectIdTrip;
		try {
			String table = "zsubject";

			String[] selectedColumns = new String[] { "zsubject.z_pk" };

			String whereClause = "zsubject.zidmtrip=?";
			String[] selectedArguments = new String[] { String.valueOf(subjectIdTrip) };

			cursor = database.queryFirst(table, selectedColumns, whereClause, selectedArguments);
			if (cursor != null && cursor.moveToFirst())
				subjectId = cursor.getInt(0);

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return subjectId;
	}

	private int findCategorySubjectId(int categoryId) {
		Cursor cursor = null;
		if (categoryId < 0)
			return -1;
		try {
			// The row limit is appended inside the where text itself, which depends on how
			// queryWithArgs builds the SQL.
			String whereClause = " zcategory.z_pk=" + categoryId + " limit 1";

			String[] selectedColumns = new String[] { "zcategory.zsubject " };

			cursor = database.queryWithArgs("zcategory", selectedColumns, whereClause, new String[] {}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}

	/**
	 * This method does not clear values first and only adds columns. It relies on the caller
	 * having cleared values, which saveAttraction does in its finally block before savePlace calls
	 * it.
	 */
	private boolean saveDescription(Stop stop, boolean update, int attractionId) {
		boolean result = false;
		try {
			values.put("ZTEXTHTML", stop.textHtml);
			values.put("ZEXTERNALLINK", stop.externalLink);
			values.put("ZLANGUAGE", stop.language);
			int stopId = stop.attractionId;
			values.put("zattraction", stopId);

			stampModified(update, values);

			if (update) {

				// The where clause uses the attractionId argument (place.id from savePlace), while
				// the zattraction value written comes from stop.attractionId. The two can differ
				// when place.id is 0.
				result = database.update("ZDESCRIPTION", "ZDESCRIPTION.ZATTRACTION=" + attractionId, values) > 0;

			} else {

				// A fresh description returns at once and never sets ZCREATEDAT. Only the fallback
				// insert below stamps a creation time.
				return database.insert("ZDescription", values) > 0;
			}

			// An update that touched no row falls through to insert a new description. So with
			// update=true a missing row is still created.
			if (result)
				return result;

			try {
				long time = System.currentTimeMillis() / 1000;
				values.put("ZCREATEDAT", time);

				result = database.insert("ZDescription", values) > 0;
			} catch (Throwable t) {
			}

		} catch (Throwable t) {
		}
		return result;
	}

	/**
	 * Returns "" when the category is not found or the query fails.
	 */
	public final String getCategoryName(int id) {
		String categoryName = "";
		Cursor cursor = null;
		try {

			String[] selectedColumns = new String[] { "ZCATEGORY.ZNAME" };

			String whereClause = " ZCATEGORY.z_pk=" + id;

			cursor = database.queryFirst("ZCATEGORY", selectedColumns, whereClause, (String[]) null);
			if (cursor != null && cursor.moveToFirst())
				categoryName = cursor.getString(0);

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return categoryName;
	}

	/**
	 * Returns public, not-yet-suggested places with no mtrip id in the given product's cities,
	 * excluding "City Center". languageCode and productSku are pasted into the SQL text.
	 */
	public final ArrayList<PointOfInterest> getAttractions(String languageCode, String productSku) {
		ArrayList<PointOfInterest> relatedPois = new ArrayList<PointOfInterest>();
		Cursor cursor = null;
		try {
			String join = " LEFT JOIN ZCATEGORY ON ZCATEGORY.z_pk=zattraction.ZCATEGORY " + " left join zsubject on ZCATEGORY.zsubject=zsubject.z_pk "
					+ "LEFT JOIN zdescription on zdescription.zattraction=ZATTRACTION.Z_PK and zdescription.ZLANGUAGE="
					+ "'" + languageCode + "'" + " left join zcity on zcity.z_pk=zattraction.zcity";

			String whereClause = "zcity.zproductsku = '" + productSku
					+ "' and (ZATTRACTION.zname not like 'City Center') and (ZATTRACTION.zalreadysuggested=0 or ZATTRACTION.zalreadysuggested is null) "
					+ "and (ZATTRACTION.zidmtrip=0 or ZATTRACTION.zidmtrip is null) and (ZATTRACTION.zisprivate=0 or ZATTRACTION.zisprivate is null)";

			String[] projection = new String[] { "distinct(ZATTRACTION.Z_PK) as _id", "ZATTRACTION.ZHOUSENO as ZA_ZHOUSE_NUMBER",
					"ZATTRACTION.ZIDLOCAL as ZA_ZIDLOCAL", "ZATTRACTION.ZLATITUDE as ZA_ZLATITUDE",
					"ZATTRACTION.ZLONGITUDE as ZA_ZLONGITUDE", "ZATTRACTION.ZEMAIL as ZA_ZEMAIL",
					"ZATTRACTION.ZSTREET as ZA_ZSTREET", "ZATTRACTION.ZNAME as ZA_ZNAME",
					"ZATTRACTION.ZPICTURE as ZA_ZPICTURE", "ZATTRACTION.ZZIP as ZA_ZZIP",
					"ZDESCRIPTION.ZTEXTHTML as ZDESCRIPTION_ZTEXTHTML", "ZATTRACTION.ZPHONE as ZA_ZPHONE",
					"ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP", "ZSUBJECT.ZIDMTRIP as ZIDMTRIP",
					"ZATTRACTION.ZSUBJECT as ZA_ZSUBJECT" };

			cursor = database.query("ZATTRACTION", join, projection, whereClause, null, null);
			while (cursor != null && cursor.moveToNext()) {

				PointOfInterest poi = new PointOfInterest(cursor.getInt(cursor.getColumnIndex("_id")));
				poi.latitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE"));
				poi.longitude = cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"));
				poi.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
				poi.picture = cursor.getString(cursor.getColumnIndex("ZA_ZPICTURE"));
				poi.subjectIdMtrip = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
				poi.categoryIdMtrip = cursor.getInt(cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP"));
				poi.descriptionHtml = cursor.getString(cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML"));
				poi.phone = cursor.getString(cursor.getColumnIndex("ZA_ZPHONE"));
				poi.zip = cursor.getString(cursor.getColumnIndex("ZA_ZZIP"));
				poi.street = cursor.getString(cursor.getColumnIndex("ZA_ZSTREET"));
				poi.email = cursor.getString(cursor.getColumnIndex("ZA_ZEMAIL"));
				poi.houseNumber = cursor.getString(cursor.getColumnIndex("ZA_ZHOUSE_NUMBER"));
				relatedPois.add(poi);

			}

		} catch (Throwable t) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return relatedPois;
	}
}
