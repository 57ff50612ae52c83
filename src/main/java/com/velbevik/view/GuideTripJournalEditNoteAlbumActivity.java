/*
 * Shows journal pictures full screen. It builds a cursor from the entry ids passed in the intent
 * and starts at the entry whose id is stored in settings under the category. It answers the album
 * base class's hooks (location, lookup, removal, caption, import, save) through the journal DAO.
 * That stored id is shared state, read again by getLocation, setResultIntent and handleBack, so
 * all four refer to the same entry.
 */
package com.velbevik.view;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.JournalDao;
import com.velbevik.enums.MapMode;
import com.velbevik.model.PoiItem;
import com.velbevik.model.PoiUpload;
import com.velbevik.state.ActivityState;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.util.StringUtils;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;

import java.text.SimpleDateFormat;

import org.pellatec.track.GeoPoint;

public class GuideTripJournalEditNoteAlbumActivity extends AbstractAlbumPictureFullScreenActivity {

	private SimpleDateFormat dateFormat;

	@Override
	protected final JournalDao getBitmapCache() {
		return getJournalDao();
	}

	@Override
	protected final Cursor getCursor() {

		// Get photo keys - list of int of DB
		Intent intent = getIntent();
		int[] pictures_ids = intent.getIntArrayExtra("KY_POI_LIST");

		// Stays null when the intent has no "KY_POI_LIST" array or the array is empty; no query
		// runs in that case.
		Cursor result = null;
		if (pictures_ids != null && pictures_ids.length > 0) {
			result = getJournalDao().getEntriesByIds(pictures_ids);

			// moving cursor to selected position
			int selectedId = settings.getInt(getCategory());
			// Does a linear scan that compares column 0 of each row with the stored id. If the
			// rows come back as 5, 9, 12 and the stored id is 9, currentPosition becomes 1. With
			// no match, or a stored id of 0 or less, currentPosition keeps its prior value.
			if (selectedId > 0) {
				for (int i = 0; i < result.getCount(); i++) {
					result.moveToPosition(i);
					if (result.getInt(0) == selectedId) {
						currentPosition = i;
						break;
					}
				}
			}
		}

		return result;
	}

	@Override
	protected final GeoPoint getLocation() {
		// The same stored id used to pick the start position is the journal entry's; the entry
		// keeps the picture's coordinates.
		final PoiItem entry = getJournalDao().getEntry(settings.getInt(getCategory()));
		return entry == null ? null : new GeoPoint(entry.latitude, entry.longitude);
	}

	@Override
	protected final boolean hasLocation() {
		return true;
	}

	@Override
	protected final boolean hasPicture(String key) {
		final PoiItem note = getJournalDao().getEntryByImage(key);
		return (note != null);
	}

	@Override
	protected final String getPictureKey(String originalPictureKey) {
		return getJournalDao().getEntryText(originalPictureKey);
	}

	@Override
	protected final boolean removePicture(String pictureKey) {
		return getJournalDao().deleteImage(pictureKey);
	}

	@Override
	protected final void onLocationPicked(double latitude, double longitude, String pictureKey) {
		getJournalDao().updateLocation(pictureKey, latitude, longitude);
	}

	/**
	 * Starts a PhotoImportTask with request code 83, passing the returned data URI and the stored
	 * entry id. Nothing here waits for it.
	 */
	@Override
	protected final void setResultIntent(Intent data) {
		(new PhotoImportTask(83, this)).execute(data.getData(), settings.getInt(getCategory()));

	}

	@Override
	protected final boolean canDelete() {
		return true;
	}

	/**
	 * Caption is the title and the formatted date joined by a blank line, or whichever one exists.
	 * The view is hidden when the key has no entry or the entry has neither a title nor a date.
	 */
	@Override
	protected final void setTextFor(String key, TextView tv) {
		String title = null;
		String dateText = null;
		final PoiItem note = getJournalDao().getEntryByImage(key);

		if (note != null) {
			tv.setVisibility(View.VISIBLE);
			if (note.hasTitle()) {
				title = note.title;
			}
			if (note.getDate() != null) {
				dateText = StringUtils.formatDate("EEEE MMM. d H:mm", note.getDate(), dateFormat, getApplicationContext());
			}
		}

		if (title != null && dateText != null) {
			tv.setText(title + "\n\n" + dateText);
		} else if (title != null) {
			tv.setText(title);
		} else if (dateText != null) {
			tv.setText(dateText);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void showPoi(int poiWasModified, int poiPosition, PoiUpload poiUpload) {
		Navigator n = Navigator.getInstance();
		n.startLocatePoiMap(this, true, poiWasModified, -1, MapMode.LOCATE_POI, true, poiPosition, ActivityState.getInstance().activityClass, getIntent());
	}

	@Override
	protected final PoiUpload findPoi(String key) {
		return new PoiUpload(getJournalDao().getEntryByImage(key));
	}

	@Override
	protected final PoiUpload findPoiByKey(String key) {
		return getJournalDao().findEntry(key, -1, false);
	}

	/**
	 * A null upload is ignored; otherwise the name, legend and time are written through the DAO.
	 */
	@Override
	protected final void savePoi(PoiUpload up) {
		if (up != null) {
			getJournalDao().updateEntryTextAndDate(up.name, up.legend, up.getTimeMillis());
		}
	}

	@Override
	protected final boolean onVisitUpdated() {
		return true;
	}

	@Override
	protected void onDestroy() {
		dateFormat = null;
		super.onDestroy();
	}

	/**
	 * Runs the base back handling first, then reopens the note editor for the stored entry id with
	 * request code 249.
	 */
	@Override
	protected final void handleBack() {
		super.handleBack();
		Navigator.getInstance().startJournalEditNote(this, true, 249, settings.getInt(getCategory()), false, -1, -1L, false);
	}
}
