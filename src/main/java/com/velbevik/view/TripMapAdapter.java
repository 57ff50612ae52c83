/*
 * Pages trip stops from a cursor into map row views. onCursorChanged caches column indexes by
 * name, and newView inflates a row sized to the activity's zoomThreshold with a PoiViewHolder and
 * TripMapRowClickListener. bindView copies the row's ids, color and coordinates into the holder
 * and shows either the 1-based position or, for the selected POI, its symbol. Rows after the first
 * show a walking time from the previous row, read by moving the adapter's cursor and moving it
 * back. That move and findPositionById both use savedPosition, so they share one cursor state.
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

import org.pellatec.track.GeoPoint;

public final class TripMapAdapter extends CursorPagerAdapter
{
    /**
     * Also read by TripMapRowClickListener through its outer reference, for the trip DAO, settings
     * and map view.
     */
    final AbstractTripMapActivity activity;
    /**
     * Column indexes start at 0 and are set only by onCursorChanged; a name missing from the
     * cursor gives -1.
     */
    int idColumn;
    int nameColumn;
    int ratingColumn;
    int pictureColumn;
    int longitudeColumn;
    int symbolColumn;
    int mainColorColumn;
    int tripIdColumn;
    int subjectColumn;
    int latitudeColumn;
    int periodTypeColumn;
    int categoryNameColumn;
    /**
     * The cursor position held by saveCursorPosition while a method temporarily moves the cursor
     * elsewhere.
     */
    private int savedPosition;

    public TripMapAdapter(AbstractTripMapActivity mapActivity)
    {
        super(null);
        activity = mapActivity;
        // With a null cursor this returns at once, so the indexes stay 0 until onCursorChanged
        // receives a real cursor.
        onCursorChanged(null);
    }

    @Override
    public final void onCursorChanged(Cursor cursor)
    {
        // Skipped while the activity is finishing, which leaves the previous indexes in place.
        if (cursor == null || activity.isFinishing())
        {
            return;
        } else
        {
            // Names are resolved once per cursor, so bindView reads every column by cached index.
            idColumn = cursor.getColumnIndex("_id");
            ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
            tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
            subjectColumn = cursor.getColumnIndex("ZA_ZSUBJECT");
            latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            mainColorColumn = cursor.getColumnIndex("ZA_MAINCOLOR");
            return;
        }
    }

    @Override
    public final View newView(Cursor cursor, ViewGroup viewgroup)
    {
        View view = activity.inflater.inflate(R.layout.trip_activity_map_row, viewgroup, false);
        view.getLayoutParams().width = activity.zoomThreshold;
        PoiViewHolder poiviewholder = new PoiViewHolder(view);
        poiviewholder.pictureView.setVisibility(View.VISIBLE);
        view.setOnClickListener(new TripMapRowClickListener(this, poiviewholder));
        // The holder goes under a keyed tag and the position under the default tag, so both fit on
        // one view; bindView reads the holder back with the same key.
        view.setTag(0xffffff91, poiviewholder);
        // Records the cursor position at creation only; bindView does not update this tag.
        view.setTag(Integer.valueOf(cursor.getPosition()));
        return view;
    }

    /**
     * Returns the cursor position of the row whose _id equals id, or -1 when id is 0 or below or
     * no row matches. Example: with rows whose ids are 5, 9 and 12, an id of 9 returns 1.
     */
    public final int findPositionById(int id)
    {
        int position = -1;
        if (id > 0)
        {
            Cursor cursor = getCursor();
            saveCursorPosition();
            cursor.moveToPosition(-1);
            int count = getCount();
            for (int l = 0; l < count; l++)
            {
                cursor.moveToPosition(l);
                if (cursor.getInt(idColumn) == id)
                {
                    // On a match, the method returns without restoreCursorPosition, so the cursor
                    // stays on the found row.
                    return cursor.getPosition();
                }
            }
            // Reached only when no row matched, and it moves the cursor back to where it was.
            restoreCursorPosition();
        }
        return position;
    }

    private void saveCursorPosition()
    {
        savedPosition = getCursor().getPosition();
    }

    private void restoreCursorPosition()
    {
        // A saved position of -1 (before the first row) or one past the current count is not
        // restored, which leaves the cursor where the scan ended.
        if (savedPosition >= 0 && savedPosition < getCount())
        {
            getCursor().moveToPosition(savedPosition);
        }
    }

    @Override
    public final void bindView(View view, Cursor cursor)
    {
        GeoPoint previousPoint = null;
        int i;
        // The holder comes from the keyed tag set in newView.
        PoiViewHolder poiviewholder = (PoiViewHolder)view.getTag(0xffffff91);
        Context context = activity.getApplicationContext();
        int poiId = cursor.getInt(idColumn);
        int tripId = cursor.getInt(tripIdColumn);
        // index is the trip id when that is non-zero, else the subject. The row click stores it
        // under the current subject key and passes it to the visit dialog.
        if (tripId != 0)
        {
            i = tripId;
        } else
        {
            i = cursor.getInt(subjectColumn);
        }
        poiviewholder.index = i;
        poiviewholder.label = cursor.getString(symbolColumn);
        // code holds the parsed main color and becomes the position badge's background.
        poiviewholder.code = StringUtils.parseColor(cursor.getString(mainColorColumn));
        // Latitude is read from the latitude column and longitude from the longitude column; later
        // distance code reads the columns directly.
        poiviewholder.latitude = cursor.getDouble(latitudeColumn);
        poiviewholder.longitude = cursor.getDouble(longitudeColumn);
        // Here, selected means the coordinates passed isValidCoordinate, and walking times are
        // shown only when it is true.
        poiviewholder.selected = GeoUtils.isValidCoordinate(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
        poiviewholder.poiId = poiId;
        poiviewholder.dayPeriod = cursor.getInt(periodTypeColumn);
        poiviewholder.positionView.setVisibility(View.VISIBLE);
        // Rows with an id of 0 or below skip the text, picture and walking-time binding; only the
        // holder fields set above change.
        if (poiId > 0)
        {
            int selected;
            int position = cursor.getPosition();
            // i now becomes the 1-based position, replacing the trip or subject id. For example,
            // cursor position 2 shows 3.
            i = position + 1;
            PositionImageView positionimageview = poiviewholder.pictureView;
            // A row is highlighted when its id matches the activity's selected item.
            if (activity.selectedItem != null && poiId == activity.selectedItem.dbId)
            {
                selected = 1;
            } else
            {
                selected = 0;
            }
            positionimageview.setBackgroundColor(activity.getResources().getColor(R.color.shadow_light_light));
            positionimageview.defaultText = cursor.getString(symbolColumn);
            // The selected row shows its symbol in the subjects typeface with padding and badge
            // offset -1. Other rows show the number, use it as the badge offset and drop the
            // padding.
            if (selected != 0)
            {
                poiviewholder.positionView.setBackgroundColor(poiviewholder.code);
                poiviewholder.positionView.setTypeface(FontManager.getMtripSubjectsTypeface(context));
                poiviewholder.positionView.setText(positionimageview.defaultText);
                poiviewholder.positionView.setPadding(4, 4, 4, 4);
                positionimageview.setBadgeOffset(-1);
            } else
            {
                poiviewholder.positionView.setPadding(0, 0, 0, 0);
                poiviewholder.positionView.setBackgroundColor(poiviewholder.code);
                poiviewholder.positionView.setTypeface(FontManager.getNumberTypeface(context));
                poiviewholder.positionView.setText(String.valueOf(i));
                positionimageview.setBadgeOffset(i);
            }
            activity.loadPicture(positionimageview, cursor.getString(pictureColumn));
            poiviewholder.titleView.setText(cursor.getString(nameColumn));
            poiviewholder.ratingView.setVisibility(View.VISIBLE);
            poiviewholder.ratingView.setRating(cursor.getFloat(ratingColumn), true);
            String category = cursor.getString(categoryNameColumn);
            poiviewholder.addressView.setText(category);
            poiviewholder.walkIcon.setVisibility(View.INVISIBLE);
            // position is 1-based. TripMapRowClickListener treats 1 as the first stop and
            // otherwise passes position minus one.
            poiviewholder.position = i;
            poiviewholder.timeView.setText("");
            // The first row measures from the activity's selected item instead of a previous row.
            // It does so only when that item is not this row and is valid, and this row's
            // coordinates are valid.
            if (i == 1)
            {
                if (selected == 0 && activity.selectedItem != null && poiviewholder.selected && activity.selectedItem.isValid())
                {
                    // The distance goes through toPixelScale, is cast to int and is formatted as a
                    // duration; an empty result hides the walk icon.
                    String walkTime = StringUtils.formatDuration((int)GeoUtils.toPixelScale(activity.selectedItem.distanceTo(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn))), context);
                    poiviewholder.walkIcon.setVisibility(StringUtils.isEmpty(walkTime) ^ true ? View.VISIBLE : View.INVISIBLE);
                    poiviewholder.timeView.setText(walkTime);
                }
            } else
            {
                // The row before is read by moving the adapter's cursor, so its position is saved
                // first and restored after. The coordinates below are read from cursor after that
                // restore.
                if (position > 0 && getCount() > 1)
                {
                    Cursor sharedCursor = getCursor();
                    saveCursorPosition();
                    sharedCursor.moveToPosition(position - 1);
                    // A previous row with a negative id gives no point, so no walking time is
                    // shown for this row.
                    if (sharedCursor.getInt(idColumn) >= 0)
                    {
                        previousPoint = new GeoPoint(sharedCursor.getDouble(latitudeColumn), sharedCursor.getDouble(longitudeColumn));
                    }
                    restoreCursorPosition();
                }
                // A walking time needs a previous point, valid coordinates for this row and a
                // previous point that passes isValidPoint; otherwise the time text stays empty.
                if (previousPoint != null && poiviewholder.selected && GeoUtils.isValidPoint(previousPoint))
                {
                    String walkTime = StringUtils.formatDuration((int)GeoUtils.toPixelScale(previousPoint.distanceTo(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn))), context);
                    boolean walkTimeEmpty = StringUtils.isEmpty(walkTime);
                    int visibility;
                    if (!walkTimeEmpty)
                    {
                        visibility = View.VISIBLE;
                    } else
                    {
                        visibility = View.INVISIBLE;
                    }
                    poiviewholder.walkIcon.setVisibility(visibility);
                    poiviewholder.timeView.setText(walkTime);
                    return;
                }
            }
        }
    }
}
