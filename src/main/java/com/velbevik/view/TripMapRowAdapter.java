/*
 * Pages through a cursor of trip stops for the Google trip map, one row view per stop. Column
 * indexes are cached in onCursorChanged; newView inflates a row of width markerPadding and stores
 * a TripMapRowHolder under tag key -111; bindView fills the holder and shows a position badge plus
 * a walking time to the stop. The walking-time step briefly moves the shared cursor to the
 * previous row and back through savedPosition, the same save and restore pair findPositionById
 * uses.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.PositionImageView;
import com.quito.guide.R;

final class TripMapRowAdapter extends CursorPagerAdapter {
    final TripMapActivityGoogle activity;
    int idColumn;
    int tripIdColumn;
    int ratingColumn;
    int nameColumn;
    int pictureColumn;
    int categoryNameColumn;
    int periodTypeColumn;
    int subjectColumn;
    int latitudeColumn;
    int longitudeColumn;
    int symbolColumn;
    int mainColorColumn;
    /**
     * One slot shared by findPositionById and bindView's previous-row lookup; each save overwrites
     * the last.
     */
    private int savedPosition;

    public TripMapRowAdapter(TripMapActivityGoogle activity) {
        super(null);
        this.activity = activity;
        // A null cursor returns at once, so the column indexes start at 0.
        onCursorChanged(null);
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {
        if (cursor == null || this.activity.isFinishing()) {
            return;
        }
        this.idColumn = cursor.getColumnIndex("_id");
        this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
        this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
        this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
        this.categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
        this.periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
        this.tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
        this.subjectColumn = cursor.getColumnIndex("ZA_ZSUBJECT");
        this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
        this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
        this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
        this.mainColorColumn = cursor.getColumnIndex("ZA_MAINCOLOR");
    }

    @Override // com.velbevik.view.adapter.CursorPagerAdapter
    public final View newView(Cursor cursor, ViewGroup parent) {
        View view = this.activity.layoutInflater.inflate(R.layout.trip_activity_map_row, parent, false);
        TripMapRowHolder holder = new TripMapRowHolder(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The row's width comes from the activity's markerPadding.
        params.width = this.activity.markerPadding;
        holder.pictureView.setVisibility(View.VISIBLE);
        view.setOnClickListener(new TripMapGoogleRowClickListener(this, holder));
        view.setTag(-111, holder);
        view.setTag(Integer.valueOf(cursor.getPosition()));
        return view;
    }

    /**
     * Returns the position of the first row whose id column equals id, leaving the cursor there;
     * with no match, or for a non-positive id, it returns -1, and after a miss the cursor goes
     * back to the saved position.
     */
    public final int findPositionById(int id) {
        if (id > 0) {
            Cursor cursor = getCursor();
            saveCursorPosition();
            cursor.moveToPosition(-1);
            int counter = getCount();
            for (int i = 0; i < counter; i++) {
                cursor.moveToPosition(i);
                if (cursor.getInt(this.idColumn) == id) {
                    return cursor.getPosition();
                }
            }
            restoreCursorPosition();
        }
        return -1;
    }

    private void saveCursorPosition() {
        this.savedPosition = getCursor().getPosition();
    }

    private void restoreCursorPosition() {
        // A saved position of -1 (before the first row) or past the current count leaves the
        // cursor where it is.
        if (this.savedPosition >= 0 && this.savedPosition < getCount()) {
            getCursor().moveToPosition(this.savedPosition);
        }
    }

    @Override
    public final void bindView(View view, Cursor cursor) {
        int subjectOrTripId;
        TripMapRowHolder holder = (TripMapRowHolder) view.getTag(-111);
        Context context = this.activity.getApplicationContext();
        int id = cursor.getInt(this.idColumn);
        int tripId = cursor.getInt(this.tripIdColumn);
        // A non-zero trip id wins; otherwise the subject column fills duration, e.g. trip id 0 and
        // subject 5 store 5.
        if (tripId != 0) {
            subjectOrTripId = tripId;
        } else {
            subjectOrTripId = cursor.getInt(this.subjectColumn);
        }
        holder.duration = subjectOrTripId;
        // The inherited name and type fields carry the symbol text and the parsed main color.
        holder.name = cursor.getString(this.symbolColumn);
        holder.type = StringUtils.parseColor(cursor.getString(this.mainColorColumn));
        // The latitude column is stored in latitude and the longitude column in longitude; later
        // reads here go back to the cursor instead of these fields.
        holder.latitude = cursor.getDouble(this.latitudeColumn);
        holder.longitude = cursor.getDouble(this.longitudeColumn);
        // selected records whether this row's own coordinates are valid and gates both
        // walking-time branches below.
        holder.selected = GeoUtils.isValidCoordinate(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn));
        holder.id = id;
        holder.dayPeriod = cursor.getInt(this.periodTypeColumn);
        holder.positionView.setVisibility(View.VISIBLE);
        // Rows with id 0 or less only get the position view made visible; their other widgets are
        // not touched.
        if (id > 0) {
            int position = cursor.getPosition();
            // 1-based badge number: cursor position 0 shows 1, position 4 shows 5.
            int index = position + 1;
            PositionImageView pictureView = holder.pictureView;
            // The accommodation row, matched by the selected visit's dbId, shows the symbol text
            // on its badge with padding 4 and badge offset -1 instead of its number.
            boolean isAccomodation = this.activity.selectedVisit != null && id == this.activity.selectedVisit.dbId;
            pictureView.setBackgroundColor(this.activity.getResources().getColor(R.color.shadow_light_light));
            pictureView.defaultText = cursor.getString(this.symbolColumn);
            if (isAccomodation) {
                holder.positionView.setBackgroundResource(R.drawable.guide_html_trip_activity_accomodation_position);
                holder.positionView.setTypeface(FontManager.getMtripSubjectsTypeface(context));
                holder.positionView.setText(pictureView.defaultText);
                holder.positionView.setPadding(4, 4, 4, 4);
                pictureView.setBadgeOffset(-1);
            } else {
                holder.positionView.setPadding(0, 0, 0, 0);
                holder.positionView.setBackgroundResource(R.drawable.guide_html_trip_activity_orange_position);
                holder.positionView.setTypeface(FontManager.getKsrTypeface(context));
                holder.positionView.setText(String.valueOf(index));
                pictureView.setBadgeOffset(index);
            }
            String picture = cursor.getString(this.pictureColumn);
            this.activity.loadPicture(pictureView, picture);
            holder.titleView.setText(cursor.getString(this.nameColumn));
            holder.ratingView.setVisibility(View.VISIBLE);
            holder.ratingView.setRating(cursor.getFloat(this.ratingColumn), true);
            String address = cursor.getString(this.categoryNameColumn);
            holder.addressView.setText(address);
            // Walk icon and time are cleared first, so they stay empty whenever neither branch
            // below finds usable points.
            holder.walkView.setVisibility(View.INVISIBLE);
            // holder.position stores the 1-based index, not the cursor position.
            holder.position = index;
            holder.timeView.setText("");
            if (index != 1) {
                // Walking time from the previous stop in the list
                org.pellatec.track.GeoPoint prevLatLon = null;
                // position > 0 guards moveToPosition(position - 1); with a single row there is no
                // previous stop.
                if (position > 0 && getCount() > 1) {
                    Cursor previousCursor = getCursor();
                    saveCursorPosition();
                    previousCursor.moveToPosition(position - 1);
                    // A previous row with a negative id yields no point, so no walking time is
                    // shown.
                    if (previousCursor.getInt(this.idColumn) >= 0) {
                        prevLatLon = new org.pellatec.track.GeoPoint(previousCursor.getDouble(this.latitudeColumn), previousCursor.getDouble(this.longitudeColumn));
                    }
                    // Puts getCursor() back where saveCursorPosition found it before the move.
                    restoreCursorPosition();
                }
                if (prevLatLon == null || !holder.selected || !GeoUtils.isValidPoint(prevLatLon)) {
                    return;
                }
                // The distance from the previous stop goes through toPixelScale and is truncated
                // to int before formatDuration; an empty result keeps the walk icon INVISIBLE (4),
                // otherwise it becomes VISIBLE (0).
                String walkTime = StringUtils.formatDuration((int) GeoUtils.toPixelScale(prevLatLon.distanceTo(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn))), context);
                holder.walkView.setVisibility(StringUtils.isEmpty(walkTime) ? 4 : 0);
                holder.timeView.setText(walkTime);
            } else if (!isAccomodation && this.activity.selectedVisit != null && holder.selected && this.activity.selectedVisit.isValid()) {
                // Walking time from the accommodation to the first stop
                String walkTime = StringUtils.formatDuration((int) GeoUtils.toPixelScale(this.activity.selectedVisit.distanceTo(cursor.getDouble(this.latitudeColumn), cursor.getDouble(this.longitudeColumn))), context);
                // Same formatting as the previous-stop branch, measured from the selected visit
                // instead.
                holder.walkView.setVisibility(StringUtils.isEmpty(walkTime) ? 4 : 0);
                holder.timeView.setText(walkTime);
            }
        }
    }
}
