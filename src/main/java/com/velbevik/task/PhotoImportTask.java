/*
 * Imports a picked photo for an activity held through a WeakReference. onPreExecute announces the
 * request code. The background step then waits 1.5 seconds, resolves the Uri to a file and reads
 * its EXIF location. It saves a PoiUpload, built according to the request code, through the
 * activity's PictureCache. onPostExecute hands back -1 on success or -110 on any other outcome,
 * together with the sessionId.
 */
package com.velbevik.task;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.velbevik.dao.PictureCache;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PoiUpload;
import com.velbevik.util.AppUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/** Imports a picked photo in the background and reports the result to the activity. */
public final class PhotoImportTask extends AsyncTask {
    private int requestCode;
    private WeakReference<AbstractMtripActivity> activityRef;
    /**
     * Made once per task: it names the saved picture, keys the position lookup for request 83 and
     * prefixes each copy for 444.
     */
    private final String sessionId = AppUtils.newLocalPngName();

    @Override
    protected final Object doInBackground(final Object[] params) {
        return importPhotos(params);
    }

    @Override
    protected final void onPostExecute(final Object resultObject) {
        // importPhotos returns an Integer on every path.
        final Integer result = (Integer) resultObject;
        if (! isActivityGone()) {
            activityRef.get().onLoadingFinished(requestCode, result, sessionId);
        }
    }

    public PhotoImportTask(final int requestCode, final AbstractMtripActivity activity) {
        this.requestCode = requestCode;
        activityRef = new WeakReference<AbstractMtripActivity>(activity);
    }

    private Integer importPhotos(final Object... params) {
        try {
            // An InterruptedException here lands in the catch below and yields -110.
            Thread.sleep(1500);
            if (isActivityGone()) {
                return -110;
            }
            // params[0] must be the picked Uri; requests 81, 83, 248 and 444 also read params[1],
            // and a missing or mistyped value ends in the catch with -110.
            if (params == null || params.length <= 0) {
                return -110;
            }
            boolean fullSuccess = false;
            Uri selectedUri = (Uri) params[0];
            AbstractMtripActivity activity = activityRef.get();
            File photoFile = new File(StringUtils.getPathFromUri(selectedUri, activity));

            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            org.pellatec.track.GeoPoint photoLocation = new org.pellatec.track.GeoPoint(exif);

            final PictureCache cache = activity.getSettingsDao();
            if (cache == null) {
                return -110;
            }

            PoiUpload uploadObject = new PoiUpload();
            TripDao dao = activity.getTripDao();
            switch(requestCode) {
                // Request 83 first takes the next picture position for this session and then runs
                // the 81 steps, which save with the true flag. Requests 248 and 298 save with
                // false, taking tripId and mapEnabled from the current trip; 298 uses attraction
                // id -5.
                case 83:
                    uploadObject.position = dao.getNextPicturePosition(sessionId);
                    // falls through
                case 81:
                    uploadObject.attractionId = (Integer) params[1];
                    uploadObject.name = sessionId;
                    uploadObject.isActive = true;
                    uploadObject.isSuggest = true;
                    uploadObject.setNormalizedTime(photoFile.lastModified());
                    uploadObject.setLocation(photoLocation);
                    fullSuccess = cache.saveFromUri(selectedUri, uploadObject, activity.getApplicationContext(), true, dao, false);
                    break;
                case 248:
                    uploadObject.attractionId = (Integer) params[1];
                    uploadObject.name = sessionId;
                    uploadObject.dbVersion = dao.getCurrentTrip().tripId;
                    uploadObject.isActive = dao.getCurrentTrip().mapEnabled;
                    uploadObject.position = 0;
                    uploadObject.setNormalizedTime(photoFile.lastModified());
                    uploadObject.setLocation(photoLocation);
                    fullSuccess = cache.saveFromUri(selectedUri, uploadObject, activity.getApplicationContext(), false, dao, false);
                    break;
                case 298:
                    uploadObject.attractionId = -5;
                    uploadObject.name = sessionId;
                    uploadObject.dbVersion = dao.getCurrentTrip().tripId;
                    uploadObject.isActive = dao.getCurrentTrip().mapEnabled;
                    uploadObject.position = 0;
                    uploadObject.setNormalizedTime(photoFile.lastModified());
                    uploadObject.setLocation(photoLocation);
                    fullSuccess = cache.saveFromUri(selectedUri, uploadObject, activity.getApplicationContext(), false, dao, false);
                    break;
                // Here params[1] is a copy count. Each copy is named sessionId plus the current
                // millis plus the index, and the non-short-circuit & tries every copy even after
                // one fails. A count of 0 saves nothing but still reports -1.
                case 444:
                    int copyCount = (Integer) params[1];
                    fullSuccess = true;
                    uploadObject.attractionId = -5;
                    uploadObject.dbVersion = dao.getCurrentTrip().tripId;
                    uploadObject.isActive = dao.getCurrentTrip().mapEnabled;
                    uploadObject.position = 0;
                    uploadObject.setNormalizedTime(photoFile.lastModified());
                    uploadObject.fetchLocation(activity.getApplicationContext());
                    for (int i = 0; i < copyCount; i++) {
                        uploadObject.name = sessionId + System.currentTimeMillis() + i;
                        fullSuccess = fullSuccess & cache.saveFromUri(selectedUri, uploadObject, activity.getApplicationContext(), false, dao, false);
                    }
                    break;
                // An unknown request code leaves fullSuccess false, so the result is -110.
                default:
                    break;
            }

            if (fullSuccess) {
                return Integer.valueOf(-1);
            }
        } catch (final Exception ignored) {}
        return Integer.valueOf(-110);
    }

    @Override
    protected final void onPreExecute() {
        if (isActivityGone()) {
            return;
        }
        // Their return values are discarded; these calls run on the UI thread before the
        // background step.
        activityRef.get().getTripDao();
        activityRef.get().getJournalDao();
        activityRef.get().onLoadingStarted(requestCode);
        super.onPreExecute();
    }

    private boolean isActivityGone() {
        return activityRef.get() == null || activityRef.get().isFinishing();
    }

}
