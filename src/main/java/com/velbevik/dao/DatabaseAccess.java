package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;

import java.util.ArrayList;

/**
 * Holds one SqlDatabase; after close every method that does not check db for null throws.
 */
public final class DatabaseAccess {

    private SqlDatabase db = null;

    public DatabaseAccess(final Context context, final String name) {
        db = new SqlDatabase(context, name);
    }

    /**
     * Runs a built select and deactivates the returned cursor. The caller
     * must close the cursor.
     */
    public final Cursor queryGuarded(final String table, final String joinClause, final String[] projection, final String selection,
            final String[] selectionArgs, final String orderBy) {
        Cursor cursor = null;

        try {
            cursor = db.queryBuilt(table, joinClause, projection, selection, selectionArgs,
                    StringUtils.isEmpty(orderBy) ? null : orderBy);
            if (cursor == null) {
                return cursor;
            }
        } catch (Throwable ex) {
            // Any error from the query returns null instead of throwing.
            return cursor;
        }

        // The cursor is deactivated before it is returned, so it is requeried when next used.
        cursor.deactivate();
        return cursor;
    }

    /**
     * Runs a built distinct select and deactivates the returned cursor. The
     * caller must close the cursor.
     */
    public final Cursor queryDistinctGuarded(final String table, final String joinClause, final String[] projection,
            final String selection, final String[] selectionArgs, final String orderBy) {
        Cursor cursor = null;

        try {
            // The trailing true has no effect; the select is always distinct.
            cursor = db.queryDistinctBuilt(table, joinClause, projection, selection, selectionArgs, orderBy, true);
            if (cursor == null) {
                return cursor;
            }
        } catch (Throwable ex) {
            return cursor;
        }

        cursor.deactivate();
        return cursor;
    }

    /**
     * Runs a raw query and deactivates the returned cursor. The caller must
     * close the cursor.
     */
    public final Cursor rawQueryGuarded(String query) {
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query);
            if (cursor == null) {
                return cursor;
            }
        } catch (Throwable ex) {
            return cursor;
        }

        cursor.deactivate();
        return cursor;
    }

    /**
     * Distinct select with no arguments and no order.
     */
    public final Cursor query(final String table, final String[] projection, final String selection) {
        return db.queryDistinctNoOrder(table, projection, selection);
    }

    /**
     * Not distinct, with bound selection arguments; the same select as queryWithArgs.
     */
    public final Cursor query(final String table, final String[] projection, final String selection,
            final String[] selectionArgs, final String orderBy) {
        return db.query(table, projection, selection, selectionArgs, orderBy);
    }

    /**
     * Built select with a join clause; the same select as queryJoin.
     */
    public final Cursor query(final String table, final String joinClause, final String[] projection, final String selection,
            final String[] selectionArgs, final String orderBy) {
        return queryJoin(table, joinClause, projection, selection, selectionArgs, orderBy);
    }

    /**
     * Runs a built select with a join clause. Unlike queryGuarded, errors reach the caller and the
     * cursor is returned as it is. The caller must close the cursor.
     */
    public final Cursor queryJoin(final String table, final String joinClause, final String[] projection, final String selection,
            final String[] selectionArgs, final String orderBy) {
        return db.queryBuilt(table, joinClause, projection, selection, selectionArgs, orderBy);
    }

    /**
     * Runs a built distinct select with a join clause; errors reach the caller. The caller must
     * close the cursor.
     */
    public final Cursor queryDistinct(final String table, final String joinClause, final String[] projection,
            final String selection, final String[] selectionArgs, final String orderBy) {
        return db.queryDistinctBuilt(table, joinClause, projection, selection, selectionArgs, orderBy, true);
    }

    /**
     * Not distinct, with no arguments, in the given order.
     */
    public final Cursor querySorted(final String table, final String[] projection, final String selection, final String orderBy) {
        return db.query(table, projection, selection, null, orderBy);
    }

    /**
     * Not distinct, with bound selection arguments and no order.
     */
    public final Cursor queryColumns(final String table, final String[] projection, final String selection, final String[] selectionArgs) {
        return db.query(table, projection, selection, selectionArgs, null);
    }

    /**
     * Runs a raw query; errors reach the caller. The caller must close the cursor.
     */
    public final Cursor rawQuery(final String query) {
        return db.rawQuery(query);
    }

    /**
     * Single-table select with bound arguments; any error returns null, and the returned cursor is
     * deactivated like the one from queryGuarded. The caller must close the cursor.
     */
    public final Cursor queryTableGuarded(final String table, final String[] projection, final String selection,
            final String[] selectionArgs, final String orderBy) {
        Cursor cursor = null;

        try {
            cursor = db.query(table, projection, selection, selectionArgs, orderBy);
            if (cursor == null) {
                return cursor;
            }
        } catch (Throwable ex) {
            return cursor;
        }

        cursor.deactivate();
        return cursor;
    }

    public final Cursor queryDistinctOrdered(final String table, final String[] projection, final String selection, final String orderBy) {
        return db.queryDistinctOrdered(table, projection, selection, orderBy);
    }

    /**
     * Not distinct, with bound selection arguments.
     */
    public final Cursor queryWithArgs(final String table, final String[] projection, final String selection,
            final String[] selectionArgs, final String orderBy) {
        return db.query(table, projection, selection, selectionArgs, orderBy);
    }

    /**
     * Update rows. Does not set transaction successful or end transaction.
     */
    public final int update(final String table, final String selection, final ContentValues values) {
        // Returns -1 when values is null, without touching the database.
        return db.update(table, selection, values);
    }

    public final int updateWithArgs(final String table, final String selection, final ContentValues values, final String[] selectionArgs) {
        return db.updateWithArgs(table, selection, values, selectionArgs);
    }

    public final long insert(final String table, final ContentValues values) {
        return db.insert(table, values);
    }

    public final boolean delete(final String table, final String whereClause) {
        // The where clause must be complete, since no arguments are bound.
        return db.delete(table, whereClause, (String[]) null);
    }

    /**
     * Reads the column names from one row of the table; a missing table or any error gives an
     * empty list. Duplicate names are kept once.
     */
    public final ArrayList<String> listColumns(final String table) {
        ArrayList<String> cols = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = queryFirst(table, null, null, null);
            if (cursor != null) {
                for (String name : cursor.getColumnNames()) {
                    if (!cols.contains(name)) {
                        cols.add(name);
                    }
                }
            }
        } catch (Throwable ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cols;
    }

    public final Cursor queryFirst(final String table, final String[] columns, final String where, final String[] args) {
        return db.queryFirst(table, columns, where, args);
    }

    /**
     * Returns those of the given columns that exist in the table.
     */
    public final ArrayList<String> filterColumns(final String table, final ArrayList<String> columns) {
        ArrayList<String> allowed = new ArrayList<String>();
        Cursor cur = null;

        try {
            // The column names come from the first row, so they are known even if the table has no
            // rows.
            cur = this.queryFirst(table, null, null, null);

            if (cur != null) {
                AppUtils.addContained(columns, allowed, cur.getColumnNames());
            }
        } catch (Throwable ex) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return allowed;
    }

    public final void close() {
        if (db != null) {
            db.close();
        }

        // Set to null even when it was already null, so close can be called more than once.
        db = null;
    }

    public final boolean hasMultipleTables() {
        return db.hasMultipleTables();
    }

    public final void beginTransaction() {
        if (db != null) {
            db.beginTransaction();
        }
    }

    public final void endTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }

    public final void setTransactionSuccessful() {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }
}
