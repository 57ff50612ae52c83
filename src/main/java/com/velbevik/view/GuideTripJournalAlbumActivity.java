/*
 * Shows journal pictures full screen by filling the hooks of the album base class. Most hooks look
 * up the journal entry whose image matches a path through getJournalDao(). That entry supplies the
 * caption, the location, deletion and saving. getCursor loads the entries whose ids arrive in the
 * intent and starts at the one whose id is stored in settings under getCategory(). getLocation and
 * setResultIntent read that same stored id.
 */
package com.velbevik.view;

import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.enums.MapMode;
import com.velbevik.dao.AlbumDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.PoiItem;
import com.velbevik.model.PoiUpload;
import com.velbevik.state.ActivityState;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.util.StringUtils;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;

import java.text.SimpleDateFormat;

import org.pellatec.track.GeoPoint;

public class GuideTripJournalAlbumActivity extends
		AbstractAlbumPictureFullScreenActivity implements GestureDetector.OnGestureListener {

	/**
	 * Passed to StringUtils.formatDate for every caption and cleared in onDestroy.
	 */
	private SimpleDateFormat dateFormat;

	@Override
	protected final void setTextFor(final String image,
									final TextView textViewToSet) {
		// The caption comes from the entry that references this image; with no such entry title
		// and date stay null and the view ends up hidden.
		PoiItem poi = getJournalDao().getEntryByImage(image);
		String title = null;
		String date = null;
		if (poi != null) {
			textViewToSet.setVisibility(View.VISIBLE);
			if (poi.hasTitle()) {
				title = poi.title;
			}
			if (poi.getDate() != null) {
				date = StringUtils.formatDate("EEEE MMM. d H:mm", poi.getDate(),
						dateFormat, getApplicationContext());
			}
		}
		// A title "Harbour" plus a formatted date gives "Harbour", a blank line, then the date;
		// only one of them shows alone; neither hides the view.
		if (title != null && date != null) {
			textViewToSet.setText(title + "\n\n" + date);
		} else if (title != null) {
			textViewToSet.setText(title);
		} else if (date != null) {
			textViewToSet.setText(date);
		} else {
			textViewToSet.setVisibility(View.GONE);
		}
	}

	@Override
	protected final Cursor getCursor() {
		Cursor c = null;
		int[] selectedIds = getIntent().getIntArrayExtra(
				"KY_POI_LIST");
		// With no id array, or an empty one, the method returns null.
		if (selectedIds != null && selectedIds.length > 0) {
			c = getJournalDao().getEntriesByIds(selectedIds);
			// The stored id picks the first picture shown by comparing column 0 of each row; if
			// the row with that id is third, currentPosition becomes 2, and with no match or an id
			// of 0 or less it keeps its value.
			int selectedItemId = settings.getInt(getCategory());
			if (selectedItemId > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					if (c.getInt(0) == selectedItemId) {
						this.currentPosition = i;
						break;
					}
				}
			}
		}
		return c;
	}

	@Override
	protected final boolean hasLocation() {
		return true;
	}

	@Override
	protected final void showPoi(final int imageType, final int id,
			final PoiUpload p) {
		// Opens the map on the upload's local id in trip-journal mode, handing over the activity
		// class held by ActivityState and this activity's intent.
		Navigator.getInstance().startLocatePoiMap(this, true, p.localId,
				-1, MapMode.TRIP_JOURNAL, true, id, ActivityState.getInstance()
						.activityClass, getIntent());
	}

	@Override
	protected final PoiUpload findPoi(final String text) {
		return new PoiUpload(getJournalDao().getEntryByImage(text));
	}

	@Override
	protected final boolean onVisitUpdated() {
		return true;
	}

	@Override
	protected final boolean canDelete() {
		return true;
	}

	@Override
	protected final boolean hasPicture(final String path) {
		// A path counts as a picture of this album only when a journal entry references it.
		return getJournalDao().getEntryByImage(path) != null;
	}

	@Override
	protected void onDestroy() {
		dateFormat = null;
		super.onDestroy();
	}

	@Override
	protected final AlbumDao getBitmapCache() {
		return getJournalDao();
	}

	@Override
	protected final String getPictureKey(final String imagePath) {
		// The key of a picture is the entry text stored for that path.
		return getJournalDao().getEntryText(imagePath);
	}

	@Override
	protected final void onLocationPicked(final double latitude,
			final double longitude, final String path) {
		getJournalDao().updateLocation(path, latitude, longitude);
	}

	@Override
	protected final void setResultIntent(final Intent data) {
		// Imports the picked content URI in the background, tagged with the stored journal id.
		new PhotoImportTask(83, this).execute(data.getData(), settings.getInt(getCategory()));
	}

	@Override
	protected final PoiUpload findPoiByKey(final String text) {
		return getJournalDao().findEntry(text, -1, false);
	}

	@Override
	protected final void savePoi(final PoiUpload p) {
		if (p != null) {
			// Only name, legend and time are written back; a null upload is ignored.
			getJournalDao().updateEntryTextAndDate(p.name, p.legend, p.getTimeMillis());
		}
	}

	@Override
    protected final void handleBack() {
		super.handleBack();
		Navigator.getInstance().startTripJournalView(this, true);
    }

	@Override
	protected final GeoPoint getLocation() {
		// The same stored id that chose the starting picture; null is returned when no entry has
		// it.
		final int id = settings.getInt(getCategory());
		// The stored id is the journal entry's; the entry keeps the picture's coordinates.
		final PoiItem entry = getJournalDao().getEntry(id);
		return entry == null ? null : new GeoPoint(entry.latitude, entry.longitude);
	}

    @Override
    protected final boolean removePicture(String image) {
        final JournalDao dao = getJournalDao();
        final PoiItem item = dao.getEntryByImage(image);
    	if (item != null) {
    		// The image file is deleted only when tripId equals 1; the row keyed by z_pk is
    		// removed either way, and false is returned when no entry references the image.
    		if (item.tripId == 1) {
    			dao.deleteImage(item.photoPath);
    		}
    		return dao.deleteRows("ZJOURNALENTRY", " z_pk=" + item.id);
    	}
    	return false;
    }
}
