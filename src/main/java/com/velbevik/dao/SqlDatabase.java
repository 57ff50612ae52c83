/*
 * Opens a named SQLite database through a SQLiteOpenHelper at schema version 7 and fetches the
 * writable database from the helper on every call. The upgrade adds columns to ZATTRACTION and
 * builds ZPOIFAVORITE from favorite attractions. After close the helper is null. Then the
 * transaction methods and close do nothing, and hasMultipleTables returns false. The query, insert
 * and delete methods throw a NullPointerException, as do the update methods for non-null values.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SqlDatabase {
	
	private String dbName = null;
	private SQLiteOpenHelper helper;
	
	public SqlDatabase(Context context, String name) {
		this.dbName = name;
		
		helper = new SQLiteOpenHelper(context.getApplicationContext(),
				dbName, null, 7) {
			
			// Creates no tables, so a new database starts empty.
			@Override
			public final void onCreate(final SQLiteDatabase database) {
			}
			
			@Override
			public final void onUpgrade(final SQLiteDatabase database,
					final int oldVersion, final int newVersion) {
				// Databases at version 3 or below get four FLOAT columns defaulting to 0. Any
				// error, such as a column that already exists, silently skips the rest of this
				// block.
				if (oldVersion <= 3) {
					try {
						database.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZSINLAT FLOAT DEFAULT 0");
						database.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZSINLON FLOAT DEFAULT 0");
						database.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZCOSLAT FLOAT DEFAULT 0");
						database.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZCOSLON FLOAT DEFAULT 0");
					} catch (Exception e) {
					}
				}
				
				// Runs on every upgrade to version 7, whatever the old version is.
				if (newVersion == 7) {
					try {
						// If this fails, for example because the table exists, the error is
						// printed and the copy below still runs.
						database.execSQL("CREATE TABLE ZPOIFAVORITE ( Z_PK INTEGER PRIMARY KEY autoincrement, Z_ENT INTEGER, Z_OPT INTEGER, ZIDSHARE INTEGER, ZFAVORITE INTEGER, ZATTRACTION INTEGER, ZTRIP INTEGER, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZCREATEDAT TIMESTAMP )");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Cursor cursor = null;
					
					try {
						cursor = database.query("ztrip", new String[] { "z_pk" }, null, null, null, null, null);
						
						// For each trip, every favorite attraction is copied, and each row without
						// a ztrip is assigned that trip. For example, trips 1 and 2 with three
						// favorites give six rows: three with ztrip 1 and three with ztrip 2.
						while (cursor != null && cursor.moveToNext()) {
							int tripPk = cursor.getInt(0);
							
							if (tripPk > 0) {
								database.execSQL("insert into ZPOIFAVORITE (ZFAVORITE,ZATTRACTION,ZCREATEDAT) select ZFAVORITE,Z_PK,ZUPDATEDAT from zattraction where ZFAVORITE =1");
								database.execSQL("update ZPOIFAVORITE set ztrip=" + tripPk + " where ztrip is null");
							}
						}
					} catch (Exception e) {
						
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		};
	}
	
	/**
	 * getWritableDatabase may open the database just to close it. All errors are swallowed, and
	 * helper is cleared only if helper.close succeeds.
	 */
	public final void close() {
		try {
			if (helper == null) {
				return;
			}
			
			SQLiteDatabase database = helper.getWritableDatabase();
			
			if (database != null) {
				try {
					database.close();
				} catch (Exception e) {
				}
			}
			
			helper.close();
			helper = null;
			SQLiteDatabase.releaseMemory();
		} catch (Exception e) {
		}
	}
	
	public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return helper.getWritableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}
	
	/**
	 * The join and selection go into the SQL text unchanged; only args are bound to "?"
	 * placeholders.
	 */
	public final Cursor queryBuilt(String table, String join, String[] columns, String selection, String[] args, String orderBy) {
		String sql = buildSelect(table, join, columns, selection, orderBy, false);
		return helper.getWritableDatabase().rawQuery(sql, args);
	}
	
	/**
	 * columns must not be null. For example, table "a", join "join b on a.id=b.id", columns
	 * {"x","y"}, selection "x=?" and orderBy "y" give "select x,y from a join b on a.id=b.id where
	 * x=? ORDER BY y". A null join, selection or order leaves out its clause.
	 */
	private static String buildSelect(String table, String joinClause, String[] columns, String selection, String orderBy, boolean distinct) {
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		
		if (distinct) {
			sql.append(" distinct ");
		}
		
		int colsLen = columns.length;
		
		for (int i = 0; i < colsLen; i++) {
			sql.append(columns[i]);
			
			if (i != colsLen - 1) {
				sql.append(",");
			}
		}
		
		sql.append(" from ");
		sql.append(table);
		
		if (joinClause != null) {
			sql.append(" " + joinClause);
		}
		
		if (selection != null) {
			sql.append(" where ");
			sql.append(selection);
		}
		
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		
		return sql.toString();
	}
	
	/**
	 * Always builds a distinct select, whatever the distinct argument is.
	 */
	public final Cursor queryDistinctBuilt(String table, String joinClause, String[] columns, String selection, String[] selectionArgs, String orderBy, boolean distinct) {
		String sql = buildSelect(table, joinClause, columns, selection, orderBy, true);
		return helper.getWritableDatabase().rawQuery(sql, selectionArgs);
	}
	
	public final Cursor rawQuery(String sql) {
		return helper.getWritableDatabase().rawQuery(sql, null);
	}
	
	/**
	 * Uses distinct with limit "1" and moves to the first row. On an empty table the cursor ends
	 * up past its end, but the column names can still be read.
	 */
	public final Cursor queryFirst(String table, String[] columns, String selection, String[] selectionArgs) {
		android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(true, table, columns, selection, selectionArgs, null, null, null, "1");
		
		if (cursor != null) {
			cursor.moveToFirst();
		}
		
		return cursor;
	}
	
	public final Cursor queryDistinctNoOrder(String table, String[] columns, String selection) {
		android.database.sqlite.SQLiteDatabase database = helper.getWritableDatabase();
		return database.query(true, table, columns, selection, null, null, null, null, null);
	}
	
	public final Cursor queryDistinctOrdered(String table, String[] columns, String selection, String orderBy) {
		android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
		return db.query(true, table, columns, selection, null, null, null, orderBy, null);
	}
	
	/**
	 * Null values return -1 without touching the database. No arguments are bound, so the
	 * selection must not contain "?" placeholders.
	 */
	public final int update(String table, String selection, ContentValues values) {
		return values == null ? -1 : helper.getWritableDatabase().update(table, values, selection, null);
	}
	
	public final int updateWithArgs(String table, String selection, ContentValues values, String[] args) {
		return values == null ? -1 : helper.getWritableDatabase().update(table, values, selection, args);
	}
	
	public final long insert(String table, ContentValues values) {
		return helper.getWritableDatabase().insert(table, null, values);
	}
	
	/**
	 * True only when at least one row was removed.
	 */
	public final boolean delete(String table, String whereClause, String[] args) {
		// The args argument is bound to the "?" placeholders in the where clause.
		return helper.getWritableDatabase().delete(table, whereClause, args) > 0;
	}
	
	/**
	 * Fewer than two distinct names in sqlite_master give false. Otherwise a count(*) query runs
	 * on each table. An error on any of them leaves the result false, and true means more than one
	 * query ran.
	 */
	public final boolean hasMultipleTables() {
		boolean result = false;
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			cursor = db.query(true, "sqlite_master", new String[] { "tbl_name" }, null, null, null, null, null, null);
			
			if ((cursor == null) || (cursor.getCount() >= 2)) {
				int tableCursor = 0;
				
				while (cursor != null && cursor.moveToNext()) {
					String tableName = cursor.getString(0);
					Cursor c = db.query(tableName, new String[] { "count(*)" }, null, null, null, null, null);
					c.close();
					tableCursor++;
				}
				
				result = tableCursor > 1;
				
				if (cursor != null) {
					cursor.close();
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Does nothing after close.
	 */
	public final void beginTransaction() {
		if (helper != null) {
			helper.getWritableDatabase().beginTransaction();
		}
	}
	
	public final void endTransaction() {
		if (helper != null) {
			helper.getWritableDatabase().endTransaction();
		}
	}
	
	public final void setTransactionSuccessful() {
		if (helper != null) {
			helper.getWritableDatabase().setTransactionSuccessful();
		}
	}
}
