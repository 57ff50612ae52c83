/*
 * Shows the photos of one POI, whose id comes from the intent extra "ID_POI_KEY", in a
 * `PoiPhotoPager` built over a database cursor. `initServices` inflates the layout, creates the
 * pager and wires the locate, caption, delete, share, info and take-picture buttons. Touches on
 * the photo go through a `GestureDetector` back to this class: a single tap toggles fullscreen and
 * a horizontal fling pages. Dialog answers arrive in `onPhotoSelected`, keyed by the string
 * resource id used as the dialog option, and other activities' results arrive in
 * `onActivityResult`; both may change the database and rebind the pager. The pager position and
 * the fullscreen flag survive recreation through the saved-state bundle.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.types.BrowserAction;
import com.velbevik.enums.LocateMode;
import com.velbevik.enums.MapMode;
import com.velbevik.model.PoiUpload;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.state.ActivityState;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ZoomableImageView;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Displays and manages a POI photos.
 * 
 */
public class GuidePoiPhotoActivityNew extends
        AbstractFacebookActivity implements OnGestureListener {

    /**
     * Bundle keys shared by `onSaveInstanceState` and `onRestoreInstanceState`.
     */
    final String pictureKey = "CURRENT_PICTURE_POSITION";
    final String fullscreenKey = "fullscreen";

    /** The picture gallery. */
    PoiPhotoPager pictureGallery;

    /** The date format. */
    SimpleDateFormat dateFormat;

    ZoomableImageView photoView;

    View deleteView;

    View editCaptionView;

    View locateView;

    View infoView;

    /**
     * Flipped by `onSingleTapUp` to choose whether the window is fullscreen and the banners are
     * hidden; restored from the bundle.
     */
    boolean fullscreen;

    TextView photoCountView;

    TextView commentView;

    /**
     * Fed only from the photo view's touch listener, with this activity as the listener.
     */
    GestureDetector gestureDetector;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fullscreen = savedInstanceState.getBoolean(fullscreenKey);
        // The pager is created in `initServices`, so it is normally present here, and the position
        // defaults to 0.
        if (pictureGallery != null)
            pictureGallery.setPosition(savedInstanceState.getInt(pictureKey, 0));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from `onDown` is what lets `GestureDetector` go on to deliver
        // `onSingleTapUp` and `onFling`.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        fullscreen = !fullscreen;
        boolean fs = fullscreen;
        View viewB = findViewById(R.id.bannerDownGuidePhotoLL);
        View viewT = findViewById(R.id.bannerTopGuidePhotoLL);
        View backgroundBannerTopIV = findViewById(R.id.backgroundBannerTopIV);
        Window window = getWindow();
        // Entering fullscreen adds `FLAG_FULLSCREEN`, clears the forced-non-fullscreen flag and
        // hides both banners and the top background; the else branch reverses each step.
        if (fs) {
            window.addFlags(LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            viewT.setVisibility(View.GONE);
            viewB.setVisibility(View.GONE);
            backgroundBannerTopIV.setVisibility(View.GONE);

        } else {
            window.addFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(LayoutParams.FLAG_FULLSCREEN);
            viewT.setVisibility(View.VISIBLE);
            viewB.setVisibility(View.VISIBLE);
            backgroundBannerTopIV.setVisibility(View.VISIBLE);
        }
        // The info text is refreshed after every toggle.
        if (pictureGallery != null)
            pictureGallery.updateInfoText();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Thresholds are in pixels for distances and pixels per second for velocity, as `MotionEvent`
     * and `onFling` report them.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;

    private static final int SWIPE_MAX_OFF_PATH = 250;

    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings drifting more than 250 px vertically are ignored. Example: from (500,300) to
        // (350,320) at velocityX -900 gives dx 150 > 120 and dy 20, so the pager moves to the next
        // photo.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;

        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Right to left
            if (pictureGallery != null)
                pictureGallery.moveNext();
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Left to right
            if (pictureGallery != null)
                pictureGallery.movePrevious();
        } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Bottom to top
        } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Top to bottom
        }
        // Returns false even when the pager moved; the vertical branches do nothing.
        return false;
    }

    @Override
    protected final void handleBack() {

        Intent intent;
        try {
            // Restarts the intent stored in "KY_PARENT_INTENT" and then finishes; if that throws,
            // the activity only finishes.
            intent = (Intent) getIntent().getParcelableExtra("KY_PARENT_INTENT");
            startActivity(intent);
            finish();
        } catch (Exception e) {
            finish();
        }

    }

    private Cursor getPoiCursor() {
        // Without the extra, the id -1 is passed to `getPictures`.
        return tripDatabase.getPictures(getIntent().getIntExtra("ID_POI_KEY",
                -1));
    }

    @Override
    public final void onLoadingFinished(Integer position, Integer progress, String result) {
        // For any progress other than -110, the pager is rebound to a fresh cursor positioned at
        // the image that `TripDao.findImagePosition` finds for `result`.
        if (progress != -110) {
            Cursor c = getPoiCursor();
            int newPos = TripDao.findImagePosition(result, c);
            pictureGallery.bindCursor(c, newPos);
        }
        super.onLoadingFinished(position, progress, result);
    }

    @Override
    public final void onPhotoSelected(int option, String photo) {
        super.onPhotoSelected(option, photo);
        // The option is the string resource id passed to `showOkCancelDialog` by the delete
        // button.
        if (option == R.string.Are_you_sure_to_delete_this_picture) {
            int currentPosition = pictureGallery.getPosition();
            int maxPosition = pictureGallery.getCount();
            // Example: with 5 photos, deleting index 4 rebinds at 3 and deleting index 2 stays at
            // 2; with 1 photo the position stays 0.
            if (currentPosition == maxPosition - 1 && maxPosition > 1)
                currentPosition--;
            else if (currentPosition >= maxPosition - 1)
                currentPosition = maxPosition - 1;
            // The key is read before removal, and both the picture record and its thumbnail pair
            // are deleted.
            String v = pictureGallery.getCurrentKey();
            tripDatabase.removePicture(v);
            settingsDao.deleteThumbnailPair(v);
            MtripUtils.showShortToast(this, R.string.Done);
            // Deleting the only photo closes the screen with RESULT_OK; otherwise the gallery is
            // rebound.
            if (maxPosition <= 1) {
                setResult(RESULT_OK);
                handleBack();
            } else
                pictureGallery.bindCursor(getPoiCursor(), currentPosition);

        }
        // The dialog raised by the locate button for coordinates outside the map boundaries;
        // confirming opens a maps query for the picture's coordinates.
        if (option == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map)
            if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                try {
                    PoiUpload poiUploadedFile = tripDatabase.getPicture(pictureGallery
                            .getCurrentKey(), -1, false);
                    double lon = poiUploadedFile.longitude;
                    double lat = poiUploadedFile.latitude;
                    String bdLon = String.valueOf(lon).replace(',', '.');
                    String bdLat = String.valueOf(lat).replace(',', '.');
                    // For lat 48.85 and lon 2.35 this gives "...maps?q=48.85,2.35", latitude
                    // first.
                    String uri = String.format("http://maps.google.com/maps?q=%s,%s", bdLat,
                            bdLon);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (Exception e) {
                }
            }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only `RESULT_OK` is handled here; other results, and request codes missing from the
        // switch, go to the superclass.
        if (resultCode == RESULT_OK) {
            String action = null;
            switch (requestCode) {
            case 81:
            case 83:
            // Requests 81, 83 and 84 all import the returned image through `PhotoImportTask` with
            // code 83 for the current POI.
            case 84:
                if (data != null)
                    new PhotoImportTask(83, this).execute(data.getData(),
                            getIntent().getIntExtra("ID_POI_KEY", -1));
                break;

            case 923:
                // Request 923 copies the returned centre latitude and longitude onto the current
                // picture and saves it.
                if (data != null) {

                    Bundle position = data.getBundleExtra("LOCATION_BUNDLE_KEY");
                    if (position != null) {
                        double latitude = position.getDouble("center_latitude_key");
                        double longitude = position.getDouble("center_longitude_key");
                        PoiUpload v = tripDatabase.getPicture(pictureGallery.getCurrentKey(),
                                -1, false);
                        v.latitude = latitude;
                        v.longitude = longitude;
                        tripDatabase.savePicture(v, true, true, false);
                    }
                }

                break;
            case 80:
            case 249:

                // Requests 80 and 249 branch on the action string of the returned intent; a null
                // intent leaves the action null, so no branch matches.
                if (data != null)
                    action = data.getAction();

                if ("send_postcard".equalsIgnoreCase(action)) {
                    Navigator.getInstance().startPostCardWithFile(
                            getIntent().getIntExtra("ID_POI_KEY", -1),
                            this, pictureGallery.getCurrentKey(), BrowserAction.MORE_PICTURE,
                            getIntent());
                } else if ("WRITE_COMMENT".equalsIgnoreCase(action)) {
                    // The picture comes from "title_key" and not from the pager. Its time defaults
                    // to the current time shifted by `AppUtils.shiftTimeZone`, and it is stamped
                    // with the current trip id before saving.
                    String pictureId = data.getStringExtra("title_key");

                    PoiUpload v = getTripDao().getPicture(pictureId, -1, false);
                    v.setTime(data.getLongExtra("KY_d", new Date(AppUtils.shiftTimeZone(System
                            .currentTimeMillis(), false)).getTime()));
                    v.legend = data.getStringExtra("KY_TEXT");
                    v.dbVersion = getTripDao().getCurrentTrip().tripId;
                    getTripDao().saveMedia(v, true);
                    if (pictureGallery != null) {
                        pictureGallery.updatePositionLabel();
                        pictureGallery.updateInfoText();
                    }
                } else if ("send_by_fbk".equalsIgnoreCase(action))
                    publishOnFacebook(304);
                else if ("send_by_mail".equalsIgnoreCase(action)) {
                    // Only the current photo is shared by mail.
                    List<String> files = new ArrayList<String>();
                    files.add(pictureGallery.getCurrentKey());
                    new ShareFilteredAlbumTask(this).execute(files);
                }
                break;
            case 91:
                publishOnFacebook(304);
                break;
            case 90:
            	// Request 90 is consumed with no action and is not passed to the superclass.
            	break;
            default:
            	super.onActivityResult(requestCode, resultCode, data);
            	return;
            }
        } else {
        	super.onActivityResult(requestCode, resultCode, data);	
        }

    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        // The layout must be set before the `findViewById` calls below.
        setContentView(R.layout.guide_poi_photo_activity_new);
        Context context = getApplicationContext();
        getTripDao();
        getSettingsDao();

        try {
            // If building the format throws, `dateFormat` stays null.
            dateFormat = new SimpleDateFormat(getString(R.string.cccc_LLL___d_H__tow_points__mm),
                    AppPreferences.getLocale(getApplicationContext()));
        } catch (Exception e) {

        }
        int startingPosition = getIntent().getIntExtra("current_selection",
                0);
        // A negative starting selection is clamped to 0.
        if (startingPosition < 0)
            startingPosition = 0;
        locateView = findViewById(R.id.locateOnMapIV);
        editCaptionView = findViewById(R.id.editCaptionIV);
        deleteView = findViewById(R.id.deleteIV);
        infoView = findViewById(R.id.infoIB);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startEditPictureComment(GuidePoiPhotoActivityNew.this, tripDatabase
                        .getPictureCredits(pictureGallery.getCurrentKey()));
            }
        });
        // The info button is wired but starts hidden.
        infoView.setVisibility(View.GONE);
        commentView = (TextView) findViewById(R.id.commentTV);
        commentView.setTypeface(FontManager.getOpenSansRegularTypeface(context));
        photoView = (ZoomableImageView) findViewById(R.id.photoImageView);

        fullscreen = false;
        gestureDetector = new GestureDetector(getApplicationContext(), this);
        findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection nothing happens; otherwise a device with a camera starts the
                // picture-change screen with -12, and one without a camera picks an image instead.
                if (isConnectedOrPrompt())
                    if (StringUtils.hasCamera(getApplicationContext()))
                        Navigator.getInstance().startChangePoiPicture(GuidePoiPhotoActivityNew.this,
                                -12);
                    else
                        Navigator.getInstance().pickImage(GuidePoiPhotoActivityNew.this);
            }
        });

        photoCountView = (TextView) findViewById(R.id.titleNumberOfPhotos);

        RelativeLayout previousSlideView = (RelativeLayout)findViewById(R.id.previousPictureRL);
        RelativeLayout nextSlideView = (RelativeLayout)findViewById(R.id.nextPictureRL);
        // The pager receives the previous/next slide views, the clamped start position and the
        // column name "ZIMAGEFILENAME".
        pictureGallery = new PoiPhotoPager(this, getPoiCursor(), 
        		previousSlideView, nextSlideView, 
        		startingPosition, "ZIMAGEFILENAME");
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        locateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiUpload poiUploadedFile = tripDatabase.getPicture(pictureGallery
                        .getCurrentKey(), -1, false);
                // A missing picture record makes the button do nothing.
                if (poiUploadedFile != null) {
                    double lon = poiUploadedFile.longitude;
                    double lat = poiUploadedFile.latitude;

                    // Without the paid offline maps the online map is used, and a photo without
                    // valid coordinates opens at the trip's default point instead.
                    if (isBillingRequired()) {
                        if (!GeoUtils.isValidCoordinate(lat, lon)) {
                            GeoPoint point = getTripDao().getDefaultPoint();
                            // The names are crossed: `startLocateOnline` receives the default
                            // point's latitude first and its longitude second, or `lat` then `lon`
                            // when there is no default point.
                            double latc = point != null ? point.longitude : lon;
                            double lonc = point != null ? point.latitude : lat;
                            Navigator.getInstance().startLocateOnline(lonc, latc,
                                    GuidePoiPhotoActivityNew.this);
                        } else
                            Navigator.getInstance().startMapView(GuidePoiPhotoActivityNew.this,
                                    true, poiUploadedFile.localId,
                                    MapMode.LOCATE_POI_PICTURE_EXPLORATION);
                    } else {
                        // The point opens on the offline map if it lies in the trip's default box
                        // or, with the guide enabled, in any box found for it. A valid point
                        // outside those boxes raises the dialog handled in `onPhotoSelected`, and
                        // an invalid one locates at the default point.
                        MapRegion box = getTripDao().findDefaultBox(true, true);
                        if ((box != null && box.containsPoint(new GeoPoint(lat, lon)))
                                || (tripDatabase.isGuideEnabled() && tripDatabase
                                        .findBoxByPoint(new GeoPoint(lat, lon)) != null)) {
                            AppPreferences.setLatitude(lat, 1,
                            		getApplicationContext());
                            AppPreferences.setLongitude(lon, 1,
                            		getApplicationContext());
                            String prefMapKey = "OSMViewBaloonItemizedOverlay";
                            SharedPreferences settingsMap = getSharedPreferences(prefMapKey,
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = settingsMap.edit();
                            editor.putInt("selectedBalloon.id",
                                    poiUploadedFile.localId)
                                    .putInt(
                                            "SUBJECT_KEY_OF_EXPLORATION_MODE",
                                            900002)
                                    .putBoolean("IS_OPEN_BALOON", true)
                                    .remove("ID_POI_KEY");
                            // `commit` writes synchronously, so the balloon selection is stored
                            // before the map activity starts.
                            editor.commit();
                            Navigator.getInstance().startLocatePoiMap(GuidePoiPhotoActivityNew.this,
                                    true, poiUploadedFile.attractionId, poiUploadedFile.localId,
                                    MapMode.LOCATE_POI_PICTURE, true,
                                    pictureGallery.getPosition(),
                                    ActivityState.getInstance().activityClass, getIntent());

                        } else if (GeoUtils.isValidCoordinate(lat, lon)) {
                            Navigator
                                    .showOkCancelDialog(
                                            GuidePoiPhotoActivityNew.this,
                                            getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map)
                                                    + "\n"
                                                    + getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
                                            R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map);
                        } else {
                            GeoPoint gp = getTripDao().getDefaultPoint();
                            // Zoom is the grid Y of the box or default plus one, and the pager
                            // position is passed along.
                            Navigator.getInstance().startLocateOnMapNoMessage(
                                    LocateMode.LOCATION_ON_PICTURE,
                                    gp != null ? gp.latitude : lat,
                                    gp != null ? gp.longitude : lon,
                                    getTripDao().findBoxOrDefault(false, false).gridY + 1,
                                    GuidePoiPhotoActivityNew.this, pictureGallery.getPosition());

                        }
                    }
                }
            }
        });

        editCaptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().startPoiPhotoEditComment(GuidePoiPhotoActivityNew.this,
                        pictureGallery.getCurrentKey());
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option id equals the message resource id, which `onPhotoSelected` matches to
                // perform the delete.
                Navigator.showOkCancelDialog(GuidePoiPhotoActivityNew.this,
                        getString(R.string.Are_you_sure_to_delete_this_picture),
                        R.string.Are_you_sure_to_delete_this_picture);
            }
        });

        findViewById(R.id.shareIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing starts only if the settings DAO has an entry for the current photo key.
                if (getSettingsDao().exists(pictureGallery.getCurrentKey()))
                    Navigator.getInstance().startAlbumShare(GuidePoiPhotoActivityNew.this, true, true);
                else
                    showErrorMessage(R.string.No_Pictures);

            }
        });
    }

    @Override
    protected void onDestroy() {

        if (pictureGallery != null)
            pictureGallery.closeCursor();

        dateFormat = null;
        deleteView = null;
        editCaptionView = null;
        locateView = null;
        infoView = null;
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (pictureGallery != null)
            outState.putInt(pictureKey, pictureGallery.getPosition());
        outState.putBoolean(fullscreenKey, fullscreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void prepareShareBundle(int requestCode) {
        switch (requestCode) {
        case 304:
            String photoKey = pictureGallery.getCurrentKey();
            tripDatabase.getPictureCaption(photoKey);
            // For code 304 the current photo's bitmap is loaded from the settings DAO and shared;
            // every code then goes on to the superclass.
            Bitmap bmp = getSettingsDao().getBitmap(photoKey);
            sharePhoto(bmp, requestCode);
            break;
        }
        super.prepareShareBundle(requestCode);
    }

    @Override
    protected final void queueShare(int requestCode) {
        switch (requestCode) {
        case 304:
            Bundle bundle = new Bundle();
            String photoIdS = pictureGallery.getCurrentKey();

            bundle.putString("picture_local", photoIdS);
            // The POI id is stored as a string, "-1" when the extra is missing, and the post is
            // saved under "picture_" plus the photo key.
            bundle.putString("poi_id", ""
                    + getIntent().getIntExtra("ID_POI_KEY", -1));
            getTripDao().savePost("picture_" + photoIdS, bundle);
        }
        super.queueShare(requestCode);
    }

}
