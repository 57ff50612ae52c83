/*
 * Read-only full-screen viewer for the pictures of one item whose id is read from settings.
 * Deleting, removing, location picking and the save and result hooks of the base activity are
 * turned off or left empty. getCursor supplies the pictures and restores the selected position,
 * and hasPicture checks a key through findPoiByKey.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.AlbumDao;
import com.velbevik.model.PoiUpload;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;

import org.pellatec.track.GeoPoint;

public class GuideTripActivityAlbumActivity extends AbstractAlbumPictureFullScreenActivity implements GestureDetector.OnGestureListener {

    @Override
    protected final boolean canDelete() {
        return false;
    }

    @Override
    protected final AlbumDao getBitmapCache() {
        return getSettingsDao();
    }

    @Override
    protected final Cursor getCursor() {
        Cursor cursor = null;

        // An id of zero or less yields a null cursor and leaves currentPosition as it was;
        // otherwise the stored selection index is restored before the pictures query.
        int position = settings.getInt(getCategory());
        if (position > 0) {
            currentPosition = settings.getInt(getSelectionKey());

            cursor = getTripDao().getPictures(position);
        }

        return cursor;
    }

    @Override
    protected final GeoPoint getLocation() {
        // Uses the same settings id as getCursor, so the location belongs to the item whose
        // pictures are shown.
        return tripDatabase.loadAttractionDetails(settings.getInt(getCategory()));
    }

    @Override
    protected final String getPictureKey(String picId) {
        return "";
    }

    @Override
    protected final boolean hasLocation() {
        return false;
    }

    @Override
    protected final boolean hasPicture(String picId) {
        return findPoiByKey(picId) != null;
    }

    @Override
    protected final void onLocationPicked(double latitude, double longitude, String title) {

    }

    @Override
    protected final boolean removePicture(String picId) {
        return false;
    }

    @Override
    protected final void setTextFor(String fileURI, TextView titleText) {
    }

    @Override
    protected final void showPoi(int poiId, int sourceId, PoiUpload poiUploaded) {

    }

    @Override
    protected final boolean onVisitUpdated() {
        return false;
    }

    @Override
    protected final void handleBack() {
        super.handleBack();
        // The base back handling runs first, then the trip activity screen is started.
        Navigator.getInstance().startTripActivity((Context) this, true);
    }

    @Override
    protected final void setResultIntent(Intent intent) {
    }

    @Override
    protected final PoiUpload findPoi(String id) {
        return null;
    }

    @Override
    protected final PoiUpload findPoiByKey(String key) {
        // hasPicture treats a null return from this lookup as no picture for the key.
        return getTripDao().getPicture(key, -1, false);
    }

    @Override
    protected final void savePoi(PoiUpload poiUpload) {
    }

}
