/*
 * Opens the journal SQLite database at the path held by the owning JournalDao, at schema version
 * 28. On a new file, onCreate builds the entry, journal and subject tables. On an older file,
 * onUpgrade runs, in ascending order, every step whose threshold is at or above the stored
 * version. A database at version 1 runs every step, while one at 22 runs only the city column
 * step. Each step catches its own exceptions, so a failure such as an already existing column does
 * not stop later steps.
 */
package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

final class JournalDatabaseHelper extends SQLiteOpenHelper {

    JournalDatabaseHelper(JournalDao dao, Context context) {
        // Passing 28 as the version makes SQLiteOpenHelper call onUpgrade with the stored number
        // whenever the file is older. The null factory selects default cursors.
        super(context, dao.databasePath, null, 28);
        this.owner=dao;
    }

    /**
     * Supplies the database path and the context that upgrades use for picture storage and
     * preferences.
     */
    final JournalDao owner;

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // If any CREATE fails, the statements after it are skipped and no error reaches the
        // caller.
        try {
            // This entry table already holds the columns that upgrades add, such as ZCATEGORYNAME,
            // ZIDLOCAL and ZPOIIDSHARE, so a fresh database needs no upgrade step.
            String sql = "CREATE TABLE ZJOURNALENTRY ( Z_PK INTEGER PRIMARY KEY NOT NULL,   ZIDSHARE INTEGER  , ZPOIIDMTRIP INTEGER,  ZSUBJECTIDMTRIP INTEGER,  ZSHOULDSHAREONFACEBOOK INTEGER, ZALREADYSHAREONFACEBOOK INTEGER DEFAULT 0, ZJOURNAL INTEGER, ZCREATEDAT TIMESTAMP, ZDATE TIMESTAMP, ZLATITUDE FLOAT, ZLONGITUDE FLOAT, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZIMAGEFILENAME VARCHAR, ZPOIIDLOCAL VARCHAR, ZPOINAME VARCHAR, ZTEXT VARCHAR, ZTYPE VARCHAR , ZPICTURE BLOB, ZISFULLPICTURE INTEGER DEFAULT 0, ZCATEGORYNAME VARCHAR, ZCATEGORYIDMTRIP INTEGER ,   ZIDLOCAL VARCHAR, ZPOIIDSHARE INTEGER )";

            database.execSQL(sql);
            sql = "CREATE TABLE ZJOURNAL ( Z_PK INTEGER PRIMARY KEY,   ZIDSHARE INTEGER , ZCREATEDAT TIMESTAMP, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZNAME VARCHAR,ZISMAIN INTEGER,ZTRIPJOURNALPRIVACY INTEGER DEFAULT 2,ZUSERID INTEGER ,ZIDLOCAL VARCHAR,ZPKG VARCHAR,ZCITY VARCHAR )";
            database.execSQL(sql);

            sql = "CREATE TABLE ZSUBJECT ( Z_PK INTEGER PRIMARY KEY NOT NULL, ZIDMTRIP INTEGER NOT NULL ,  ZSBJMC VARCHAR, ZSBJSMB VARCHAR)";
            database.execSQL(sql);

        } catch (Exception e) {
            ;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            Cursor cursor = null;
            if(oldVersion <= 1) {
                // This check is true whenever the outer one is. It adds the privacy column with
                // the same default of 2 that onCreate uses.
                if (oldVersion < 2) {
                    try {
                        database.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZTRIPJOURNALPRIVACY\" INTEGER DEFAULT 2");
                    } catch (Exception e) {
                        ;
                    }
                }
            }

