/*
 * Merges a template database into a trip database. purgeTemporaryData first clears template-trip
 * data in the template, then copies attractions, reviews, the active trip, visits, notes,
 * pictures, postcards, corrections, ratings and descriptions into the trip database one table at a
 * time. copyTableRows copies the rows and rewrites some foreign keys as it goes. relinkAttractions
 * then maps each copied row's attraction id from the template key to the trip key by matching
 * attraction names. Every helper shares one ContentValues buffer and clears it before use and in
 * its finally block, so the helpers must not run interleaved.
 */
package com.velbevik.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.DatabaseAccess;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.StreetSearchCallback;

import java.util.ArrayList;

/**
 * Breaks apart the template and trip databases in order to port the template back into the trip database.
 */
public final class ExpansionArchive {
	
	/**
	 * Template database, read by queries and also cleaned with deletes and an update at the start
	 * of purgeTemporaryData.
	 */
	private DatabaseAccess helper;
	/**
	 * Trip database, which receives every copied or relinked row.
	 */
	private TripDao database;
	private JournalDao dataManager;
	private PictureCache templateDao;
	private PictureCache dbWrapper;
	/**
	 * Scratch buffer shared by every method; whoever fills it clears it first, so no method may
	 * fill it while a caller still holds values in it.
	 */
	final ContentValues values = new ContentValues();

	/**
	 * Opens the template through DatabaseAccess and the trip database through TripDao; nothing is
	 * copied until purgeTemporaryData is called.
	 */
	public ExpansionArchive(Context context, String tripDatabaseName, String templateDatabaseName) {
		helper = new DatabaseAccess(context, templateDatabaseName);
		database = new TripDao(context, tripDatabaseName, false);
		dataManager = new JournalDao(context, database);
		templateDao = new PictureCache(context);	
	}

	/**
	 * Picks the trip-database key that copied visits are attached to. Active trips are ordered by
	 * ZISMAIN ascending, then newest key first: with active trips 3 (ZISMAIN=1) and 5 (ZISMAIN=0),
	 * 5 is returned. With no active trip, a non-positive key or any error, it returns 1.
	 */
	private int findActiveTripId() {
		int result = 1;
		Cursor results = null;
		try {
			results = database.queryOrdered("ztrip", new String[]{"Z_PK"}, "ZISACTIVE=1", "ZISMAIN, Z_PK desc");
			if (results != null && results.moveToFirst()) {
				int value = results.getInt(0);
				if (value > 0) {
					result = value;
				}
			}
		} catch (Throwable e) {
		} finally {
			if (results != null) results.close();
		}
		return result;
	}
	
	/**
	 * Runs the whole merge and returns true only if every step succeeds. Each count step must copy
	 * at least one row, so a table that is empty in the template also makes the result false.
	 * Because &= always evaluates its right side, all later steps still run after a failure.
	 */
	public final boolean purgeTemporaryData() {
		// Template-side cleanup: visits of template trips are deleted before the trips themselves,
		// ZTRIPINFO is emptied, and ZUSEDINTRIP is cleared on attractions that no visit refers to.
		// Errors here are ignored so the copy still runs.
		try {
			values.clear();
			helper.delete("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)");
			helper.delete("ztrip", "ZISTEMPLATE=1");
			helper.delete("ZTRIPINFO", (String) null);
			values.put("ZUSEDINTRIP", 0);
			helper.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", values);
		} catch (Throwable t) {
		}
		boolean success = true;
		
		// copy the attractions and relink the rows that reference them
		success &= countRows("ZATTRACTION", "zidmtrip=0 AND zname not like 'City Center'") > 0;
		// Reapplies the ratings of the attractions just inserted through rateAttraction.
		success &= updateAttractionRatings("zidmtrip=0 AND zname not like 'City Center'");
		success &= pruneAttractions();
		success &= normalizeAttractions();
		// Each count-then-relink pair inserts template rows still holding template attraction
		// keys, then rewrites those keys to trip keys, so the relink must come second.
		success &= countRows("ZREVIEW", "zidmtrip=0 or zidmtrip is null") > 0;
		success &= relinkAttractions("ZREVIEW", "zidmtrip=0 or zidmtrip is null");
		// The active template trip is written over the existing trip row whose key loadTrip
		// returns, rather than inserted. Visits are copied only if that update wrote at least one
		// row.
		int rows = copyTableRows("ztrip", "zisactive=1", true, "z_pk=" + database.loadTrip(true, true, true).tripId);
		if (rows > 0) {
			success &= countRows("ZVISIT", null) > 0;
			success &= relinkAttractions("ZVISIT", null);
			clearExpiredVisits();
		}
		success &= countRows("ZNOTE", null) > 0;
		success &= relinkAttractions("ZNOTE", null);
		success &= countRows("ZPOIVISIT", null) > 0;
		success &= relinkAttractions("ZPOIVISIT", null);
		success &= countRows("ZPICTURE", "zidmtrip=0 or zidmtrip is null") > 0;
		success &= relinkAttractions("ZPICTURE", "zidmtrip=0 or zidmtrip is null");
		// ZPOSTCARD and ZSUGGESTPOICORRECTION are copied without a relink step.
		success &= countRows("ZPOSTCARD", null) > 0;
		success &= countRows("ZSUGGESTPOICORRECTION", null) > 0;
		success &= countRows("ZUSERRATING", null) > 0;
		success &= relinkAttractions("ZUSERRATING", null);
		success &= countRows("ZDESCRIPTION", "zidmtrip=0 or zidmtrip is null and zattraction>0") > 0;
		success &= relinkAttractions("ZDESCRIPTION", "zidmtrip=0 or zidmtrip is null");
		return success;
	}
	
