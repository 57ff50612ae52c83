/*
 * Keeps a user's travel journal in a local SQLite database: journals in ZJOURNAL, their entries
 * (full pictures, thumbnails, notes and check-ins) in ZJOURNALENTRY, and subject colors and
 * symbols in ZSUBJECT, with picture files kept under the journal picture path. The constructor
 * opens or creates the database and, driven by two preference flags, runs a chain migrateSubjects,
 * copyImages, assignDefaultSubject, insertSubjects whose last step clears both flags. Many reads
 * are scoped to the main journal (zismain=1) plus getUserFilter's profile and package conditions,
 * built either through queryTable or SQLiteDatabase.query. Writes share one ContentValues buffer
 * that each writer empties before and after use. Most methods swallow exceptions and return a
 * fallback such as false, null, -1, 0 or an empty list, and returned Cursors must be closed by the
 * caller.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.PoiItem;
import com.velbevik.model.PoiUpload;
import com.velbevik.model.Visit;
import com.velbevik.osm.geo.RouteNode;
import com.velbevik.osm.views.markers.RouteMapView;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.ActivityCallbacks;
import com.quito.guide.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements AlbumDao through getBitmap, which delegates to decodeThumbnail.
 */
public final class JournalDao implements AlbumDao {
	/**
	 * The "users_article" file inside StoragePaths' current data directory; only the constructor
	 * reads it, to decide whether JournalDatabaseHelper must create the database.
	 */
	String databasePath;
	/**
	 * Used for preferences, storage paths, the content resolver and the package name; close sets
	 * it to null, after which methods that use it throw internally and most fall back to their
	 * default result.
	 */
	Context context;
	/**
	 * Profile mode read at construction; written into zuserid and matched by getUserFilter, so
	 * journals are scoped per profile. Stays 0 if construction throws before it is read.
	 */
	private int userId;
	/**
	 * Null after close; methods that reach it then throw and mostly return their fallback, while
	 * decodeThumbnail checks it first.
	 */
	private SQLiteDatabase database;
	/**
	 * One scratch buffer shared by every write method. Each clears it before filling and in
	 * finally, because a nested call such as saveJournal from insertOrUpdateEntry empties it;
	 * values put before such a call would be lost.
	 */
	private final ContentValues pendingValues = new ContentValues();
	/**
	 * Edge length in pixels above which decodeThumbnail and the thumbnail pass of saveImageFromUri
	 * sample the image down; images at most 200 on both sides decode at full size.
	 */
	private final int thumbnailSize = 200;

	/**
	 * Opens the database, runs any pending subject migration, then reads the profile mode into
	 * userId. Every exception is swallowed, so a failed open leaves database null and later calls
	 * fall back to their defaults.
	 */
	public JournalDao(Context context, TripDao tripDao) {
		super();

		try {
			this.context = context;

			this.databasePath = StoragePaths.getInstance(context).getCurrentDataDir(context) + "/users_article";

			boolean dbExists = new File(databasePath).exists();

			// A missing file is built by JournalDatabaseHelper, and this branch skips the
			// migration checks below, so a freshly created database gets no subject rows copied
			// from tripDao here.
			if (!dbExists) {
				JournalDatabaseHelper databaseHelper = new JournalDatabaseHelper(this, context);
				this.database = databaseHelper.getWritableDatabase();
			} else {
				this.database = SQLiteDatabase.openOrCreateDatabase(new File(databasePath), null);

				// an outdated schema is recreated and the subject migration is scheduled
				if (database.getVersion() != 28) {
					database.close();

					JournalDatabaseHelper databaseHelper = new JournalDatabaseHelper(this, context);
					this.database = databaseHelper.getWritableDatabase();
					this.database.setVersion(28);
					AppPreferences.getInstance(context).putBoolean("IS_PAID_COUPON_PERIOD", true);
				}

				// IS_PAID_COUPON_PERIOD takes precedence: when set, the full chain runs, and its
				// last step insertSubjects clears both flags. Otherwise only the subject copy
				// runs, and because IS_FREE_MTRIP_GUIDES defaults to true, a database with no
				// stored flag copies subjects once.
				if (AppPreferences.getInstance(context).getBoolean("IS_PAID_COUPON_PERIOD", false))
					migrateSubjects(tripDao);
				else if (AppPreferences.getInstance(context).getBoolean("IS_FREE_MTRIP_GUIDES", true))
					insertSubjects(tripDao);
			}

			// Read last, so the migration steps above run while userId is still 0; none of them
			// use it.
			this.userId = AppPreferences.getInstance(context).getProfile(context).mode;
		} catch(Exception localException) {
		}
	}

	/**
	 * Copies each note's subject to every entry with the same ZPOIIDMTRIP, so pictures and
	 * check-ins of a place take the subject of its note; when a place has several notes, the one
	 * read last wins. Then chains into copyImages. With a null tripDao nothing runs and the flags
	 * stay set, so the migration is tried again on the next construction.
	 */
	private boolean migrateSubjects(TripDao tripDao) {
		Cursor cursor = null;
		boolean isOK = false;

		if (tripDao != null) {
			try {
				cursor = database.rawQuery("SELECT ZPOIIDMTRIP,ZSUBJECTIDMTRIP  FROM ZJOURNALENTRY  where zjournalentry.ZPOIIDMTRIP>0 and zjournalentry.ztype=2", null);

				while (cursor != null && cursor.moveToNext()) {
					try {
						int id = cursor.getInt(0);
						int subjectIdMtrip = cursor.getInt(1);
						// Example: a note row with ZPOIIDMTRIP 42 and ZSUBJECTIDMTRIP 7 sets
						// subject 7 on every row whose ZPOIIDMTRIP is 42, the note itself
						// included. A failed update skips only that row.
						String sql = "UPDATE ZJOURNALENTRY SET  ZSUBJECTIDMTRIP ='"+subjectIdMtrip+"' WHERE ZPOIIDMTRIP ="+id;
						database.execSQL(sql);
					} catch(Exception localException2) {
					}
				}
			} catch(Exception localException1) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// Runs even if the query above failed, since moving images and assigning the default
			// subject still apply.
			isOK = copyImages(tripDao);
		}

		return isOK;
	}