            if(oldVersion <= 2) {
                try {
                    // Both columns share one try, so if the first ALTER throws, the second is not
                    // attempted.
                    database.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZCATEGORYNAME\" VARCHAR ");
                    database.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZCATEGORYIDMTRIP\" INTEGER ");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion <= 4) {
                try {
                    database.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZALREADYSHAREONFACEBOOK\" INTEGER DEFAULT 0 ");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion <= 8) {
                try {
                    database.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZIDLOCAL\"  VARCHAR ");
                    database.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZPOIIDSHARE\"  INTEGER ");
                    database.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZIDLOCAL\"  VARCHAR ");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion <= 9) {
                try {
                    database.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZPKG\"  VARCHAR ");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion <= 10) {
                // Reset duplicated share ids, then add the package column even if that fails
                Cursor duplicates = null;
                try {
                    try {
                        // Journals are grouped by nonzero share id, and only groups with more than
                        // one row are kept. Each such group yields one z_pk. For example, three
                        // journals sharing id 40 give one row, which is reset to 0 while the other
                        // two keep 40.
                        duplicates = database.rawQuery("SELECT z_pk FROM ZJOURNAL where zidshare>0 GROUP BY zidshare HAVING COUNT(*) > 1 order by z_pk asc", null);
                        while (duplicates != null && duplicates.moveToNext()) {
                            database.execSQL("update ZJOURNAL set zidshare=0 where z_pk=" + duplicates.getInt(0));
                        }
                    } catch (Exception e) {
                        ;
                    }
                    try {
                        // On a database that already ran the step above, ZPKG exists, so this
                        // ALTER throws and is ignored.
                        database.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZPKG\"  VARCHAR ");
                    } catch (Exception e) {
                        ;
                    }
                } finally {
                    if (duplicates != null) {
                        duplicates.close();
                    }
                }
            }

            if (oldVersion <= 11) {
                try {
                    cursor = database.rawQuery("SELECT ZIMAGEFILENAME,ZPICTURE,z_pk FROM ZJOURNALENTRY where ZPICTURE is not null and ZIMAGEFILENAME is not null", null);
                    while (cursor != null && cursor.moveToNext()) {
                       try {
                           String fileName = cursor.getString(0);
                        // Strips the last extension: "trip.jpg" becomes "trip" and "a.b.png"
                        // becomes "a.b". A name like ".jpg" stays whole because lastIndexOf
                        // returns 0, which is not above 0.
                        if (fileName != null && fileName.lastIndexOf(".") > 0)
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));

                        // The blob is written to the current pictures directory under the stripped
                        // name, and only then is the column nulled. A row that hits
                        // OutOfMemoryError keeps its blob, and the loop moves on.
                        AppUtils.writeBytes(cursor.getBlob(1), StoragePaths.getInstance(owner.context).getPicturesDirOfCurrent(owner.context) + "/" + fileName);
                        database.execSQL("UPDATE ZJOURNALENTRY SET  ZPICTURE =null WHERE z_pk =" + cursor.getInt(2));
                       } catch(OutOfMemoryError me) {}
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (oldVersion <= 14) {

                try {
                    // Empty strings replace null file names, so later reads see a non-null value.
                    database.execSQL("UPDATE ZJOURNALENTRY SET  ZIMAGEFILENAME =''" +
                            " WHERE ZIMAGEFILENAME is null ");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion <= 21) {
                try {
                    database.execSQL("CREATE TABLE ZSUBJECT ( Z_PK INTEGER PRIMARY KEY NOT NULL,     ZIDMTRIP INTEGER NOT NULL  UNIQUE , ZSBJMC VARCHAR, ZSBJSMB VARCHAR)");
                    // The migration flag is set only when the CREATE succeeds, because a thrown
                    // exception skips this line.
                    AppPreferences.getInstance(owner.context).putBoolean("KY_NEED_MIGRATION", true);
                } catch (Exception e) {
                    ;
                }
            }
            if (oldVersion <= 22) {
                try {
                    // Adds the city column that onCreate already defines for new databases.
                    database.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZCITY\"  VARCHAR ");
                } catch (Exception e) {
                    ;
                }
            }

        } catch (Exception e) {
            ;
        }
    }
}
