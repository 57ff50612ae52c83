/*
 * A full-screen viewer that pages through pictures from a cursor supplied by a subclass; the
 * subclass also provides the point-of-interest lookups, saving, deletion and the rules for which
 * buttons show. initServices builds the screen and creates a PictureCursorPager over getCursor(),
 * starting at the position stored in settings. Every handler then reads the current picture from
 * that pager. Taps on the image toggle full screen and horizontal flings move the pager. Results
 * from the screens it starts come back through onActivityResult, and confirmations of its
 * OK/cancel dialogs come back through onPhotoSelected. The pager position and the full-screen flag
 * are saved and restored through the instance-state bundle.
 */
package com.velbevik.view.album;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.state.ActivityState;
import com.velbevik.types.BrowserAction;
import com.velbevik.enums.LocateMode;
import com.velbevik.enums.MapMode;
import com.velbevik.dao.AlbumDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PoiUpload;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.GuideTripJournalAlbumActivity;
import com.velbevik.view.GuideTripJournalEditNoteAlbumActivity;
import com.velbevik.view.LocalizedLabels;
import com.velbevik.view.OnItemChosenListener;
import com.velbevik.view.ShareAlbumTask;
import com.velbevik.view.ShareFilteredAlbumTask;
import com.velbevik.view.component.ZoomableImageView;
import com.quito.guide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractAlbumPictureFullScreenActivity extends
        AbstractFacebookActivity implements GestureDetector.OnGestureListener,
        LocalizedLabels, OnItemChosenListener {

    /**
     * Starting index read from settings in initServices and passed to the pager. Later navigation
     * reads pictureAdapter.getPosition() rather than this field.
     */
    protected int currentPosition;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the pager position
     * and the full-screen flag.
     */
    final String positionKey = "CURRENT_PICTURE_POSITION";
    final String fullscreenKey = "fullscreen";
    /**
     * Null until initServices gets past the connection check, which is why onDestroy, the state
     * callbacks and setFullscreen test for null before using it.
     */
    PictureCursorPager pictureAdapter;

    /**
     * Called again after a load finishes and after a delete. Each result is rebound into the
     * pager.
     */
    protected abstract Cursor getCursor();

    protected abstract void showPoi(int subjectId, int currentPosition, PoiUpload poi);

    /**
     * Receives the coordinates returned for request 923 together with the key of the picture being
     * shown.
     */
    protected abstract void onLocationPicked(double latitude, double longitude, String pictureId);

    /**
     * A true result wires up the caption-edit button. A false result hides it.
     */
    protected abstract boolean onVisitUpdated();

    protected abstract PoiUpload findPoi(String key);

    protected abstract PoiUpload findPoiByKey(String pictureKey);

    protected abstract void savePoi(PoiUpload poiUpload);

    /**
     * A false result shows an error, but the pager is still rebound afterwards.
     */
    protected abstract boolean removePicture(String pictureId);

    protected abstract boolean canDelete();

    protected abstract boolean hasLocation();

    protected abstract void setTextFor(String key, TextView commentView);

    protected abstract boolean hasPicture(String key);

    protected abstract AlbumDao getBitmapCache();

    protected abstract org.pellatec.track.GeoPoint getLocation();

    protected abstract String getPictureKey(String key);

    /**
     * Receives the result Intent built for request 84, which carries a file Uri of the stored
     * image path.
     */
    protected abstract void setResultIntent(Intent extras);

    @Override
    public final void onItemChosen( int listId, int itemId) {
        switch (listId) {
            case 1046:
                switch (itemId) {
                    case 12111111:
                        if (isGuideTripJournal())
                            Navigator.getInstance().startPostCardJournal(settings.getInt(getCategory()), this, pictureAdapter.getCurrentKey(), BrowserAction.MORE_PICTURE);
                        else
                            Navigator.getInstance().startPostCardWithFile(settings.getInt(getCategory()), this, pictureAdapter.getCurrentKey(), BrowserAction.MORE_PICTURE, getIntent());
                        break;
                    case 12111112:
                        // The share tasks take a list, so the single current key is wrapped in a
                        // one-element list.
                        ArrayList shareIds = new ArrayList();
                        shareIds.add(pictureAdapter.getCurrentKey());
                        if (isGuideTripJournal())
                            new ShareAlbumTask(this).execute(shareIds);
                        else
                            new ShareFilteredAlbumTask(this).execute(shareIds);
                        break;
                    case 12111113:
                        publishOnFacebook(304);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * True only for the two journal activities. This choice decides the postcard variant, the
     * share task and the map mode used elsewhere in this class.
     */
    final boolean isGuideTripJournal() {
        return (this instanceof GuideTripJournalAlbumActivity) || (this instanceof GuideTripJournalEditNoteAlbumActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 84:
                    // The image path is read from settings rather than from the returned Intent.
                    String path = settings.getString("C_IMAGE_FILE_NAME_");
                    Intent intent = new Intent();
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setData(uri);
                    setResultIntent(intent);
                    return;
                case 90:
                    return;
                case 91:
                    publishOnFacebook(304);
                    return;
                case 249:
                    // The action is read null-safely because data may be null even when the result
                    // is RESULT_OK.
                    String action = data != null ? data.getAction() : null;
                    if (("WRITE_COMMENT".equalsIgnoreCase(action)) && (pictureAdapter != null) && (data != null)) {
                        PoiUpload fields = findPoiByKey(data.getStringExtra("title_key"));
                        // If the "KY_d" extra is missing, the time defaults to the current time
                        // passed through AppUtils.shiftTimeZone with false.
                        fields.setTime(data.getLongExtra("KY_d", new Date(AppUtils.shiftTimeZone(System.currentTimeMillis(), false)).getTime()));

                        fields.legend = data.getStringExtra("KY_TEXT");
                        savePoi(fields);
                        // The counter and visibility are refreshed after saving so the pager
                        // reflects the new caption.
                        pictureAdapter.updateCounter();
                        pictureAdapter.updateVisibility();
                    }
                    return;
                case 923:
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("LOCATION_BUNDLE_KEY");
                        if (bundle != null) {
                            // Bundle.getDouble returns 0.0 for a missing key, so an absent
                            // coordinate arrives as 0.
                            onLocationPicked(bundle.getDouble("center_latitude_key"), bundle.getDouble("center_longitude_key"), pictureAdapter.getCurrentKey());
                        }
                    }
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void initServices(Bundle icicle) {
        // super.initServices runs first and setContentView runs before the connection check. On
        // the early return below, the layout exists but pictureAdapter stays null.
        super.initServices(icicle);

        setContentView(R.layout.more_album_picture_full_sreen_activity);

        if (!isConnectedOrPrompt())
            return;

        Context context = getApplicationContext();
        getTripDao();

        this.getSettingsDao();

        currentPosition = settings.getInt(getSelectionKey());
        // A negative stored selection, such as a missing entry, is clamped so the pager starts at
        // the first picture.
        if (currentPosition < 0) {
            currentPosition = 0;
        }

        commentView = (TextView) this.findViewById(R.id.commentTV);
        commentView.setTypeface(FontManager.getOpenSansRegularTypeface(context));

        pictureView = (ZoomableImageView) this.findViewById(R.id.photoImageView);

        isFullscreen = false;
        gestureDetector = new GestureDetector(this.getApplicationContext(), this);

        View takePictureBtn = findViewById(R.id.takePictureBtn);
        takePictureBtn.setVisibility(StringUtils.canTakePicture(context) ?
                View.INVISIBLE : View.INVISIBLE);
        takePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Navigator.getInstance().takePhoto(AbstractAlbumPictureFullScreenActivity.this);
            }
        });

        numberOfPhotosTitle = (TextView) findViewById(R.id.titleNumberOfPhotos);

        RelativeLayout previousPhotoBtn = (RelativeLayout) findViewById(R.id.previousPictureRL);
        RelativeLayout nextPhotoBtn = (RelativeLayout) findViewById(R.id.nextPictureRL);

        // The pager receives the cursor, the previous and next controls, the start index and the
        // image-file column name.
        pictureAdapter = new PictureCursorPager(this, getCursor(), previousPhotoBtn, nextPhotoBtn, currentPosition, "ZIMAGEFILENAME");

        pictureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Image touches go to the gesture detector, which calls back into this activity's
                // OnGestureListener methods.
                return gestureDetector.onTouchEvent(event);
            }
        });

        View locateOnMapIV = findViewById(R.id.locateOnMapIV);

        if (hasLocation())
            locateOnMapIV.setVisibility(View.VISIBLE);
        else {
            locateOnMapIV.setVisibility(View.GONE);
        }

        locateOnMapIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                // If no point of interest matches the current key, the click does nothing.
                PoiUpload info = findPoi(pictureAdapter.getCurrentKey());
                if (info != null) {
                    double longitude = info.longitude;
                    double latitude = info.latitude;

                    // When billing is required, a location of (-500, -500) or (0, 0) counts as
                    // unset. In that case the trip's default point is used if one exists;
                    // otherwise the raw values are kept.
                    if (isBillingRequired()) {
                        if (((latitude == -500.0D) && (longitude == -500.0D)) || ((latitude == 0.0D) && (longitude == 0.0D))) {
                            org.pellatec.track.GeoPoint point = getTripDao().getDefaultPoint();
                            double lon = point != null ? point.longitude : longitude;
                            double lat = point != null ? point.latitude : latitude;
                            Navigator.getInstance().startLocateOnline(lat, lon, AbstractAlbumPictureFullScreenActivity.this);
                        } else {
                            ActivityState.getInstance();
                            Navigator.getInstance().startLocatePoiOnlineMap(AbstractAlbumPictureFullScreenActivity.this,
                                    info.attractionId, info.localId, isGuideTripJournal() ? MapMode.LOCATE_POI_TRIP_JOURNAL : MapMode.LOCATE_POI_PICTURE,
                                            pictureAdapter.getPosition(), getIntent());
                        }
                    } else {
                        // Without billing, the picture is shown on the in-app map only if its
                        // coordinate is valid and lies inside the default box, or inside a guide
                        // box when guides are enabled.
                        MapRegion keyArea = getTripDao().findDefaultBox(true, true);
                        if ((GeoUtils.isValidCoordinate(latitude, longitude)) &&
                                (((keyArea != null) && (keyArea.containsPoint(new org.pellatec.track.GeoPoint(latitude, longitude)))) || ((tripDatabase.isGuideEnabled()) && (tripDatabase.findBoxByPoint(new org.pellatec.track.GeoPoint(latitude, longitude)) != null)))) {

                            // The coordinates are stored in preference slot 1, and
                            // balloon-selection entries are written before showPoi is called.
                            AppPreferences.setLatitude( latitude, 1, getApplicationContext());
                            AppPreferences.setLongitude( longitude, 1, getApplicationContext());
                            SharedPreferences.Editor editor = getSharedPreferences("OSMViewBaloonItemizedOverlay", Context.MODE_PRIVATE)
                                    .edit();
                            editor.putInt("selectedBalloon.id", info.localId)
                                    .putInt("SUBJECT_KEY_OF_EXPLORATION_MODE", 900002)
                                    .putBoolean("IS_OPEN_BALOON", true)
                                    .remove("ID_POI_KEY");
                            // commit writes synchronously, so the entries are stored before
                            // showPoi runs.
                            editor.commit();
                            showPoi(settings.getInt(getCategory()), pictureAdapter.getPosition(), info);
                        } else if ((latitude != -500.0D) && (longitude != -500.0D) && ((latitude != 0.0D) || (longitude != 0.0D))) {
                            Navigator.showOkCancelDialog(AbstractAlbumPictureFullScreenActivity.this, getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) + "\n" + getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map);
                        } else if (((latitude == -500.0D) && (longitude == -500.0D)) || ((latitude == 0.0D) && (longitude == 0.0D))) {
                            org.pellatec.track.GeoPoint point = getTripDao().getDefaultPoint();

                            // With no usable picture coordinate, the default point is used when
                            // present, passing the box's gridY plus one and the pager position.
                            Navigator.getInstance().startLocationOnMapNoMessage(LocateMode.LOCATION_ON_PICTURE, point != null ? point.latitude : latitude, point != null ? point.longitude : longitude, getTripDao().findBoxOrDefault(false, false).gridY + 1, AbstractAlbumPictureFullScreenActivity.this, pictureAdapter.getPosition());
                        }
                    }
                }
            }
        });
        // The caption editor is started for the key of the picture currently shown.
        if(onVisitUpdated()){
            findViewById(R.id.editCaptionIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View arg0) {
                    Navigator.getInstance().startEditPictureComment( AbstractAlbumPictureFullScreenActivity.this, pictureAdapter.getCurrentKey());
                }
            });
        } else
            findViewById(R.id.editCaptionIV).setVisibility(View.GONE);
        // Deletion only opens a confirmation dialog. The actual removal happens in onPhotoSelected
        // once the user confirms.
        if (canDelete()) {
            findViewById(R.id.deleteIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Navigator.showOkCancelDialog( AbstractAlbumPictureFullScreenActivity.this, getString(R.string.Are_you_sure_to_delete_this_picture), R.string.Are_you_sure_to_delete_this_picture);
                }
            });
        } else {
            findViewById(R.id.deleteIV).setVisibility(View.GONE);
        }
        findViewById(R.id.shareIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String key = pictureAdapter.getCurrentKey();

                // The share dialog opens only when the subclass reports a picture for the current
                // key; otherwise an error is shown.
                if (hasPicture(key)) {
                    Navigator.getInstance();
                    ShareOptionsFragment dialog = new ShareOptionsFragment();
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("SHOW_EDIT_BTN", true);
                    dialog.setArguments(arguments);
                    dialog.show(getSupportFragmentManager(), ShareOptionsFragment.class.toString());
                } else
                    showErrorMessage(R.string.No_Pictures);
            }
        });
    }
    @Override
    protected void onDestroy() {
        if (pictureAdapter != null) {
            pictureAdapter.closeCursor();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (pictureAdapter != null) {
            int position = pictureAdapter.getPosition();
            outState.putInt(positionKey, position);
        }

        // The full-screen flag is saved even when there is no pager.
        outState.putBoolean(fullscreenKey, isFullscreen);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void prepareShareBundle(int requestCode) {
        switch (requestCode) {
            case 304:
                String path = pictureAdapter.getCurrentKey();
                Bitmap bitmap = getBitmapCache().getBitmap(path);
                getPictureKey(path);
                sharePhoto(bitmap, requestCode);
                break;
            default:
                break;
        }

        super.prepareShareBundle(requestCode);

    }

    @Override
    protected final void queueShare(int requestCode) {
        switch (requestCode) {
            case 305:
                Bundle result = new Bundle();
                String json1 = pictureAdapter.getCurrentKey();
                result.putString("picture_local", json1);
                getTripDao().savePost("postcard_" + json1, result);
                break;
        }

        MtripUtils.showShortToast(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        isFullscreen = savedInstanceState.getBoolean(fullscreenKey);
        setFullscreen(isFullscreen);
        if (pictureAdapter != null) {
            int position = savedInstanceState.getInt(positionKey, 0);
            pictureAdapter.setPosition(position);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Each branch adds one window flag and clears the opposite one, so FLAG_FULLSCREEN and
     * FLAG_FORCE_NOT_FULLSCREEN are never both set here. The three banner views are hidden or
     * shown to match.
     */
    private void setFullscreen(boolean fullscreen) {
        View bannerAdwords = findViewById(R.id.bannerDownGuidePhotoLL);
        View bannerMoreInfos = findViewById(R.id.bannerTopGuidePhotoLL);
        View backgroundBannerTop = findViewById(R.id.backgroundBannerTopIV);

        final Window window = getWindow();

        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            bannerMoreInfos.setVisibility(View.GONE);
            bannerAdwords.setVisibility(View.GONE);
            backgroundBannerTop.setVisibility(View.GONE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            bannerMoreInfos.setVisibility(View.VISIBLE);
            bannerAdwords.setVisibility(View.VISIBLE);
            backgroundBannerTop.setVisibility(View.VISIBLE);
        }

        // The pager refreshes its own views after the banners change.
        if (pictureAdapter != null)
            pictureAdapter.updateVisibility();
    }

    @Override
    protected void handleBack() {
        if (settings != null) {
            String key = getCategory();
            settings.remove(key);
        }
    }

    @Override
    public final void onLoadingFinished( Integer resultId, Integer requestCode, String tasKey) {

        if (requestCode.intValue() != -110) {
            Cursor cursor = getCursor();
            int position = TripDao.findImagePosition( tasKey, cursor);
            pictureAdapter.bindCursor( cursor, position);
        }
        super.onLoadingFinished(resultId, requestCode, tasKey);
    }

    @Override
    public final void onPhotoSelected( int id, String identifier) {
        super.onPhotoSelected( id, identifier);
        if (id == R.string.Are_you_sure_to_delete_this_picture) {
            // The position is computed from the count before deletion. With 5 pictures, position 4
            // becomes 3 and position 2 stays 2. With 1 picture, position 0 stays 0.
            int position = pictureAdapter.getPosition();
            int size = pictureAdapter.getCount();
            if ((position == size - 1) && (size > 1))
                position--;
            else if (position >= size - 1) {
                position = size - 1;
            }

            if (!removePicture(pictureAdapter.getCurrentKey())) {
                showErrorMessage( R.string.The_picture_can_t_be_deleted__Please_try_later);
            }
            // Deleting the only picture leaves the screen; otherwise the pager is rebound.
            if (size <= 1)
                handleBack();
            else
                pictureAdapter.bindCursor(getCursor(), position);
        }
        if (id == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) {
            // Opens an external map view at the subclass's location only when the network check
            // passes. Any exception, such as no activity handling the Intent, is swallowed and
            // nothing is shown.
            if (checkNetworkOrPrompt( R.string.You_are_not_connected_to_the_Internet))
                try {
                    org.pellatec.track.GeoPoint point = getLocation();
                    if (point != null) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("http://maps.google.com/maps?q=%s,%s", new Object[]{String.valueOf(point.latitude).replace(',', '.'), String.valueOf(point.longitude).replace(',', '.')})));
                        startActivity(intent);
                    }
                } catch (Exception localException) {
                }
        }
    }

    /**
     * The fields below are all assigned in initServices.
     */
    GestureDetector gestureDetector;
    boolean isFullscreen;
    ZoomableImageView pictureView;
    TextView commentView;
    TextView numberOfPhotosTitle;

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        isFullscreen = !isFullscreen;
        setFullscreen(isFullscreen);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (Math.abs(e1.getY() - e2.getY()) > 250)
            return false;

        final int SWIPE_MIN_DISTANCE = 120;
        final int SWIPE_THRESHOLD_VELOCITY = 200;

        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Fling left
            if (pictureAdapter != null)
                pictureAdapter.moveNext();
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Fling right
            if (pictureAdapter != null)
                pictureAdapter.movePrevious();
        } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Fling up
        } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            // Fling down
        }
        return false;
    }

    @Override
    public final String getCurrentSubjectKey() {
        AppConfig.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getSubtitle() {
        AppConfig.getInstance(getApplicationContext());
        return "KY_MAP_MODE_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    public final String getSelectionKey() {
        AppConfig.getInstance(getApplicationContext());
        return "current_selection_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getCategory() {
        AppConfig.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getPositionKey() {
        AppConfig.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }

    @Override
    public final String getHint() {
        AppConfig.getInstance(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + this.getClass().getName() + "_" + AppConfig.getAppName();
    }
}
