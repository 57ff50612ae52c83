package com.velbevik.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppConfig;
import java.io.File;

/** Adds rows to the installed guide database, as a content update would. */
final class GuideDb {
    private GuideDb() {
    }

    static void exec(Context context, String... statements) {
        File file = new File(StoragePaths.getInstance(context).getDatabaseDir(), StoragePaths.getPoiDbName(AppConfig.getAppName(), context));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            for (String sql : statements) {
                db.execSQL(sql);
            }
        } finally {
            db.close();
        }
    }
}