	/**
	 * Copies tripDao's subject list into ZSUBJECT, one row per subject keyed by ZIDMTRIP, then
	 * clears both migration flags. The constructor ignores the returned value.
	 */
	private boolean insertSubjects(TripDao tripDao) {
		boolean isOK = false;
		String vid;
		String vname;
		String vstring;

		try {
			ContentValues values = new ContentValues();
			List<String[]> subjectList = tripDao.getSubjectColorList();

			for (String[] sub : subjectList) {
				try {
					vid = sub[0];
					vname = sub[1];
					vstring = sub[2];

					// Each list entry is read as the id, the ZSBJMC value and the ZSBJSMB value;
					// readEntry and addMapMarkers later parse ZSBJMC as a color. The same
					// ContentValues is reused, and all three keys are overwritten on every pass.
					values.put("ZIDMTRIP", vid);
					values.put("ZSBJMC", vname);
					values.put("ZSBJSMB", vstring);

					// Deleting first means a subject id never ends up with two rows, whatever
					// constraints ZSUBJECT has.
					String deleteQuery = "delete from  ZSUBJECT where ZIDMTRIP = " + vid;
					database.execSQL(deleteQuery);

					database.insertWithOnConflict("ZSUBJECT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				} catch (Exception localException1) {
				}
			}

			// Reached only if the subject list was fetched without error; an earlier failure
			// leaves both flags set, so the next construction repeats the migration or the subject
			// copy.
			AppPreferences.getInstance(context).putBoolean("IS_FREE_MTRIP_GUIDES", false);
			AppPreferences.getInstance(context).putBoolean("IS_PAID_COUPON_PERIOD", false);
		} catch (Exception localException2) {
		}

		return isOK;
	}

	/**
	 * Moves journal pictures out of each journal city's picture directory, looking each one up by
	 * its stored file name without the extension, then runs assignDefaultSubject whether or not
	 * anything moved.
	 */
	private boolean copyImages(TripDao tripDao){
		boolean isOK = false;

		Cursor cursor = null;

		try {
			ArrayList<String> fileNames = getImageFileNames();

			// With no image names there is nothing to look for, so the city query is skipped.
			if (fileNames.size() > 0) {
				cursor = database.rawQuery("SELECT distinct(ZCITY)  FROM ZJOURNAL", null);

				while (cursor != null && cursor.moveToNext()) {
					try {
						String city = cursor.getString(0);
						String dirOutput = StoragePaths.getInstance(context).getPicturesDir(city);

						if (new File(dirOutput).exists()) {
							for (String imageName : fileNames) {
								// Source files carry no extension: for a stored name
								// "local_abc.jpg" the code looks for "local_abc" inside the city's
								// picture directory.
								File source = new File(dirOutput + "/" + stripExtension(imageName));

								if (source.exists()) {
									File targetDir = new File(StoragePaths.getInstance(context).getJournalPicPath(imageName));
									// The journal picture path for the full stored name and the
									// source path go to AppUtils.copyFile; the source is deleted
									// right after, so a file is moved at most once even when
									// several cities share a directory.
									AppUtils.copyFile(targetDir, dirOutput + "/" + stripExtension(imageName));
									source.delete();
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		isOK = assignDefaultSubject(tripDao);

		return isOK;
	}

	/**
	 * Every distinct ZIMAGEFILENAME in the entry table. Empty on failure; names read before an
	 * error are kept.
	 */
	private ArrayList<String> getImageFileNames(){
		Cursor cursor = null;
		String imageName = "";
		String q = "SELECT distinct(ZIMAGEFILENAME)  FROM ZJOURNALENTRY ";

		ArrayList<String> resultList = new ArrayList<String>();

		try {
			cursor = database.rawQuery(q, null);

			while (cursor != null && cursor.moveToNext()) {
				imageName = cursor.getString(0);
				resultList.add(imageName);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return resultList;
	}

	/**
	 * "photo.jpg" becomes "photo" and "a.b.jpg" becomes "a.b"; a null name, a name without a dot
	 * and a name whose only dot is its first character, such as ".jpg", come back unchanged.
	 */
	private static String stripExtension(String photoPath) {
		if (photoPath != null && photoPath.lastIndexOf(".") > 0) {
			photoPath = photoPath.substring(0, photoPath.lastIndexOf("."));
		}
		return photoPath;
	}

	/**
	 * Gives every picture (ztype 1) not linked to a place, ZPOIIDMTRIP below 1, the subject id
	 * 900002, the same default insertOrUpdateEntry assigns to new pictures without a category,
	 * then runs insertSubjects as the last step of the chain.
	 */
	private boolean assignDefaultSubject(TripDao tripDao){
		boolean isOK = false;
		Cursor cursor = null;

		try {
			String select = "SELECT Z_PK  FROM ZJOURNALENTRY  where zjournalentry.ZPOIIDMTRIP<1 and zjournalentry.ztype=1";
			cursor = database.rawQuery(select, null);

			while (cursor != null && cursor.moveToNext()) {
				try {
					int id = cursor.getInt(0);
					String sql = "UPDATE ZJOURNALENTRY SET  ZSUBJECTIDMTRIP ='900002' WHERE z_pk ="+id;
					database.execSQL(sql);
				} catch(Exception localException2) {
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		isOK = insertSubjects(tripDao);

		return isOK;
	}

	/**
	 * Profile mode read at construction, 0 if construction failed before reading it.
	 */
	public final int getUserId() {
		return this.userId;
	}

	/**
	 * Reads a journal picture file into bytes, always from its "local_" copy: "thb_abc.jpg"
	 * becomes "abc.jpg" and then "local_abc.jpg", while a name already starting with "local" is
	 * used as given. Returns null for a null or empty name or when the file cannot be read.
	 */
	public final byte[] readImageBytes(String fileName) {
		byte[] data = null;

		if (fileName != null && fileName.length() != 0) {
			try {
				if (fileName.startsWith("thb_")) {
					fileName = fileName.replaceFirst("thb_", "");
				}

				if (!fileName.startsWith("local")) {
					fileName = "local_" + fileName;
				}

				String path = StoragePaths.getInstance(context).getJournalPicPath(fileName);
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));

				data = AppUtils.readAllBytes(bis);
			} catch (final Throwable fnf) {
			}
		}

		return data;
	}

	/**
	 * Stores bitmap as the entry's picture and saves the entry; insertOrUpdateEntry writes the
	 * bitmap to entry.photoPath before touching the database. Returns false if anything throws.
	 */
	public final boolean saveEntry(PoiItem entry, Bitmap bitmap, ActivityCallbacks ocallback, TripDao tripDao) {
		boolean updated = false;

		clearValues();

		try {
			entry.thumbnail = bitmap;
			updated = insertOrUpdateEntry(entry, ocallback, tripDao);
		} catch (final Throwable e) {
			updated = false;
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Inserts or updates one ZJOURNALENTRY row from a PoiItem and writes its thumbnail bitmap to
	 * disk. The first-journal setup and getMainJournal may run saveJournal, which clears
	 * pendingValues, so columns are filled only after them. An update is tried first when entry.id
	 * is positive; if it touches no row the same values are inserted, and only inserts report an
	 * analytics event and may start auto sync.
	 */
	private boolean insertOrUpdateEntry(PoiItem entry, ActivityCallbacks ocallback, TripDao tripDao) {

		int id = 0;
		clearValues();

		boolean updated = false;

		try {
			boolean isFirstEntry = AppPreferences.getInstance(this.context).getBoolean("PREF_IS_NEW_JOURNAL");

			// While PREF_IS_NEW_JOURNAL is set, the first save creates the default journal as main
			// (done is true) and clears the flag, so later saves reuse that journal.
			if (isFirstEntry) {
				Visit visit = createDefaultJournal();
				saveJournal(visit, ocallback);
				AppPreferences.getInstance(this.context).putBoolean("PREF_IS_NEW_JOURNAL", false);
			}

			// An entry with no journal goes to the main journal, created if missing; its Z_PK
			// comes back in tripId of the returned Visit.
			if (entry.visitOrder <= 0) {
				entry.visitOrder = getMainJournal(true, ocallback).tripId;
			}

			// Runs before the row is written; a null thumbnail writes nothing, and a failed file
			// write does not stop the row from being saved.
			writeBitmap(entry.thumbnail, entry.photoPath);

			// Field to column pairing used throughout: selected to ZISFULLPICTURE as 1 or 0, city
			// to ZPOINAME, title to ZTEXT, tripId to ZTYPE, typeId to ZPOIIDMTRIP. readEntry maps
			// the same columns back.
			this.pendingValues.put("ZISFULLPICTURE", entry.selected ? 1 : 0);
			this.pendingValues.put("ZPOINAME", entry.city);
			this.pendingValues.put("ZTEXT", entry.title);
			this.pendingValues.put("ZIMAGEFILENAME", AppUtils.orDefault(entry.photoPath, ""));
			this.pendingValues.put("ZTYPE", entry.tripId);
			this.pendingValues.put("ZPOIIDMTRIP", entry.typeId);

			// Pictures (type 1) without a category get subject 900002, the same id
			// assignDefaultSubject gives older pictures and addMapMarkers tests for.
			if (entry.categoryId <= 0 && entry.tripId == 1) {
				entry.categoryId = 900002;
			}

			try {
				// Refreshes this category's ZSUBJECT row from tripDao so the subject joins in the
				// read queries find its color and symbol. A blank symbol leaves the stored row
				// unchanged, and an error here does not stop the save.
				if (entry.categoryId > 0) {
					String categoryIcon = tripDao.getSubjectSymbol(entry.categoryId);

					if (!StringUtils.isBlank(categoryIcon)) {
						// Only the low 24 bits of the color are kept: 0xFF3366CC is written as
						// "#3366CC", the text readEntry later hands to StringUtils.parseColor.
						String vcolor = String.format("#%06X", (0xFFFFFF & tripDao.getSubjectColor(entry.categoryId)));
						ContentValues values = new ContentValues();
						values.put("ZIDMTRIP", entry.categoryId);
						values.put("ZSBJMC", vcolor);
						values.put("ZSBJSMB", categoryIcon);
						String deleteQuery = "delete from  ZSUBJECT where ZIDMTRIP = " + entry.categoryId;
						database.execSQL(deleteQuery);

						database.insertWithOnConflict("ZSUBJECT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
					}

				}
			} catch(Exception localException3) {
			}

			this.pendingValues.put("ZPOIIDSHARE", entry.attractionId);
			this.pendingValues.put("ZSUBJECTIDMTRIP", entry.categoryId);
			this.pendingValues.put("ZIDSHARE", entry.localId);
			this.pendingValues.put("ZCATEGORYNAME", entry.color);
			this.pendingValues.put("ZCATEGORYIDMTRIP", entry.priority);
			this.pendingValues.put("ZSHOULDSHAREONFACEBOOK", entry.visible);
			this.pendingValues.put("ZJOURNAL", entry.visitOrder);
			this.pendingValues.put("ZDATE", entry.getTimeMillis());
			this.pendingValues.put("ZLATITUDE", entry.latitude);
			this.pendingValues.put("ZLONGITUDE", entry.longitude);

			if (entry.date2 != null)
				this.pendingValues.put("ZSHAREDAT", entry.date2.getTime());

			// ZUPDATEDAT is the current time shifted by AppUtils.shiftTimeZone;
			// getUnsharedPictures compares it with ZSHAREDAT to find entries changed since they
			// were shared.
			long now = AppUtils.shiftTimeZone(System.currentTimeMillis(), false);
			this.pendingValues.put("ZUPDATEDAT", now);
			// An update keeps the entry's local ids when it carries them; an entry without them
			// gets freshly generated ids on every save.
			this.pendingValues.put("ZPOIIDLOCAL", (entry.thumbDir != null && entry.thumbDir.length() > 0 ? entry.thumbDir : AppUtils.newUniqueId()));
			this.pendingValues.put("ZIDLOCAL",(entry.imageDir != null && entry.imageDir.length() > 0 ? entry.imageDir : AppUtils.newLocalId()));
			// ZCREATEDAT is the entry's own time, not the save time, and it is the column the day
			// queries and getEntryDates filter on.
			this.pendingValues.put("ZCREATEDAT", entry.getTimeMillis());

			if (entry.id > 0) {
				String where = "z_pk=" + entry.id;
				id = this.database.update("ZJOURNALENTRY", this.pendingValues, where, null);
				updated = id > 0;
			}

			// Marks the journal as needing sync on every save, including one whose insert later
			// fails.
			AppPreferences.setAskSyncJ(this.context, true);

			// Falls through to insert both for new entries (id 0 or below) and for ids whose row
			// no longer exists.
			if (!updated) {
				long rowId = this.database.insert("ZJOURNALENTRY", null, this.pendingValues);
				updated = rowId > 0L;

				if (ocallback != null) {
					String entryType = "";

					// Example: a picture (type 1) with typeId 0 is tracked as "Picture" and a note
					// (type 2) as "Note", while any entry with a positive typeId is tracked as
					// "Check-in" whatever its type; other types get an empty label.
					switch (entry.tripId) {
						case 1:
							entryType = "Picture";
							break;
						case 2:
							entryType = "Note";
							break;
					}

					if (entry.typeId > 0) {
						entryType = "Check-in";
					}

					ocallback.trackEvent("add", entryType, null, true);
					// Auto sync starts only when the callback is a FragmentActivity; other
					// callbacks just record the event.
					if (ocallback instanceof FragmentActivity) {
						AutoSyncLauncher.startAutoSyncIfNeeded((FragmentActivity) ocallback);
					}
				}
			}
		} catch (final Throwable e) {
		} finally {
			clearValues();
		}

		return updated;
	}

	/** The where clause for an image name, quotes already doubled, bare or with its "local_" or "thb_" prefix. */
	private static String imageNameIn(String name) {
		// Example: the name "a.jpg" gives " ZIMAGEFILENAME in ('a.jpg', 'local_a.jpg',
		// 'thb_a.jpg')".
		return " ZIMAGEFILENAME in ('" + name + "', 'local_" + name + "', 'thb_" + name + "')";
	}

	/**
	 * Matches every entry whose image name is photoFile with its "thb_" and "local_" prefixes
	 * removed, or that name with either prefix, so the full picture and its thumbnail both move.
	 * Returns false on no match or failure.
	 */
	public final boolean updateLocation(String photoFile, double lat, double lng) {
		String where = "";
		boolean updated = true;

		clearValues();

		try {
			AppPreferences.setAskSyncJ(this.context, true);

			// replace removes "thb_" and "local_" wherever they occur in the name, not only at its
			// start. A null name throws here and the method returns false.
			photoFile = photoFile.replace("thb_", "");
			photoFile = photoFile.replace("local_", "");
			// Single quotes are doubled because the name is embedded in quoted names.
			photoFile = photoFile.replace("'", "''");

			where = imageNameIn(photoFile);
			this.pendingValues.put("ZLATITUDE", lat);
			this.pendingValues.put("ZLONGITUDE", lng);

			int updateCount = this.database.update("ZJOURNALENTRY", this.pendingValues, where, null);
			updated = updateCount > 0;
		} catch (final Throwable e) {
			updated = false;
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Empties the shared buffer; the size check only skips the call when it is already empty.
	 */
	private void clearValues() {
		if (this.pendingValues != null && pendingValues.size() > 0) {
			pendingValues.clear();
		}
	}

	/**
	 * Z_PK of the first main journal visible to this profile and package, or -1 when there is none
	 * or the query fails.
	 */
	public final int getMainJournalId() {
		String where = "ZISMAIN=1";
		where += getUserFilter();

		Cursor cursor = null;
		try {
			boolean distinct = true;
			String tables = "ZJOURNAL";
			String[] columns = { "Z_PK" };
			cursor = this.database.query(distinct, tables, columns, where, new String[0], null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch(Throwable ex) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return -1;
	}

	/**
	 * Rows owned by this profile or by no profile (zuserid null, 0 or -1), and belonging to this
	 * app per getPackageFilter. The text starts with " and", so it must follow an existing
	 * condition on a query that has ZJOURNAL in its FROM or join. Example: with userId 5 it begins
	 * " and (ZJOURNAL.zuserid=5 or".
	 */
	public final String getUserFilter() {
		return " and (ZJOURNAL.zuserid=" + this.userId + " or ZJOURNAL.zuserid is null or ZJOURNAL.zuserid =0 or ZJOURNAL.zuserid =-1 )  " + getPackageFilter();
	}

	private String getPackageFilter() {
		// Journals whose zpkg contains this app's package name as a substring, or that have no
		// package recorded, null or empty.
		return " and (ZJOURNAL.zpkg like '%"+this.context.getPackageName()+"%' or ZJOURNAL.zpkg is null or ZJOURNAL.zpkg like '' )";
	}

	/**
	 * True unless the main journal exists and has a blank zpkg; with no main journal, or on
	 * failure, it returns true.
	 */
	public final boolean canPublish(){
		boolean result = true;
		String where = "";
		where += "ZISMAIN=1 "+getUserFilter();
		where += " limit 1 ";
		String tables = "ZJOURNAL";
		String[] columns = { "zpkg" };

		Cursor cursor = null;
		try {
			boolean distinct = true;
			// The " limit 1 " text ends the selection; it works because query adds no group,
			// having, order or limit clause after the WHERE here.
			cursor = this.database.query(distinct, tables, columns, where, new String[0], null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String pkg = cursor.getString(0);
				result = !StringUtils.isBlank(pkg);
			}
		} catch(Throwable ex) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return result;
	}

	/**
	 * True once the main journal has been published, that is, has a share id.
	 */
	public final boolean isPublished() {
		return getMainShareId() > 0;
	}

	/**
	 * ZIDSHARE of the main journal, -1 when there is none or the query fails; isPublished counts
	 * only positive values.
	 */
	public final int getMainShareId() {
		String where = "ZISMAIN=1";
		where += getUserFilter();
		where += " limit 1 ";

		Cursor cursor = null;
		try {
			boolean distinct = true;
			String tables = "ZJOURNAL";
			String[] columns = { "ZIDSHARE" };
			cursor = this.database.query(distinct, tables, columns, where, new String[0], null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch(Throwable ex) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return -1;
	}

	/**
	 * ZTRIPJOURNALPRIVACY of the main journal, or 0 when there is none or the query fails, so
	 * callers cannot tell a stored 0 from a missing journal.
	 */
	public final int getPrivacy() {
		String where = "";

		where += "ZISMAIN=1";
		where += getUserFilter();
		where += " limit 1 ";

		Cursor cursor = null;

		try {
			boolean distinct = true;
			String tables = "ZJOURNAL";
			String[] columns = { "ZTRIPJOURNALPRIVACY" };
			cursor = this.database.query(distinct, tables, columns, where, new String[0], null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch(Throwable ex) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return 0;
	}

	/**
	 * One row per journal visible to this profile, newest journal first, with its name and
	 * per-journal values: notes with text, pictures that are not full pictures, first and last
	 * entry dates, the latest such picture's file name, and place notes with text. Null on
	 * failure; the caller must close the cursor.
	 */
	public final Cursor getJournalsCursor(){
		Cursor cursor = null;

		try {
			String journalTable = "ZJOURNAL";
			String join = "left join ZJOURNALENTRY on ZJOURNALENTRY.zjournal=zjournal.z_pk";
			String[] columns = {
					"distinct(ZJOURNAL.Z_PK)  as _id",
					"ZJOURNAL.zname",
					"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ztype=2  and zjournalentry.ztext not null and zjournalentry.ztext not like ''  ) as numberNote",
					"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZISFULLPICTURE !=1 and zjournalentry.ztype=1) as numberNotePicture",
					"(select min(zjournalentry.zdate) from zjournalentry where ZJOURNALENTRY.ZISFULLPICTURE!=1 and zjournalentry.zjournal=zjournal.z_pk ) as minDate",
					"(select  max(zjournalentry.zdate) from zjournalentry where ZJOURNALENTRY.ZISFULLPICTURE!=1 and zjournalentry.zjournal=zjournal.z_pk ) as maxDate",
					"(select zjournalentry.ZIMAGEFILENAME from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZISFULLPICTURE !=1 and zjournalentry.ztype=1 order by zjournalentry.zdate desc limit 1) as picture",
					"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZPOIIDMTRIP>0 and zjournalentry.ztype=2 and zjournalentry.ztext not null and zjournalentry.ztext not like '' ) as numberNotePlace"
			};
			// Testing ZJOURNALENTRY after a left join drops journals that have no entry other than
			// full pictures, since their joined columns are null.
			String where = "ZJOURNALENTRY.z_pk>0 and ZJOURNALENTRY.ZISFULLPICTURE!=1 ";
			where += getUserFilter();
			// grouping and ordering travel inside the where clause
			where += " group by ZJOURNAL.Z_PK ORDER BY zjournal.zcreatedat desc";
			cursor = queryTable(journalTable, join, columns, where, null);
		} catch(Throwable ex) {
		}

		return cursor;
	}

	/**
	 * Builds "select c1,c2 from table join where ... ORDER BY order" and runs it as raw SQL. The
	 * join is always appended, so callers pass a string; where and order are left out when null.
	 * Example: table "ZJOURNAL", columns a and b, where "z=1" and no order gives "select a,b from
	 * ZJOURNAL <join> where z=1". Null on failure; the cursor belongs to the caller.
	 */
	private Cursor queryTable(String table, String join, String[] columns, String where, String order) {
		Cursor cursor = null;

		try {
			StringBuffer query = new StringBuffer();
			query.append("select" +' ');
			int i = 0; for (int len = columns.length; i < len; i++) {
			query.append(columns[i]);
			if (i != len - 1) {
				query.append(",");
			}
		}
			query.append(' ' + "from");
			query.append(' ');
			query.append(table);
			query.append(' ' + join);
			if (where != null) {
				query.append(' ' + "where");
				query.append(' ');
				query.append(where);
			}
			if (order != null) {
				query.append(' ' + "ORDER BY").append(' ').append(order);
			}

			String sql = query.toString();
			cursor = this.database.rawQuery(sql, null);

			if (cursor != null) {
				cursor.deactivate();
			}
		} catch(Throwable ex) {
		}

		return cursor;
	}

	/**
	 * Counts the main journal's entries created on beginDay's day and returns them as place notes,
	 * pictures and notes, in the column order below; full pictures and entries with -500.0 as
	 * latitude or longitude are not counted. Returns three zeros when there is no main journal or
	 * on failure.
	 */
	public final int[] getDayCounts(long beginDay) {
		Cursor cursor = null;

		try {
			String journalEntryTable = "ZJOURNAL";
			String join = "left join ZJOURNALENTRY on ZJOURNALENTRY.zjournal=zjournal.z_pk";
			// %s receives the day condition
			String[] columns = {
					"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZISFULLPICTURE !=1 and zjournalentry.ZPOIIDMTRIP >0  and zjournalentry.ztype=2%s and  zjournalentry.ztext not null and zjournalentry.zpoiname not like '' and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNotePlace" ,
					"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZISFULLPICTURE !=1  and zjournalentry.ztype=1%s and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNotePicture",
					"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZISFULLPICTURE !=1  and zjournalentry.ztype=2%s and  zjournalentry.ztext not null and zjournalentry.ztext not like '' and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNote"
			};

			Calendar thisDay = Calendar.getInstance();
			thisDay.setTimeInMillis(beginDay);
			AppUtils.truncateToDay(thisDay);
			long condition1 = thisDay.getTimeInMillis();
			// Both bounds are shifted as in getEntriesForDay, and the range ends at the day's last
			// millisecond, so the counts match that day's entry list.
			condition1 = AppUtils.shiftTimeZone(condition1, false);
			// Example: a beginDay at 14:30 is truncated to 00:00:00.000 and then moved to
			// 23:59:59.999 of the same day.
			thisDay.add(Calendar.HOUR, 23);
			thisDay.add(Calendar.MINUTE, 59);
			thisDay.add(Calendar.SECOND, 59);
			thisDay.add(Calendar.MILLISECOND, 999);
			long condition2 = thisDay.getTimeInMillis();
			condition2 = AppUtils.shiftTimeZone(condition2, false);
			int i = 0; for (int len = columns.length; i < len; i++) {
				// String.format fills the one %s in each column; a column with a second
				// placeholder or a literal percent sign would fail to format and the method would
				// return zeros.
				String condition = "  and ZJOURNALENTRY.z_pk>0 and ZJOURNALENTRY.ZCREATEDAT BETWEEN " + condition1 + " AND " + condition2;
				columns[i] = String.format(columns[i], new Object[]{condition});
			}

			String where = " ZJOURNAL.zismain=1";
			where += getUserFilter();
			String orderBy = "zjournal.zcreatedat";

			// The left join gives one row per entry of the main journal, each carrying the same
			// subquery counts, so the first row is enough; a main journal with no entries still
			// yields one row.
			cursor = queryTable(journalEntryTable, join, columns, where, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				int[] result = new int[3];
				result[0] = cursor.getInt(0);
				result[1] = cursor.getInt(1);
				result[2] = cursor.getInt(2);
				return result;
			}
		} catch(Throwable ex) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return new int[] { 0, 0, 0 };
	}

	/**
	 * Builds, without saving, a Visit for a new main journal: done makes saveJournal mark it main,
	 * and its name is the My_Trip_Journal string filled with the city stored under
	 * HACK_ZCITY_ZNAME_VALUE. tripId is not set here, so saveJournal inserts it.
	 */
	private Visit createDefaultJournal(){
		Visit journal = new Visit();
		journal.done = true;

		String city = AppPreferences.getInstance(this.context).getString("HACK_ZCITY_ZNAME_VALUE");
		journal.comment = context.getString(R.string.My_Trip_Journal___STRING, city);
		journal.status = this.userId;
		return journal;
	}

	/**
	 * Returns the main journal's Z_PK in tripId and its name in comment. When none exists and
	 * insertIfMissing is true it saves the default journal and reads again with false, so the
	 * retry recurses at most once; otherwise, or on failure, the unsaved default comes back.
	 */
	public final Visit getMainJournal(boolean insertIfMissing, ActivityCallbacks callback) {
		Visit journal = createDefaultJournal();

		Cursor cursor = null;
		try {
			String tables = "ZJOURNAL";
			String[] columns = { "Z_PK", "ZNAME" };
			String where = "zismain=1";
			where += getUserFilter();
			cursor = this.database.query(true, tables, columns, where, new String[0], null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				journal.tripId = cursor.getInt(0);
				journal.comment = cursor.getString(1);
			} else if (insertIfMissing) {
				saveJournal(journal, callback);
				journal = getMainJournal(false, null);
			}
		} catch(Throwable ex) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return journal;
	}

	/**
	 * Writes a journal row, updated by z_pk when tripId is positive and inserted otherwise or when
	 * the update touches no row. A journal marked done becomes the only main journal, since
	 * clearMainJournal first resets zismain on every journal, other profiles' included. Only an
	 * insert is tracked.
	 */
	private boolean saveJournal(Visit journal, ActivityCallbacks callback) {
		boolean updated = false;
		try {
			int rows;

			if (journal.done) {
				// clearMainJournal also empties pendingValues, so the columns must be put after
				// this call.
				clearMainJournal();
			}

			clearValues();

			long now = 0;

			this.pendingValues.put("ZNAME", journal.comment);
			this.pendingValues.put("ZIDSHARE", journal.stepIndex);
			this.pendingValues.put("zuserid", this.userId);
			this.pendingValues.put("zismain", journal.done ? 1 : 0);
			if (journal.visitDate != null) {
				this.pendingValues.put("ZSHAREDAT", journal.visitDate.getTime());
			}
			now = AppUtils.shiftTimeZone(System.currentTimeMillis(), false);
			this.pendingValues.put("ZUPDATEDAT", now);
			this.pendingValues.put("ZCREATEDAT", journal.getTimeMillis());
			// Stamps the row with this app's package and ZCITY with AppConfig's app name, so
			// getPackageFilter and canPublish see it as belonging to this app.
			this.pendingValues.put("ZPKG", context.getPackageName());
			AppConfig.getInstance(context);
			this.pendingValues.put("ZCITY", AppConfig.getAppName());
			if (journal.tripId > 0) {
				rows = this.database.update("ZJOURNAL", this.pendingValues, "z_pk="+journal.tripId, null);
				updated = rows > 0;
			} else {
				updated = false;
			}

			if (!updated) {
				long rowId = this.database.insert("ZJOURNAL", null, this.pendingValues);
				updated = rowId > 0;

				if (callback != null) {
					callback.trackEvent("Journal", "create", "", true);
				}
			}
		} catch(Throwable localThrowable1) {
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Saves a picture from a content Uri as two entries: the full picture, marked selected and
	 * decoded at half size, under entry.photoPath, then a thumbnail entry cropped to 100 by 100.
	 * Both are rotated by the EXIF orientation. The stream is reopened for every decode pass
	 * because a consumed stream cannot be rewound. The returned value is the thumbnail save's
	 * result; false on any error or when the resolver gives no stream.
	 */
	public final boolean saveImageFromUri(PoiItem entry, Uri uri, Context context, ActivityCallbacks ocallback, TripDao tripDao) {
		boolean updated = true;

		try {
			int photoRotation = 0;
			int rotationInt = 1;
			try {
				ExifInterface exif = new ExifInterface(uri.getPath());
				// EXIF orientation 6, 3 and 8 map to 90, 180 and 270 degrees; 1, which is also the
				// default when the tag is missing or the file cannot be read by path, and any
				// other value mean no rotation.
				rotationInt = exif.getAttributeInt("Orientation", 1);
			} catch (Exception e) {
			}
			if (rotationInt == 6) {
				photoRotation = 90;
			} else if (rotationInt == 3) {
				photoRotation = 180;
			} else if (rotationInt == 8) {
				photoRotation = 270;
			}

			int sampleSize = 1;
			int decodeSize = 0;
			Matrix matrix = new Matrix();
			matrix.postRotate(photoRotation);

			if (uri != null) {
				InputStream input = null;
				input = context.getContentResolver().openInputStream(uri);

				if (input == null) {
					clearValues();
					return false;
				}

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(input, null, opts);
				opts.inTempStorage = new byte[16384];
				// The full picture is decoded at sample size 2, half width and half height: 4000
				// by 3000 becomes 2000 by 1500.
				sampleSize = 2;
				opts.inSampleSize = sampleSize;
				opts.inPurgeable = true;
				opts.inInputShareable = true;

				opts.inJustDecodeBounds = false;
				opts.inDither = true;

				if (input != null) {
					input.close();
					input = null;
				}

				input = context.getContentResolver().openInputStream(uri);
				entry.thumbnail = BitmapFactory.decodeStream(input, null, opts);
				// Rotates with the EXIF matrix; with 0 degrees the copy keeps the same size and
				// content.
				entry.thumbnail = Bitmap.createBitmap(entry.thumbnail, 0, 0, entry.thumbnail.getWidth(), entry.thumbnail.getHeight(), matrix, true);
				if (input != null) {
					input.close();
					input = null;
				}
			}

			entry.selected = true;
			// Saved with the caller's callback, so only this save is tracked and may start auto
			// sync.
			updated = insertOrUpdateEntry(entry, ocallback, tripDao);

			InputStream input = context.getContentResolver().openInputStream(uri);
			if (input == null) {
				clearValues();
				return false;
			}
			// Example: "local_abc.jpg" gives "thb_abc.jpg"; a name without "local_" just gets the
			// prefix.
			String imageName = "thb_"+entry.photoPath.replaceFirst("local_", "");
			Date selectedDate = entry.getDate();
			int poiId = entry.typeId;
			int subjectType = entry.categoryId;
			String city = entry.city;

			// Shares type, date, place, city and subject with the full picture but is not marked
			// full, so the day and list queries, which skip full pictures, show this row, while
			// getUnsharedPictures and getPlaceEntries pick the full one.
			PoiItem thbEntry = new PoiItem(entry.tripId);
			thbEntry.setDate(selectedDate);
			thbEntry.selected = false;
			thbEntry.typeId = poiId;
			thbEntry.photoPath = imageName;
			thbEntry.city = city;
			thbEntry.categoryId = subjectType;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, opts);

			// Images no larger than 200 on both sides decode at sample size 1; larger ones are
			// sampled down before extractThumbnail crops to 100 by 100.
			decodeSize = opts.outHeight > this.thumbnailSize || opts.outWidth > this.thumbnailSize ? (int) Math.ceil(Math.log((double) this.thumbnailSize / Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)) ^ 2 : 1;

			BitmapFactory.Options thbOptions = new BitmapFactory.Options();
			thbOptions.inSampleSize = decodeSize;
			input.close();
			input = context.getContentResolver().openInputStream(uri);
			Bitmap thbBitmap = BitmapFactory.decodeStream(input, null, thbOptions);
			input.close();
			thbBitmap = StringUtils.extractThumbnail(thbBitmap, 100, 100, true);

			thbEntry.thumbnail = thbBitmap;
			thbEntry.thumbnail = Bitmap.createBitmap(thbEntry.thumbnail, 0, 0, thbEntry.thumbnail.getWidth(), thbEntry.thumbnail.getHeight(), matrix, true);

			// A null callback means this second insert is not tracked and starts no further sync.
			updated = insertOrUpdateEntry(thbEntry, null, tripDao);
		} catch(Throwable ex) {
			updated = false;
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Saves a PoiItem as it stands, writing entry.thumbnail to disk if set; false if anything
	 * throws.
	 */
	public final boolean saveEntryFromModel(PoiItem entry, ActivityCallbacks ocallback, TripDao tripDao) {
		boolean updated = false;
		clearValues();

		try {
			updated = insertOrUpdateEntry(entry, ocallback, tripDao);
		} catch (final Throwable e) {
			updated = false;
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Writes a bitmap as JPEG at quality 100 to the journal picture path for fileName, truncating
	 * any file already there. False for a null bitmap, a failed write or a failed close.
	 */
	private boolean writeBitmap(Bitmap bitmap, String fileName) {
		boolean isOK = false;

		if (bitmap != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(StoragePaths.getInstance(context).getJournalPicPath(fileName)));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				isOK = true;
			} catch (Throwable localThrowable1) {
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Throwable localThrowable3) {
						isOK = false;
					}
				}
			}
		}

		return isOK;
	}

	/**
	 * True only when the main journal's ZIDSHARE is positive; no entries are read.
	 */
	public final boolean hasEntries() {
		boolean exist = false;

		Cursor cursor = null;

		try {
			String journalTable = "ZJOURNAL";
			String[] columns = { "ZIDSHARE" };
			String where = "zjournal.zismain=1";
			where += getUserFilter();
			cursor = this.database.query(journalTable, columns, where, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				int entryCount = cursor.getInt(0);
				exist = entryCount > 0;
			}
		} catch(Exception localException) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return exist;
	}

	/**
	 * ZNAME of the first main journal, "" when there is none or on failure.
	 */
	public final String getMainJournalName() {
		String name = "";

		Cursor cursor = null;

		try {
			String journalTable = "ZJOURNAL";
			String[] columns = { "ZNAME" };
			String where = "zjournal.zismain=1";
			where += getUserFilter();

			cursor = this.database.query(journalTable, columns, where, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch(Exception localException) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return name;
	}

	/**
	 * Renames the main journal and assigns it to the current profile by writing zuserid. Null or
	 * empty names are ignored. The sync flag is set before the update, so a failed update still
	 * marks the journal.
	 */
	public final boolean setName(String newJournalName) {
		int rows = 0;
		boolean updated = false;

		if (newJournalName != null && newJournalName.length() > 0) {
			try {
				clearValues();

				this.pendingValues.put("zuserid", this.userId);
				this.pendingValues.put("zname", newJournalName);

				String where = "zismain=1";
				where += getUserFilter();
				AppPreferences.setAskSyncJ(this.context, true);
				rows = this.database.update("ZJOURNAL", this.pendingValues, where, null);

				if (rows > 0) {
					updated = true;
				}
			} catch(Exception localException) {
			} finally {
				clearValues();
			}
		}

		return updated;
	}

	/**
	 * Stores privacy on the main journal without setting the sync flag, unlike setName and the
	 * entry saves.
	 */
	public final boolean setPrivacy(int privacy) {
		int rows = 0;
		boolean updated = false;

		try {
			clearValues();

			this.pendingValues.put("ZTRIPJOURNALPRIVACY", privacy);

			String where = "zismain=1";
			where += getUserFilter();
			rows = this.database.update("ZJOURNAL", this.pendingValues, where, null);

			if (rows > 0) {
				updated = true;
			}
		} catch(Exception localException) {
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Sets text and ZCREATEDAT on every row of an image pair, matched as in updateLocation. Since
	 * the day queries filter on ZCREATEDAT, a new date moves the entry to that day, while ZDATE is
	 * left alone. Both arguments must be non-empty, and no sync flag is set.
	 */
	public final boolean updateEntryTextAndDate(String photoFile, String journalText, long date) {
		boolean updated = false;
		int rows = 0;
		String where = "";

		if (photoFile != null && photoFile.length() > 0 && journalText != null && journalText.length() > 0) {
			try {
				clearValues();

				this.pendingValues.put("ZCREATEDAT", date);
				this.pendingValues.put("ztext", journalText);

				photoFile = photoFile.replace("thb_", "");
				photoFile = photoFile.replace("local_", "");
				photoFile = photoFile.replace("'", "''");

				where = imageNameIn(photoFile);

				rows = this.database.update("ZJOURNALENTRY", this.pendingValues, where, null);
				if (rows > 0) {
					updated = true;
				}
			} catch (Exception e) {

			} finally {
				clearValues();
			}
		}

		return updated;
	}

	/**
	 * Distinct days, ascending, on which the main journal has entries other than full pictures.
	 * Each ZCREATEDAT goes through PoiItem's setTime and getDate and is then truncated to
	 * midnight, so entries at 09:00 and 18:00 of one day give one date. Empty on failure.
	 */
	public final ArrayList<Date> getEntryDates() {
		Cursor cursor = null;
		ArrayList<Date> resultList = new ArrayList<Date>();

		try {
			String columns[] = { "ZJOURNALENTRY.Z_PK", "ZJOURNALENTRY.zcreatedat" };
			String where = "zjournalentry.ZISFULLPICTURE !=1 and zjournal.zismain=1";
			where += getUserFilter();
			String table = "ZJOURNALENTRY";
			String journalTable = "zjournal";
			String join = "left join "+journalTable+" on ZJOURNALENTRY.zjournal="+journalTable+".z_pk ";
			String orderBy = "ZJOURNALENTRY.ZCREATEDAT asc";

			long date = 0;
			java.util.Calendar cal = java.util.Calendar.getInstance();

			cursor = queryTable(table, join, columns, where, orderBy);

			PoiItem entry = new PoiItem(0);
			while (cursor != null && cursor.moveToNext()) {
				date = cursor.getLong(1);
				entry.setTime(date);
				date = entry.getDate().getTime();

				cal.setTimeInMillis(date);
				AppUtils.truncateToDay(cal);

				final Date dayDate = new Date(cal.getTime().getTime());
				// contains compares Date values by milliseconds, so the truncation above is what
				// makes entries of one day equal.
				if (!resultList.contains(dayDate)) {
					resultList.add(dayDate);
				}
			}
		} catch (Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return resultList;
	}

	/**
	 * True when the main journal has at least one entry that is not a full picture.
	 */
	public final boolean hasEntriesOnMain(){
		boolean exist = false;

		Cursor cursor = null;

		try {
			String columns[] = { "ZJOURNALENTRY.Z_PK" };

			String where = "zjournalentry.ZISFULLPICTURE !=1 and zjournal.zismain=1";
			where += getUserFilter();

			String table = "ZJOURNALENTRY";
			String journalTable = "zjournal";
			String join = "left join "+journalTable+" on ZJOURNALENTRY.zjournal="+journalTable+".z_pk ";
			String orderBy = "ZJOURNALENTRY.ZCREATEDAT asc";
			cursor = queryTable(table, join, columns, where, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				exist = true;
			}
		} catch (Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return exist;
	}

	/**
	 * Cursor over the main journal's entries, full pictures excluded, created on beginDay's day,
	 * oldest first, with subject color and symbol joined through JOURNAL_ENTRY_PROJECTION. Null on
	 * failure; the caller must close it.
	 */
	public final Cursor getEntriesForDay(long beginDay) {
		Cursor cursor = null;

		try {
			long dayCalendar = 0;
			long startOfDay = 0;
			java.util.Calendar endOfDay = java.util.Calendar.getInstance();
			dayCalendar = beginDay;

			endOfDay.setTimeInMillis(dayCalendar);
			AppUtils.truncateToDay(endOfDay);
			startOfDay = endOfDay.getTimeInMillis();
			// Both bounds are shifted with shiftTimeZone because ZCREATEDAT values are compared in
			// the shifted form.
			startOfDay = AppUtils.shiftTimeZone(startOfDay, false);
			endOfDay.add(Calendar.HOUR, 23);
			endOfDay.add(Calendar.MINUTE, 59);
			endOfDay.add(Calendar.SECOND, 59);
			endOfDay.add(Calendar.MILLISECOND, 999);

			long endOfDayStart = endOfDay.getTimeInMillis();
			endOfDayStart = AppUtils.shiftTimeZone(endOfDayStart, false);

			String journalEntryTable = "ZJOURNALENTRY";
			String where = "zjournalentry.ZISFULLPICTURE !=1 and ZJOURNAL.zismain=1 and ZJOURNALENTRY.ZCREATEDAT BETWEEN "+startOfDay+" AND "+endOfDayStart+"";
			where += getUserFilter();

			String join = "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip";
			String[] columns = JournalQueryColumns.JOURNAL_ENTRY_PROJECTION;
			String orderBy = "ZJOURNALENTRY.ZCREATEDAT asc";
			cursor = queryTable(journalEntryTable, join, columns, where, orderBy);
		} catch (Throwable localThrowable) {
		}

		return cursor;
	}

	/**
	 * Full pictures of the main journal never shared (ZIDSHARE null or below 1) or updated after
	 * their ZSHAREDAT. No order is given; null when the query fails, and the caller closes the
	 * cursor.
	 */
	public final Cursor getUnsharedPictures() {
		String where = "ZJOURNAL.ZISMAIN=1 and ZJOURNALENTRY.ZISFULLPICTURE =1 and ZJOURNALENTRY.ZTYPE=1 and ((ZJOURNALENTRY.ZIDSHARE is null or ZJOURNALENTRY.ZIDSHARE<1) OR (ZJOURNALENTRY.ZIDSHARE is not null AND ZJOURNALENTRY.ZUPDATEDAT is not null AND ZJOURNALENTRY.ZUPDATEDAT > ZJOURNALENTRY.ZSHAREDAT))";
		where += getUserFilter();

		Cursor cursor = queryTable("ZJOURNALENTRY", "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip", JournalQueryColumns.JOURNAL_ENTRY_PROJECTION, where, null);

		return cursor;
	}

	/**
	 * Same day range as getEntriesForDay but newest first and without entries at latitude or
	 * longitude -500.0, read into PoiItems by readEntry. Empty on failure; entries read before an
	 * error are kept.
	 */
	public final ArrayList<PoiItem> getEntriesOfDay(long beginDay) {
		Cursor cursor = null;
		ArrayList<PoiItem> resultList = new ArrayList<PoiItem>();

		try {
			long dayCalendar = 0;
			long startOfDay = 0;
			java.util.Calendar endOfDay = java.util.Calendar.getInstance();

			dayCalendar = beginDay;

			endOfDay.setTimeInMillis(dayCalendar);
			AppUtils.truncateToDay(endOfDay);
			startOfDay = endOfDay.getTimeInMillis();
			// As in getEntriesForDay, both bounds are shifted and the day ends at its last millisecond.
			startOfDay = AppUtils.shiftTimeZone(startOfDay, false);
			endOfDay.add(Calendar.HOUR, 23);
			endOfDay.add(Calendar.MINUTE, 59);
			endOfDay.add(Calendar.SECOND, 59);
			endOfDay.add(Calendar.MILLISECOND, 999);

			long endOfDayStart = endOfDay.getTimeInMillis();
			endOfDayStart = AppUtils.shiftTimeZone(endOfDayStart, false);

			String journalEntryTable = "ZJOURNALENTRY";
			String where = "zjournalentry.ZISFULLPICTURE !=1 and ZJOURNAL.zismain=1 and ZJOURNALENTRY.ZCREATEDAT BETWEEN "+startOfDay+" AND "+endOfDayStart+" and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0";
			where += getUserFilter();

			String join = "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip";
			String[] columns = JournalQueryColumns.JOURNAL_ENTRY_PROJECTION;
			String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";

			cursor = queryTable(journalEntryTable, join, columns, where, orderBy);

			while (cursor != null && cursor.moveToNext()) {
				PoiItem entry = readEntry(cursor);
				resultList.add(entry);
			}
		} catch (Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return resultList;
	}

	/**
	 * Reads one row of JOURNAL_ENTRY_PROJECTION into a PoiItem by alias, so every
	 * ZTRIPJOURNALENTRY_ alias and _id must be in the projection; getColumnIndex gives -1 for a
	 * missing one. The type is read first because PoiItem's constructor takes it. The pairing
	 * mirrors insertOrUpdateEntry, plus ZSBJSMB into note and ZSBJMC parsed as a color into rank.
	 */
	private static PoiItem readEntry(Cursor cursor) {
		int imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE");
		PoiItem entry = new PoiItem(cursor.getInt(imageIndex));

		imageIndex = cursor.getColumnIndex("_id");
		entry.id = cursor.getInt(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME");
		entry.photoPath = cursor.getString(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT");
		entry.title = cursor.getString(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOINAME");
		entry.city = cursor.getString(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDMTRIP");
		entry.typeId = cursor.getInt(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE");
		entry.localId = cursor.getString(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDSHARE");
		entry.attractionId = cursor.getInt(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK");
		// Only a stored 1 counts as visible.
		entry.visible = cursor.getInt(imageIndex) == 1;

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZJOURNAL");
		entry.visitOrder = cursor.getInt(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZDATE");
		entry.setTime(cursor.getLong(imageIndex));

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE");
		entry.latitude = cursor.getDouble(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE");
		entry.longitude = cursor.getDouble(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSHAREDAT");
		entry.date2 = new Date(cursor.getLong(imageIndex));

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDLOCAL");
		entry.thumbDir = cursor.getString(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP");
		entry.categoryId = cursor.getInt(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB");
		entry.note = cursor.getString(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJMC");
		int color = StringUtils.parseColor(cursor.getString(imageIndex));
		entry.rank = color;

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZCATEGORYNAME");
		entry.color = cursor.getString(imageIndex);

		imageIndex = cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDLOCAL");
		entry.imageDir = cursor.getString(imageIndex);

		return entry;
	}

	/**
	 * All entries of one journal, newest first, except rows whose file name matches the pattern
	 * 'thb_%'. No profile filter is applied, so any journal id can be read. Null on failure; the
	 * caller closes the cursor.
	 */
	public final Cursor getJournalEntries(long journalId) {
		String columns[] = JournalQueryColumns.JOURNAL_ENTRY_PROJECTION;
		String table = "ZJOURNALENTRY";
		String join = "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip";
		String where = "zjournalentry.ZIMAGEFILENAME not like 'thb_%' and zjournal.z_pk=";
		where += journalId;
		String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";

		Cursor cursor = null;

		try {
			cursor = queryTable(table, join, columns, where, orderBy);
		} catch (Throwable localThrowable) {
		}

		return cursor;
	}

	/**
	 * The main journal row with the columns a sync reads; null on failure, and the caller closes
	 * the cursor.
	 */
	public final Cursor getJournalsForSync() {
		String table = "ZJOURNAL";
		String where = "zismain=1";
		where += getUserFilter();
		String[] columns = { "Z_PK", "ZIDSHARE", "ZCREATEDAT", "ZSHAREDAT", "ZUPDATEDAT", "ZNAME", "ZISMAIN", "ZTRIPJOURNALPRIVACY", "ZIDLOCAL" };
		Cursor cursor = null;

		try {
			boolean distinct = true;
			cursor = this.database.query(distinct, table, columns, where, new String[0], null, null, null, null);
		} catch(Throwable ex) {
		}
		return cursor;
	}

	/**
	 * Full pictures of the main journal attached to place poiId, newest first. The file name is
	 * aliased ZJOURNALENTRY_ZIMAGEFILENAME and ZIDLOCAL ZTRIPJOURNALENTRY_ZIDLOCAL for callers
	 * that look columns up by name. Null on failure.
	 */
	public final Cursor getPlaceEntries(int poiId) {
		String journalEntryTable = "ZJOURNALENTRY";
		String where = "ZJOURNAL.zismain=1 and zjournalentry.ZISFULLPICTURE=1 and zjournalentry.ZPOIIDMTRIP= "+poiId+"";
		where += getUserFilter();

		String journalTable = "ZJOURNAL";
		String join = "left join "+journalTable+" on ZJOURNALENTRY.zjournal=zjournal.z_pk";
		String[] columns = { "ZJOURNALENTRY.Z_PK as _id","ZJOURNALENTRY.zcreatedat","ZJOURNALENTRY.ZTYPE","ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME","ZJOURNALENTRY.ZTEXT","ZJOURNALENTRY.ZPOINAME","ZJOURNALENTRY.ZPOIIDMTRIP","ZJOURNALENTRY.ZIDSHARE","ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK","ZJOURNALENTRY.ZJOURNAL","ZJOURNALENTRY.ZLATITUDE","ZJOURNALENTRY.ZLONGITUDE","ZJOURNALENTRY.ZSHAREDAT","ZJOURNALENTRY.ZUPDATEDAT","ZJOURNALENTRY.ZPOIIDLOCAL","ZJOURNALENTRY.ZSUBJECTIDMTRIP","ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL" };
		String orderBy = "ZJOURNALENTRY.ZCREATEDAT" + ' ' + "desc";
		Cursor cursor = null;

		try {
			cursor = queryTable(journalEntryTable, join, columns, where, orderBy);
		} catch (Throwable localThrowable) {
		}

		return cursor;
	}

	/**
	 * Same columns as getPlaceEntries, for full pictures whose ZPOINAME contains city; quotes are
	 * doubled, while % and _ in city still act as LIKE wildcards. A null city makes it return
	 * null.
	 */
	public final Cursor searchPlaceEntries(String city){
		Cursor cursor = null;

		try {
			String table = "ZJOURNALENTRY";
			String journalTable = "ZJOURNAL";
			String searchedCity = city;
			searchedCity = searchedCity.replaceAll("'", "''");
			String where = "ZJOURNAL.zismain=1 and zjournalentry.ZISFULLPICTURE=1 and zjournalentry.ZPOINAME like '%"+searchedCity+"%'";
			where += getUserFilter();
			String join = "left join "+journalTable+" on ZJOURNALENTRY.zjournal=zjournal.z_pk";
			String[] columns = { "ZJOURNALENTRY.Z_PK as _id","ZJOURNALENTRY.zcreatedat","ZJOURNALENTRY.ZTYPE","ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME","ZJOURNALENTRY.ZTEXT","ZJOURNALENTRY.ZPOINAME","ZJOURNALENTRY.ZPOIIDMTRIP","ZJOURNALENTRY.ZIDSHARE","ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK","ZJOURNALENTRY.ZJOURNAL","ZJOURNALENTRY.ZLATITUDE","ZJOURNALENTRY.ZLONGITUDE","ZJOURNALENTRY.ZSHAREDAT","ZJOURNALENTRY.ZUPDATEDAT","ZJOURNALENTRY.ZPOIIDLOCAL","ZJOURNALENTRY.ZSUBJECTIDMTRIP","ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL" };
			String orderBy = "ZJOURNALENTRY.ZCREATEDAT" + ' ' + "desc";

			cursor = queryTable(table, join, columns, where, orderBy);
		} catch (Throwable localThrowable) {
		}

		return cursor;
	}

	/**
	 * Adds one marker per located entry of the main journal on beginDay's day, full pictures
	 * excluded, newest first, to mapMarkers and returns that same list. Columns are read by
	 * position, so the array order must not change: 0 Z_PK, 2 ZTYPE, 3 file name, 5 place name, 10
	 * and 11 coordinates, 15 subject id, 17 ZSBJMC, 18 ZSBJSMB. A failure stops adding but keeps
	 * markers already added.
	 */
	public final List<org.mapsforge.android.maps.overlay.OverlayItem> addMapMarkers(long beginDay, List<org.mapsforge.android.maps.overlay.OverlayItem> mapMarkers, RouteMapView markerFactory) {
		Cursor cursor = null;

		try {
			long dayCalendar = 0;
			long startOfDay = 0;
			java.util.Calendar endOfDay = java.util.Calendar.getInstance();
			dayCalendar = beginDay;

			endOfDay.setTimeInMillis(dayCalendar);
			AppUtils.truncateToDay(endOfDay);
			startOfDay = endOfDay.getTimeInMillis();
			startOfDay = AppUtils.shiftTimeZone(startOfDay, false);
			endOfDay.add(Calendar.HOUR, 23);
			endOfDay.add(Calendar.MINUTE, 59);
			endOfDay.add(Calendar.SECOND, 59);
			endOfDay.add(Calendar.MILLISECOND, 999);

			long endOfDayStart = endOfDay.getTimeInMillis();
			endOfDayStart = AppUtils.shiftTimeZone(endOfDayStart, false);

			String journalEntryTable = "ZJOURNALENTRY";
			String where = "ZJOURNALENTRY.ZISFULLPICTURE!=1 and ZJOURNAL.ZISMAIN=1 and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0 and ZJOURNALENTRY.ZCREATEDAT BETWEEN "+startOfDay+" AND "+endOfDayStart+"";
			where += getUserFilter();

			where += getPackageFilter();

			String join = "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip";
			String[] columns = { "ZJOURNALENTRY.Z_PK", "ZJOURNALENTRY.zcreatedat", "ZJOURNALENTRY.ZTYPE",
					"ZJOURNALENTRY.ZIMAGEFILENAME", "ZJOURNALENTRY.ZTEXT", "ZJOURNALENTRY.ZPOINAME",
					"ZJOURNALENTRY.ZPOIIDMTRIP", "ZJOURNALENTRY.ZIDSHARE", "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
					"ZJOURNALENTRY.ZJOURNAL", "ZJOURNALENTRY.ZLATITUDE", "ZJOURNALENTRY.ZLONGITUDE",
					"ZJOURNALENTRY.ZSHAREDAT", "ZJOURNALENTRY.ZUPDATEDAT", "ZJOURNALENTRY.ZPOIIDLOCAL",
					"ZJOURNALENTRY.ZSUBJECTIDMTRIP", "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL",
					"zsubject.ZSBJMC", "zsubject.ZSBJSMB" };
			String orderBy = "ZJOURNALENTRY.ZCREATEDAT" + ' ' + "desc";
			RouteNode node;

			cursor = queryTable(journalEntryTable, join, columns, where, orderBy);

			while (cursor != null && cursor.moveToNext()) {
				node = new RouteNode(cursor.getDouble(10), cursor.getDouble(11));
				node.nodeId = cursor.getInt(0);
				node.type = cursor.getInt(2);

				// All types take subject id, color and symbol the same way; only the label
				// differs. Pictures (1) use the file name, while notes (2) and other types use the
				// place name unless the subject is 900002, in which case they use the file name.
				switch (node.type) {
					case 1: {
						node.category = cursor.getInt(15);
						String vcolor = cursor.getString(17);
						node.sequence = StringUtils.parseColor(vcolor);
						node.address = cursor.getString(18);
						node.name = cursor.getString(3);
						break;
					}
					case 2: {
						node.category = cursor.getInt(15);
						String vcolor = cursor.getString(17);
						node.sequence = StringUtils.parseColor(vcolor);
						node.address = cursor.getString(18);
						node.name = cursor.getString(5);
						if (node.category == 900002) {
							node.name = cursor.getString(3);
						}
						break;
					}
					default: {
						node.category = cursor.getInt(15);
						String vcolor = cursor.getString(17);
						node.sequence = StringUtils.parseColor(vcolor);
						node.address = cursor.getString(18);

						node.category = cursor.getInt(15);
						if (node.category == 900002) {
							node.name = cursor.getString(3);
						} else {
							node.name = cursor.getString(5);
						}
					}
				}

				org.mapsforge.android.maps.overlay.OverlayItem marker = markerFactory.createRouteItem(node);
				mapMarkers.add(marker);
			}
		} catch (Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mapMarkers;
	}

	/**
	 * Text of the newest entry whose file name matches photoFile with LIKE, which in SQLite
	 * ignores ASCII case and treats % and _ as wildcards. "" when nothing matches or on failure.
	 */
	public final String getEntryText(String photoFile) {
		String text = "";
		String table = "ZJOURNALENTRY";
		String[] columns = { "ZTEXT" };
		String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";
		Cursor cursor = null;

		try {
			String where = "ZJOURNALENTRY.ZIMAGEFILENAME like '" + photoFile.replace("'", "''") + "'";
			cursor = this.database.query(table, columns, where, null, null, null, orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				text = cursor.getString(0);
			}
		} catch(Throwable ex) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return text;
	}

	/**
	 * Finds an entry by Z_PK when saved is true, ignoring photoFile, otherwise by file name as in
	 * getEntryText, newest match first, and copies it into a PoiUpload; null when nothing matches.
	 * ZUPDATEDAT is read as a double into score, ZTEXT into legend and ZIDSHARE into poiId.
	 */
	public final PoiUpload findEntry(String photoFile, int localId, boolean saved) {
		PoiUpload result = null;

		String table = "ZJOURNALENTRY";
		String[] columns = { "Z_PK", "ZUPDATEDAT as ZIMAGEUPDATEDAT", "ZLONGITUDE", "ZLATITUDE","ZCREATEDAT", "ZIMAGEFILENAME", "ZTEXT AS ZCAPTION", "ZDATE", "ZIDSHARE" };
		String orderBy = "ZCREATEDAT desc ";
		Cursor cursor = null;

		try {
			String where = saved ? "Z_PK =" + localId : "ZIMAGEFILENAME like '" + photoFile.replace("'", "''") + "'";
			cursor = this.database.query(table, columns, where, null, null, null, orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				result = new PoiUpload();
				int column = cursor.getColumnIndex("Z_PK");
				result.localId = cursor.getInt(column);
				column = cursor.getColumnIndex("ZIMAGEFILENAME");
				result.name = cursor.getString(column);
				column = cursor.getColumnIndex("ZLONGITUDE");
				result.longitude = cursor.getDouble(column);
				column = cursor.getColumnIndex("ZLATITUDE");
				result.latitude = cursor.getDouble(column);

				column = cursor.getColumnIndex("ZIMAGEUPDATEDAT");
				double time = cursor.getDouble(column);
				result.score = time;

				column = cursor.getColumnIndex("ZDATE");
				result.setTime(cursor.getLong(column));

				column = cursor.getColumnIndex("ZCAPTION");
				result.legend = cursor.getString(column);

				column = cursor.getColumnIndex("ZIDSHARE");
				result.poiId = cursor.getInt(column);
			}
		} catch (Throwable e) {
		} finally {
			if (cursor != null) cursor.close();
		}

		return result;
	}

	/**
	 * Newest note (type 2) of the main journal attached to place poiId, or null.
	 */
	public final PoiItem getNoteByPlace(int poiId) {
		PoiItem result = null;

		Cursor cursor = null;
		try {
			String table = "ZJOURNALENTRY";
			String join = "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip";
			String[] columns = JournalQueryColumns.JOURNAL_ENTRY_PROJECTION;
			String where = "ZJOURNAL.ZISMAIN=1 and ZJOURNALENTRY.ZPOIIDMTRIP = "+poiId+" and ZJOURNALENTRY.ZTYPE = 2";
			where += getUserFilter();
			String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";

			cursor = queryTable(table, join, columns, where, orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				result = readEntry(cursor);
			}
		} catch (final Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Newest note of the main journal whose place name contains poiName, quotes doubled, or null;
	 * a null poiName also gives null.
	 */
	public final PoiItem getNoteByName(String poiName) {
		PoiItem result = null;

		Cursor cursor = null;
		try {
			String table = "ZJOURNALENTRY";
			String join = "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip ";
			String[] columns = JournalQueryColumns.JOURNAL_ENTRY_PROJECTION;
			String where = "ZJOURNAL.ZISMAIN=1 and ZJOURNALENTRY.ZPOINAME like '%"+poiName.replaceAll("'", "''")+"%' and ZJOURNALENTRY.ZTYPE = 2";
			where += getUserFilter();

			String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";

			cursor = queryTable(table, join, columns, where, orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				result = readEntry(cursor);
			}
		} catch(final Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Z_PK of the newest entry whose ZIDLOCAL matches imageFile with LIKE, or -1.
	 */
	public final int getEntryIdByLocal(String imageFile) {
		int localId = -1;
		String columns[] = { "Z_PK" };
		String table = "ZJOURNALENTRY";
		String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";
		Cursor cursor = null;

		try {
			String where = "ZJOURNALENTRY.ZIDLOCAL like '"+imageFile.replace("'", "''")+"'";
			cursor = this.database.query(table, columns, where, null, null, null, orderBy);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (final Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return localId;
	}

	/**
	 * Closes the database and drops the context; afterwards the object cannot serve queries, and a
	 * second call only repeats releaseMemory.
	 */
	public final void close() {
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
		this.context = null;
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Deletes an entry. When its file name contains "local_" or "thb_", both picture files and
	 * every row of the image pair go first, so deleting either the full picture or its thumbnail
	 * removes both. The returned value reflects only the final delete by z_pk.
	 */
	public final boolean deleteEntry(int entryId) {
		String where = "";
		String table = "ZJOURNALENTRY";

		PoiItem entry = getEntry(entryId);

		if (entry != null && !StringUtils.isBlank(entry.photoPath) && (entry.photoPath.contains("local_") || entry.photoPath.contains("thb_"))) {
			deleteImage(entry.photoPath);
			try {
				// The base name starts after the first underscore: "thb_abc.jpg" gives "abc.jpg",
				// which imageNameIn expands to the bare, local_ and thb_ names.
				int index = entry.photoPath.indexOf("_");
				where = imageNameIn(entry.photoPath.substring(index + 1, entry.photoPath.length()).replace("'", "''"));

				deleteRows(table, where);
			} catch (Exception e) {
			}
		}

		String where2 = " z_pk=" + entryId;
		boolean deleted = deleteRows(table, where2);

		return deleted;
	}

	/**
	 * Entry by Z_PK with its subject joined, read by readEntry; no journal join, so no profile
	 * filter applies. Null when missing.
	 */
	public final PoiItem getEntry(int localId) {
		PoiItem result = null;

		String table = "ZJOURNALENTRY";
		String join = "left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip";
		String[] columns = JournalQueryColumns.JOURNAL_ENTRY_PROJECTION;
		String where = "ZJOURNALENTRY.Z_PK = " + localId;
		String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";
		Cursor cursor = null;

		try {
			cursor = queryTable(table, join, columns, where, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				result = readEntry(cursor);
			}
		} catch(final Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Deletes a picture file and its counterpart: "local_abc.jpg" also removes "thb_abc.jpg", and
	 * any other name has "thb_" replaced by "local_" for the second delete. The result is that of
	 * the second delete, and a missing file counts as deleted.
	 */
	public final boolean deleteImage(String fileName) {
		boolean deleted = false;

		if (fileName != null && !fileName.trim().isEmpty()) {
			try {
				deleted = deleteFile(fileName);

				if (fileName.startsWith("local_")) {
					fileName = fileName.replace("local_", "thb_");
					deleted = deleteFile(fileName);
				} else {
					fileName = fileName.replace("thb_", "local_");
					deleted = deleteFile(fileName);
				}
			} catch (final Throwable e) {
			}
		}

		return deleted;
	}

	/**
	 * Deletes rows of table matching where; a null where deletes every row. True when at least one
	 * row went; exceptions give false.
	 */
	public final boolean deleteRows(String table, String where) {
		int affectedRows = 0;
		boolean deleted = false;

		try {
			affectedRows = this.database.delete(table, where, null);

			if (affectedRows > 0) {
				deleted = true;
			}
		} catch(Exception localException) {
		}

		return deleted;
	}

	/**
	 * Deletes the file for fileName under the journal picture path; a file that does not exist
	 * counts as deleted.
	 */
	private boolean deleteFile(String fileName) {
		boolean deleted = false;

		if (fileName != null) {
			try {
				File file = new File(StoragePaths.getInstance(this.context).getJournalPicPath(fileName));
				deleted = file.exists() ? file.delete() : true;
			} catch(final Throwable localThrowable) {
			}
		}

		return deleted;
	}

	/**
	 * Newest entry whose file name matches fileName with LIKE, read by readEntry; null when none
	 * matches or fileName is null.
	 */
	public final PoiItem getEntryByImage(String fileName) {
		PoiItem entry = null;

		String columns[] = JournalQueryColumns.JOURNAL_ENTRY_PROJECTION;
		String table = "ZJOURNALENTRY";
		String join = "left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip";
		String orderBy = "ZJOURNALENTRY.ZCREATEDAT desc";

		Cursor cursor = null;

		try {
			String where = "ZJOURNALENTRY.ZIMAGEFILENAME like '" + fileName.replace("'", "''") + "'";
			cursor = queryTable(table, join, columns, where, orderBy);

			if (cursor != null && cursor.moveToFirst()) {
				entry = readEntry(cursor);
			}
		} catch (final Throwable localThrowable) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return entry;
	}

	/**
	 * Deletes a journal with its entries and their picture files. Files go first because their
	 * names are read from the entry rows about to be removed. A negative id deletes nothing; the
	 * result is that of the journal row delete.
	 */
	public final boolean deleteJournal(int journalId) {
		boolean deleted = false;
		Cursor cursor = null;
		if (journalId >= 0) {
			try {
				cursor = database.query("ZJOURNALENTRY", new String[] {"ZIMAGEFILENAME"}, "ZJOURNAL=" + journalId, null, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					deleteImage(cursor.getString(0));
				}
			} catch (Exception localException) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			deleteRows("ZJOURNALENTRY", " ZJOURNAL=" + journalId);
			deleted = deleteRows("ZJOURNAL", " z_pk=" + journalId);
		}

		return deleted;
	}

	/**
	 * Cursor of Z_PK as _id and file name for the given ids, oldest first. Unlike most methods
	 * here, query errors are not caught.
	 */
	public final Cursor getEntriesByIds(int[] IDs) {
		String where = "Z_PK in ("+joinIds(IDs)+")";

		String entryTable = "ZJOURNALENTRY";
		String[] columns = { "Z_PK as _id", "ZIMAGEFILENAME" };
		String orderBy = "ZJOURNALENTRY.ZCREATEDAT asc";

		return this.database.query(entryTable, columns, where, null, null, null, orderBy);
	}

	/**
	 * Joins ids as "1,2,3," and hands that text to AppUtils.trimTrailingSeparator; a null array is
	 * caught and passes an empty text.
	 */
	private static String joinIds(int[] IDs) {
		StringBuffer result = new StringBuffer();

		try {
			for (int i = 0, count = IDs.length; i < count; i++) {
				result.append(IDs[i] + ",");
			}
		} catch (Exception ex) {
		}

		return AppUtils.trimTrailingSeparator(",", result.toString());
	}

	/**
	 * Makes journal oID the only main journal. The flag is cleared on all journals first, so an id
	 * matching no row leaves no main journal, and the next getMainJournal with insertIfMissing
	 * creates a default one.
	 */
	public final boolean selectJournal(int oID) {
		boolean updated = false;

		try {
			clearMainJournal();
			clearValues();

			this.pendingValues.put("zismain", 1);

			String where = "z_pk=" + oID;
			int rows = this.database.update("ZJOURNAL", this.pendingValues, where, null);
			updated = rows > 0;
		} catch(Exception ex) {
			updated = false;
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Sets zismain to 0 on every journal of every profile; reports true even when no row changed.
	 */
	private boolean clearMainJournal() {
		boolean updated = false;

		clearValues();

		try {
			this.pendingValues.put("zismain", 0);
			String where = "zismain=1";
			this.database.update("ZJOURNAL", this.pendingValues, where, null);

			updated = true;
		} catch(Throwable localThrowable) {
			updated = false;
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * Reads ZALREADYSHAREONFACEBOOK of one entry attached to poiId, using the same
	 * limit-in-selection text as canPublish; with several rows, which one is read is not ordered.
	 * False for ids of 0 or below, no match or a failure.
	 */
	public final boolean isSharedOnFacebook(int poiId) {
		boolean shared = false;
		Cursor cursor = null;

		if (poiId > 0) {
			try {
				clearValues();

				String journalEntryTable = "ZJOURNALENTRY";
				String[] columns = { "ZALREADYSHAREONFACEBOOK" };
				String where = "ZPOIIDMTRIP="+poiId+" limit 1 ";
				cursor = this.database.query(journalEntryTable, columns, where, null, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					int isShared = cursor.getInt(0);

					shared = isShared == 1;
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				clearValues();
			}
		}

		return shared;
	}

	/**
	 * Decodes a journal picture, sampled down when a side exceeds 200 pixels; null for an empty
	 * name, a closed database, a missing file or a failure. The first decode reads only the bounds
	 * to pick the sample size.
	 */
	public final Bitmap decodeThumbnail(String fileName) {
		if (fileName == null || fileName.length() <= 0 || this.database == null || !this.database.isOpen()) return null;

		Bitmap bitmap = null;

		try {
			int decodeSize = 0;
			String path =  StoragePaths.getInstance(this.context).getJournalPicPath(fileName);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			decodeSize = opts.outHeight > this.thumbnailSize || opts.outWidth > this.thumbnailSize ? (int) Math.ceil(Math.log((double) this.thumbnailSize / Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)) ^ 2 : 1;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = decodeSize;
			opts.inTempStorage = new byte[16384];

			opts.inPurgeable = true;
			opts.inInputShareable = true;

			opts.inJustDecodeBounds = false;
			opts.inDither = true;

			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (final Throwable localThrowable) {
		}

		return bitmap;
	}

	/**
	 * Updates rows of any table with caller values and returns the count; errors reach the caller.
	 */
	public final int updateRows(String entryTable, String where,
								ContentValues values) {
		return this.database.update(entryTable, values, where, null);
	}

	/**
	 * Resets ZIDSHARE and ZSHAREDAT to 0 on every row of the named table; called on ZJOURNALENTRY,
	 * this makes getUnsharedPictures return every full picture. False when no row changed or on
	 * failure.
	 */
	public final boolean clearShareInfo(String journalTable) {
		boolean updated = false;

		clearValues();

		try {
			this.pendingValues.put("ZIDSHARE", 0);
			this.pendingValues.put("ZSHAREDAT", 0);

			int rows = this.database.update(journalTable, this.pendingValues, null, null);
			if (rows > 0) {
				updated = true;
			}
		} catch(Throwable localThrowable) {
		} finally {
			clearValues();
		}

		return updated;
	}

	/**
	 * AlbumDao's bitmap lookup, answered with decodeThumbnail's sampled decode.
	 */
	@Override
	public final Bitmap getBitmap(final String fileName) {
		return decodeThumbnail(fileName);
	}
}
