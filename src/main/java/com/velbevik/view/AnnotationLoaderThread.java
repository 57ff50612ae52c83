/*
 * Runs on a worker thread to bring the map's POI markers in line with the visible region. It reads
 * the region's bounding box and the current annotations from the map view, marks each POI marker
 * outside the box (or every POI marker when zoomed out with showAll) for removal, and records the
 * ids of the kept ones. It then queries the trip database for new markers inside the box, either
 * favorites only or per shown subject. Finally it posts one UI-thread pass that removes the marked
 * markers and adds the new ones, and it checks `cancelled` throughout so a newer load can stop it.
 */
package com.velbevik.view;

import android.database.Cursor;

import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.PoiAnnotation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCoordinateRegion;

import java.util.ArrayList;
import java.util.List;

// function that serves to add annotations onto the map for each visible row
// loaded into the database
// based on the current visible region
final class AnnotationLoaderThread extends Thread {
	/**
	 * Region whose bounding box decides which markers stay and where new ones are searched.
	 */
	final SKCoordinateRegion region;
	/**
	 * Only takes effect below zoom 16; see willShowAll.
	 */
	final boolean showAll;
	final AbstractSKActivity activity;
	/**
	 * Volatile because cancel() writes it from another thread while this worker and the posted UI
	 * runnable read it.
	 */
	volatile boolean cancelled;

	public AnnotationLoaderThread(AbstractSKActivity activity, final SKCoordinateRegion region, final boolean showAll) {
		super();
		this.activity = activity;
		this.region = region;
		this.showAll = showAll;
	}

	@Override
	public final void run() {
		try {
			super.run();
			double lat, lon;
			String fieldsToIgnore = "";
			SKBoundingBox pinRange = null;
			Cursor cursor = null;
			Cursor subCursor = null;
			List<SKAnnotation> currentAnnotations = null;
			try {
				// If the map view cannot supply the box or its annotations, the thread ends
				// without posting anything.
				pinRange = ((SKMapSurfaceViewIMap) activity.mapView).getMapSurfaceView().getBoundingBoxForRegion(region);
				currentAnnotations = ((SKMapSurfaceViewIMap) activity.mapView).getMapSurfaceView().getAllAnnotations();
			} catch (Exception ex) {
				return;
			}
			int type;
			SKCoordinate annotationLocation;
			int transportationType = 0;
			// Holds both removals (flagged by selected = true) and newly created markers, so a
			// single UI pass can apply both.
			final ArrayList<PoiAnnotation> markers = new ArrayList<PoiAnnotation>(200);
			double latitude, longitude;
			boolean newStatus;
			String label, shortDescription;
			int id, subjectType;
			// For example, showAll at zoom 15 gives true: every POI marker is marked for removal
			// and the per-subject queries are skipped; at zoom 16 it is false and only off-screen
			// markers go.
			boolean willShowAll = showAll && activity.mapView.getZoom() < 16;
			for (final SKAnnotation existentAnnotation : currentAnnotations) {
				if (cancelled) {
					return;
				}
				annotationLocation = existentAnnotation.getLocation();
				latitude = annotationLocation.getLatitude();
				longitude = annotationLocation.getLongitude();

				// The north and west edges are exclusive and the south and east edges inclusive,
				// so a marker lying exactly on the top or left border counts as outside.
				newStatus = latitude < pinRange.getTopLeftLatitude() && latitude >= pinRange.getBottomRightLatitude()
						&& longitude > pinRange.getTopLeftLongitude() && longitude <= pinRange.getBottomRightLongitude() ? true : false;
				// annotations outside the visible region (or all of them when
				// zoomed out) are marked for removal
				if ((!newStatus || willShowAll) && existentAnnotation instanceof PoiAnnotation) {
					PoiAnnotation annotation = (PoiAnnotation) existentAnnotation;
					annotation.selected = true;
					markers.add(annotation);
					continue;
				}
				// Every kept annotation id, e.g. "3,7,", is excluded from the queries so no
				// marker is added twice.
				fieldsToIgnore += existentAnnotation.getUniqueID() + ",";
			}

			if (cancelled) {
				return;
			}

			final boolean includeFavorites = activity.settings.getBoolean("SHOW_FAVORITE", false);

			// With favorites on, this is the only query, and the collected markers are still
			// posted to the UI below.
			if (includeFavorites) {
				try {
					if (activity.isFinishing()) {
						return;
					}
					// Result columns are read by index: 0 id, 1 latitude, 2 longitude, 3 type, 6
					// label (mapped to a transportation type), 7 short description.
					cursor = activity.tripDatabase.queryFavoriteAttractions(AppUtils.trimChar(",", fieldsToIgnore), pinRange);
					while (cursor != null && cursor.moveToNext() && !cancelled) {
						id = cursor.getInt(0);
						lat = cursor.getDouble(1);
						lon = cursor.getDouble(2);
						type = cursor.getInt(3);
						label = cursor.getString(6);
						shortDescription = cursor.getString(7);
						transportationType = StringUtils.resolveType(label);

						final SKAnnotation annot = MarkerFactory.createMarker(id, lat, lon, ((SKMapSurfaceViewIMap) activity.mapView).getMarkerView(type, transportationType, shortDescription));
						markers.add((PoiAnnotation) annot);

					}
				} catch (final Exception e) {
					// Any failure in the favorites query ends the thread with nothing posted, so
					// even the collected removals are dropped.
					return;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			try {
				cursor = includeFavorites ? null : activity.tripDatabase.getMapSubjects();

				// Because the loop requires !willShowAll, no subject is queried when zoomed out
				// with showAll.
				while (cursor != null && cursor.moveToNext() && !activity.isFinishing() && !cancelled && !willShowAll) {
					subjectType = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
					// Subjects whose ZSHOW_ON_MAP is not 1 contribute no markers.
					newStatus = cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1;
					if (!newStatus) {
						continue;
					}
					try {
						subCursor = activity.tripDatabase.queryAttractionsInBox(subjectType, AppUtils.trimChar(",", fieldsToIgnore), pinRange);

						while (subCursor != null && subCursor.moveToNext() && !cancelled) {
							id = subCursor.getInt(0);
							lat = subCursor.getDouble(1);
							lon = subCursor.getDouble(2);
							type = subCursor.getInt(3);
							label = subCursor.getString(6);
							shortDescription = subCursor.getString(7);
							transportationType = StringUtils.resolveType(label);
							final SKAnnotation annot = MarkerFactory.createMarker(id, lat, lon, ((SKMapSurfaceViewIMap) activity.mapView).getMarkerView(type, transportationType, shortDescription));
							markers.add((PoiAnnotation) annot);

						}
					} catch (final Exception e) {
						// A failing query drops only that subject; the markers from other subjects
						// are still posted.
						continue;
					} finally {
						if (subCursor != null) {
							subCursor.close();
						}
					}
				}
			} catch (final Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Removals were gathered before any new marker, so on the UI thread stale markers are
			// removed before new ones are added.
			if (!cancelled) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (PoiAnnotation marker : markers) {
							// A cancel arriving while this runs stops the pass partway, leaving
							// earlier removals and additions applied.
							if (cancelled) {
								break;
							}
							if (!marker.selected) {
								((SKMapSurfaceViewIMap) activity.mapView).addAnimatedAnnotation(marker, SKAnimationSettings.ANIMATION_NONE);
							} else {
								((SKMapSurfaceViewIMap) activity.mapView).removeAnnotation(marker.getUniqueID());
							}
						}

					}
				});

			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Only sets the flag; the thread stops at its next check rather than at once.
	 */
	public final void cancel() {
		this.cancelled = true;
	}

}