	/**
	 * Finds the first trip-database visit with zperiodtype 4 and passes its attraction to
	 * processAllDays; further matching visits are not read. Returns false only if the query or the
	 * call throws.
	 */
	private boolean clearExpiredVisits() {
		Cursor allDaySites = null;
		try {
			allDaySites = database.queryOrdered("zvisit", new String[]{"zattraction"}, "zperiodtype=4", null);
			if (allDaySites != null && allDaySites.moveToFirst()) {
				database.processAllDays(allDaySites.getInt(0), (StreetSearchCallback) null);
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (allDaySites != null) allDaySites.close();
		}
		return true;
	}

	/**
	 * Reads ZUSERRATING and the key of each trip-database attraction matching selection, and calls
	 * rateAttraction for ratings above zero. Returns false if anything throws, and ratings applied
	 * before the error stay in place.
	 */
	private boolean updateAttractionRatings(String selection) {
		boolean success = true;
		Cursor attractions = null;
		try {
			// gather user ratings associated with attractions
			attractions = database.queryOrdered("ZATTRACTION", new String[]{"ZUSERRATING", "z_pk"}, selection, null);
			while (attractions != null && attractions.moveToNext()) {
				int rating = attractions.getInt(0);
				if (rating > 0) database.rateAttraction(attractions.getInt(1), rating, null);
			}
		} catch (Throwable e) {
			success = false;
		} finally {
			if (attractions != null) attractions.close();
		}
		return success;
	}

	/**
	 * Calls saveTranslation with the key and name of each inserted attraction (zidmtrip 0, not
	 * City Center), passing false as the last argument.
	 */
	private boolean normalizeAttractions() {
		boolean success = true;

		Cursor places = null;
		try {
			places = database.queryOrdered("zattraction", new String[]{"Z_PK", "ZNAME"}, "zidmtrip=0 AND zname not like 'City Center'", null);
			values.clear();
			
			while (places != null && places.moveToNext()) {
				database.saveTranslation(places.getInt(0), places.getString(1), false);
			}
		} catch (Throwable e) {
			success = false;
		} finally {
			if (places != null) {
				places.close();
			}
			values.clear();
		}
		
		return success;
	}

	/**
	 * Carries user state from template attractions that have a positive ZIDMTRIP and some user
	 * mark (favorite, manual deletion, use in trip, positive rating, or a picture path starting
	 * with local) onto the trip attractions with the same name.
	 */
	private boolean pruneAttractions() {
		String[] columnsToPreserve = {
				"ZNAME", "ZFAVORITE", 
				"ZMANUALLYDELETEDFROMTRIP", "ZUSEDINTRIP", 
				"ZUSERRATING", "ZPICTURE"
		};
		Cursor primaryAttractions = null;
		boolean success = true;
		
		try {
			// Columns that the trip table does not list are left out of the update.
			ArrayList<String> columnNames = database.loadStrings("zattraction");
			String selection = "(ZIDMTRIP > 0  AND (ZFAVORITE == 1 OR ZMANUALLYDELETEDFROMTRIP == 1 OR ZUSEDINTRIP == 1 OR ZUSERRATING > 0 OR ZPICTURE like 'local%'))";
			
			primaryAttractions = helper.queryWithArgs("zattraction", columnsToPreserve, selection, null, null);
			values.clear();
			while (primaryAttractions != null && primaryAttractions.moveToNext()) {
				values.clear();
				for (int i=0; i < columnsToPreserve.length; i++) {
					String column = columnsToPreserve[i];
					if (columnNames.contains(column)) {
						values.put(column, primaryAttractions.getString(primaryAttractions.getColumnIndex(column)));
					}
				}
				
				// preserve the data for the attraction in the trip database
				String where = "ZNAME like '" + primaryAttractions.getString(0).replaceAll("'", "''") + "'";
				// Every trip attraction whose name matches is updated, so attractions sharing a
				// name all receive the same values.
				database.updateRows("zattraction", where, values, new String[0]);
			}
			// Reapplies ratings on the trip-database attractions matching the same filter, which
			// now carry the copied ZUSERRATING.
			updateAttractionRatings(selection);
			
			// A failure while defaulting ZFEATURED is ignored and does not mark the prune as
			// failed.
			try {
				// default the featured flag where it is unset
				values.clear();
				values.put("ZFEATURED", 0);
				database.updateRows("ZATTRACTION", "ZFEATURED is null", values);
			} catch (Throwable t) {
			}
		} catch (Throwable t) {
			success = false;
		} finally {
			if (primaryAttractions != null) {
				primaryAttractions.close();
			}
			values.clear();
		}
		
		return success;
	}
	
	/**
	 * For each row of tableName in the trip database matching selection, treats its zattraction
	 * value as a template key. It reads that attraction's name from the template and stores the
	 * trip attraction id found by that name. Rows whose template key has no attraction go to
	 * database.execute with their z_pk instead of being updated. An error on one row is skipped;
	 * only an error in the outer query or loop returns false.
	 */
	private boolean relinkAttractions(String tableName, String selection) {
		Cursor rows = null;
		boolean success = true;
		
		try {
			// relink the rows with the attractions
			rows = database.queryOrdered(tableName, new String[]{"zattraction", "z_pk"}, selection, null);
			while (rows != null && rows.moveToNext()) {
				// look up the attraction name for every relinked row
				values.clear();
				int oldId = rows.getInt(0);
				String where = "z_pk=?";
				
				Cursor result = null;
				try {
					result = helper.queryFirst("zattraction", new String[]{"zname"}, where, new String[]{String.valueOf(oldId)});
					if (result != null && result.moveToFirst()) {
						values.put("zattraction", ""+database.getAttractionIdByName(result.getString(0)));
						database.updateRows(tableName, "z_pk=?", values, new String[]{rows.getString(1)});
					} else {
						database.execute(tableName, "z_pk=" + rows.getInt(1));
					}
				} catch (Exception e) {
				} finally {
					if (result != null) result.close();
				}
			}
		} catch (Throwable t) {
			success = false;
		} finally {
			if (rows != null) {
				rows.close();
			}
			values.clear();			
		}
		
		return success;
	}
	
	// get the number of copied rows
	private int countRows(String table, String selection) {
		// Copies in insert mode and returns the number of rows inserted: 0 if none matched or all
		// were empty, -1 on error.
		return copyTableRows(table, selection, false, null);
	}
	
	// copy any table rows between the template and trip database
	private int copyTableRows(String table, String selection, boolean replace, String condition) {
		// Target columns come from the trip table minus Z_PK, so Z_PK is never copied from the
		// template. The list is then narrowed by helper.filterColumns before template rows are
		// read.
		ArrayList<String> columnNames = database.loadStrings(table);
		columnNames.remove("Z_PK");
		
		Cursor rows = null;
		int total = 0;
		try {
			rows = helper.queryWithArgs(table, null, selection, null, null);
			values.clear();
			ArrayList<String> columns = helper.filterColumns(table, columnNames);
			while (rows != null && rows.moveToNext()) {
				values.clear();
				for (String column : columns) {
					// Nulls are read as empty strings, and empty values are not written, so those
					// columns are left out of the insert or update.
					String value = AppUtils.orDefault(rows.getString(rows.getColumnIndex(column)), "");
					if (table.equalsIgnoreCase("ZVISIT") && column.equalsIgnoreCase("ZDAYPERIOD")) {
						// A ZDAYPERIOD of "0" becomes zperiodtype 1; any other value, including
						// empty, becomes 2.
						values.put("zperiodtype", "0".equalsIgnoreCase(value) ? 1 : 2);
					}
					if (table.equalsIgnoreCase("ZTRIP")) {
						// Copied trips are always marked active, whatever the template holds.
						values.put("zisactive", 1);
					}
					// add any columns found to have values to the output
					if (value.length() > 0 && !column.equalsIgnoreCase("ZSINLAT") && !column.equalsIgnoreCase("ZCOSLAT") && !column.equalsIgnoreCase("ZSINLON") && !column.equalsIgnoreCase("ZCOSLON")) {
						values.put(column, value);				 
					}
					if (table.equalsIgnoreCase("ZATTRACTION")) {
						// An empty ZCITY is filled with the trip's main city id.
						if (column.equalsIgnoreCase("ZCITY") && value.length() <= 0) {
							value = ""+database.getMainCityId();
							values.put(column, value);
						}
						
						// store the sin/cos of the latitude/longitude
						try {
							// This parse is tried for every attraction column. Double.valueOf
							// throws for empty or non-numeric text and the catch skips it, so only
							// numeric latitude and longitude produce sin/cos values.
							Double geopoint = Double.valueOf(value);
							if (geopoint != null) {
								double coordinate = geopoint.doubleValue();
								if (column.equalsIgnoreCase("ZLATITUDE")) {
									values.put("ZSINLAT", Math.sin(GeoUtils.toRadians(coordinate)));
									values.put("ZCOSLAT", Math.cos(GeoUtils.toRadians(coordinate)));
								}
								if (column.equalsIgnoreCase("ZLONGITUDE")) {
									values.put("ZSINLON", Math.sin(GeoUtils.toRadians(coordinate)));
									values.put("ZCOSLON", Math.cos(GeoUtils.toRadians(coordinate)));
								}
							}
						} catch (Exception e) {
						}

						// relink subject field with the main trip database
						if (column.equalsIgnoreCase("ZSUBJECT")) {
							Cursor subjects = null;
							try {
								subjects = helper.queryWithArgs("ZSUBJECT", new String[]{"zidmtrip"}, "z_pk=" + value, null, null);
								if (subjects != null && subjects.moveToFirst()) {
									values.put("ZSUBJECT", ""+database.findPrimaryKey(subjects.getInt(0), "ZSUBJECT"));
								}
							} catch (Exception e) {
							} finally {
								if (subjects != null) subjects.close();
							}
						}
						
						// relink category field with the main trip database
						if (column.equalsIgnoreCase("ZCATEGORY")) {
							Cursor categories = null;
							try {
								categories = helper.queryWithArgs("ZCATEGORY", new String[]{"zidmtrip"}, "z_pk=" + value, null, null);
								if (categories != null && categories.moveToFirst()) {
									values.put("ZCATEGORY", ""+database.findPrimaryKey(categories.getInt(0),"ZCATEGORY"));
								}
							} catch (Exception e) {
							} finally {
								if (categories != null) categories.close();
							}
						}
					}
					if (table.equalsIgnoreCase("ZVISIT")) {
						// Replaces the template trip key with the active trip-database key; put
						// overwrites the value written earlier for this column.
						if (column.equalsIgnoreCase("ZTRIP")) {
							values.put("ZTRIP", findActiveTripId());
						}
					}
				}
				
				// insert or update the row data in the main trip database
				if (values.size() > 0) {
					if (replace) {
						// In replace mode each matching template row updates the rows selected by
						// condition, so several source rows overwrite the same target in turn.
						database.updateRows(table, condition, values);
					} else {
						database.insertRow(table, values);
					}
					total++;
				}
			}
		} catch (Throwable t) {
			// Any error makes the result -1, even if some rows were already written.
			total = -1;
		} finally {
			if (rows != null) {
				rows.close();
			}
			values.clear();
		}
		
		return total;
	}
	
	/**
	 * Releases the template and trip handles and drops the other collaborators. Each field is set
	 * to null, so a second call does nothing.
	 */
	public final void close() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
		if (database != null) {
			database.release();
			database = null;
		}
		if (dataManager != null) { // these methods are the cleanup actions after the copy is done.
			dataManager.close();
			dataManager = null;
		}
		if (templateDao != null) { // these methods are the cleanup actions after the copy is done.
			templateDao.context = null;
			templateDao = null;
		}
		if (dbWrapper != null) { // these methods are the cleanup actions after the copy is done.
			dbWrapper.context = null;
			dbWrapper = null;
		}
	}
	
}
