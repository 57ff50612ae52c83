/*
 * Stores point-of-interest pictures as files in the current guide's pictures directory, with every
 * path built by getFilePath from the picture name after MtripUtils.stripFileExtension. saveBitmap
 * writes JPEG files, and both save and saveFromUri go through it. The decode methods read pictures
 * back at full size, scaled to a requested size, or as thumbnails. The static exportPictures
 * copies image blobs from a database file into a named guide's pictures directory. Most methods
 * catch their own errors and return false or null.
 */
package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.velbevik.data.StoragePaths;
import com.velbevik.model.PoiUpload;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PictureCache implements AlbumDao {
	
	/**
	 * getFilePath reads this for every path, so it must be set before any instance method runs.
	 */
	public Context context = null;
	private final int jpegQuality = 80;
	
	public PictureCache(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Returns false without writing anything when the database file is missing, and true only
	 * after every row was processed.
	 */
	public static boolean exportPictures(Context context, String destGuideName, boolean exportSuggests) {
		boolean result = false;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			File tmpDB = new File(StoragePaths.getInstance(context).getDataDir(destGuideName) + "/" + StoragePaths.getDataName(context, exportSuggests));
			if (!tmpDB.exists()) return false;
			db = SQLiteDatabase.openOrCreateDatabase(tmpDB, null);
			// Column 0 is the picture name and column 1 the image blob, taken from rows flagged as
			// suggestion, postcard or user POI suggestion.
			cursor = db.query(true, "mtrip_picture", new String[] { "name", "image" }, " is_suggest=1 or is_postcard=1 or is_user_poi_suggest=1", new String[] {}, null, null, null, null);
			
			while (cursor != null && cursor.moveToNext()) {
				try {
					byte[] imgData = cursor.getBlob(1);
					String picturesDir = StoragePaths.getInstance(context).getPicturesDir(destGuideName) + "/";
					String picturePath = picturesDir + MtripUtils.stripFileExtension(cursor.getString(0));
					
					// Skips any name that leads outside the pictures directory, such as one
					// containing "../".
					if (!isInsideDir(picturesDir, picturePath)) {
						continue;
					}
					
					// An OutOfMemoryError skips only this picture. Any other error ends the loop,
					// leaves the file in place and makes the method return false.
					AppUtils.writeBytes(imgData, picturePath);
				} catch (OutOfMemoryError e) {
					// skip pictures that do not fit in memory
				}
			}
			
			// The file is deleted only once all rows were written; the handle is closed afterwards
			// in finally.
			tmpDB.delete();
			result = true;
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Throwable te) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Both paths are made canonical, so "." and ".." are resolved first. The separator is appended
	 * so that "/a/pics" does not accept "/a/pics2/x". For example, the path "/a/pics/../b" becomes
	 * "/a/b" and fails the test. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public final String getFilePath(String picName) {
		
		return StoragePaths.getInstance(context).getPicturesDirOfCurrent(context) + "/" + MtripUtils.stripFileExtension(picName);
	}
	
	/**
	 * Share parameters for a stored picture: its file, as a URI, under "picture".
	 */
	public final Bundle getPictureShareBundle(String picName) {
		Bundle bundle = new Bundle();
		bundle.putString("picture", Uri.fromFile(new File(getFilePath(picName))).toString());
		return bundle;
	}

	public final synchronized boolean save(final PoiUpload poi, final Bitmap bmp) {
		return saveBitmap(poi, bmp, false, null, false);
	}
	
	/**
	 * Returns false without writing for a null poi, a null or empty name, or a null bitmap. It
	 * also returns false when the write or tripdao.savePicture throws.
	 */
	public final synchronized boolean saveBitmap(final PoiUpload poi, final Bitmap bmp, boolean recycleBitmap, TripDao tripdao,
			boolean deleteTmp) {
		boolean writeSuccess = false;
		
		if (poi == null || poi.name == null || poi.name.length() <= 0 || bmp == null) {
			return writeSuccess;
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(new File(getFilePath(poi.name)));
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.close();
			MtripUtils.runGarbageCollection();
			
			// The bitmap is recycled only after it has been written. Callers that pass true must
			// not use it afterwards.
			if (recycleBitmap && bmp != null) {
				bmp.recycle();
			}
			
			if (tripdao != null) {
				tripdao.savePicture(poi, false, false, deleteTmp);
			}
			
			fos.close();
			writeSuccess = true;
			
		} catch (Exception ex) {
		} finally {
			MtripUtils.runGarbageCollection();
		}
		
		return writeSuccess;
	}
	
	// AlbumDao impl
	@Override
	public final Bitmap getBitmap(final String picName) {
		return decodeBitmap(picName);
	}
	
	public final Bitmap decodeBitmap(String picName) {
		Bitmap bmp = null;
		
		try {
			String filePath = getFilePath(picName);
			bmp = BitmapFactory.decodeFile(filePath);
		} catch (Throwable t) {
		}
		
		return bmp;
	}
	
	/**
	 * The bounds are read first, and the file is decoded with the largest sample size that
	 * keeps the picture at least width by height.
	 */
	public final Bitmap decodeScaled(String picName, final int width, final int height) {
		Bitmap bitmap = null;
		
		try {
			String filePath = getFilePath(picName);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// For example, a 4000 by 3000 file asked for at 1000 by 1000 gives min(4, 3) = 3. A
			// file smaller than the request gives 0, which is raised to 1. A zero width or height
			// throws on the division, and the method returns null.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (Throwable t) {
		}
		
		return bitmap;
	}
	
	public final Bitmap decodeThumbnail(String picName) {
		Bitmap bmp = null;
		try {
			String filename = getFilePath(picName);
			
			int sampleSize = 1;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, opts);
			
			if ((opts.outHeight > 70) || (opts.outWidth > 70)) {
				// This is the smallest n for which the longer side divided by 2^n is at most 70.
				// For example, a 1000 by 800 file gives log(0.07)/log(0.5) ≈ 3.84, which rounds up
				// to 4, so the sample size is 16 and the result is about 62 by 50 pixels. Files at
				// most 70 pixels on both sides keep a sample size of 1.
				sampleSize = (int) Math.ceil(Math.log(70 / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5));
				sampleSize = (int) Math.pow(2, sampleSize);
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bmp = BitmapFactory.decodeFile(filename, options);
		} catch (Throwable t) {
			
		}
		
		return bmp;
	}
	
	public final boolean exists(String picName) {
		boolean bool = false;
		
		try {
			bool = (new File(getFilePath(picName))).exists();
		} catch (Throwable t) {
		}
		
		return bool;
	}
	
	/**
	 * The caller's deleteTmp is passed as saveBitmap's recycleBitmap, and deleteSource as its
	 * deleteTmp. Any exception or OutOfMemoryError returns false.
	 */
	public final boolean saveFromUri(Uri selectedImage, final PoiUpload poi, Context paramContext, boolean deleteTmp,
			TripDao tripDao, boolean deleteSource) {
		BitmapFactory.Options options = null;
		InputStream is = null;
		int scale = 1;
		boolean saved = false;
		
		try {
			is = paramContext.getContentResolver().openInputStream(selectedImage);
			if (is == null) return saved;
			
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			options.inTempStorage = new byte[16 * 1024];
			
			// The sample size is always 2, whatever the bounds, so both width and height are
			// halved.
			scale = scale << 1;
			
			options.inSampleSize = scale;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inDither = true;
			
			// The bounds pass has consumed the stream, so the content is opened again for the
			// pixel decode.
			if (is != null) { /* Do not forget to close the stream */
				is.close();
			}
			
			is = paramContext.getContentResolver().openInputStream(selectedImage);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			MtripUtils.runGarbageCollection();
			
			if (is != null) { /* Do not forget to close the stream */
				is.close();
			}
			
			MtripUtils.runGarbageCollection();
			saved = saveBitmap(poi, bitmap, deleteTmp, tripDao, deleteSource);
		} catch (Exception e) {
			saved = false;
		} catch (OutOfMemoryError e) {
			saved = false;
		}
		
		return saved;
	}
	
	/**
	 * Deletes the named file and its counterpart. A name starting with "thb_" is paired with
	 * "thb_" replaced by "local_", and any other name with "local_" replaced by "thb_".
	 * String.replace changes every occurrence, not only the prefix. A null or blank name deletes
	 * nothing.
	 */
	public final boolean deleteThumbnailPair(String basename) {
		boolean success = false;
		try {
			if ((basename == null) || basename.trim().isEmpty()) return success;
			deleteFile(basename);
			
			if (basename.startsWith("thb_")) {
				final String localname = basename.replace("thb_", "local_");
				deleteFile(localname);
			} else {
				final String thumbname = basename.replace("local_", "thb_");
				deleteFile(thumbname);
			}
		} catch (Throwable t) {
		}
		
		return success;
	}
	
	/**
	 * True when the file was deleted or was absent.
	 */
	private boolean deleteFile(String name) {
		boolean deleted = false;
		
		try {
			File file = new File(getFilePath(name));
			
			if (file.exists()) {
				deleted = file.delete();
			} else {
				deleted = true;
			}
		} catch (Throwable ex) {
		}
		return deleted;
	}
}
