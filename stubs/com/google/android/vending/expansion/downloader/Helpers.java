// Stand-in for the APK expansion downloader library (Helpers): expansion file names and paths as the
// library builds them ("main.<version>.<package>.obb" under <external storage>/Android/obb/<package>),
// and a real check of the file on disk.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.util.Random;

public class Helpers {

    public static Random sRandom = new Random(SystemClock.uptimeMillis());

    private Helpers() {
    }

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return getSaveFilePath(c) + File.separator + fileName;
    }

    static String getSaveFilePath(Context c) {
        File root = Environment.getExternalStorageDirectory();
        return root.toString() + File.separator + "Android" + File.separator + "obb" + File.separator
                + c.getPackageName();
    }

    /**
     * Whether the file exists with the given size; a file of another size is deleted when
     * {@code deleteFileOnMismatch} is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
