/*
 * Pages through a cursor of attraction rows for the guide map, one inflated row view per item.
 * onCursorChanged caches column indexes by name whenever a cursor arrives; newView builds a row,
 * attaches its GuideMapRowHolder under tag key -111 and wires the add-button and row click
 * listeners; bindView fills the holder and widgets from the current cursor row. findPositionById
 * scans the cursor for a row id, and the listeners read the holder fields that bindView sets.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbevik.util.FontManager;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.SquareColorIconTextView;
import com.quito.guide.R;

final class GuideMapRowAdapter extends CursorPagerAdapter {
    final AbstractGuideBrowserMapActivity activity;
    int idColumn;
    int ratingColumn;
    int nameColumn;
    int pictureColumn;
    int categoryColumn;
    int dayNumberColumn;
    int latitudeColumn;
    int longitudeColumn;
    int orderColumn;
    org.pellatec.track.GeoPoint mapCenter;
    int priceColumn;
    private int usedInTripColumn;
    /**
     * Cursor position that findPositionById saves before scanning and restores when no row
     * matches.
     */
    private int savedPosition;

    public GuideMapRowAdapter(AbstractGuideBrowserMapActivity activity) {
        super(null);
        this.activity = activity;
        // With a null cursor this returns at once, so every column index stays 0 until a real
        // cursor arrives.
        onCursorChanged(null);
        // mapCenter is only set when a current POI exists and otherwise stays null.
        if (activity.currentPoi != null) {
            this.mapCenter = new org.pellatec.track.GeoPoint(activity.currentPoi.getLatitude(), activity.currentPoi.getLongitude());
        }
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {
        // getColumnIndex gives -1 for any column the cursor lacks.
        if (cursor == null || this.activity.isFinishing()) {
            return;
        }
        this.idColumn = cursor.getColumnIndex("_id");
        this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
        this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
        this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
        this.categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
        this.dayNumberColumn = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
        this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
        this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
        this.orderColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
        this.usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
        this.priceColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
    }

    @Override
    public final View newView(Cursor cursor, ViewGroup parent) {
        View view = this.activity.inflater.inflate(R.layout.guide_browser_map_activity_map_row, parent, false);
        GuideMapRowHolder holder = new GuideMapRowHolder(view);
        SquareColorIconTextView tv = (SquareColorIconTextView) view.findViewById(R.id.positionTV);
        // Category id 900000 takes the Mtrip typeface; every other id takes the subjects typeface.
        tv.setTypeface(this.activity.categoryId == 900000 ? FontManager.getMtripTypeface(this.activity.getApplicationContext()) : FontManager.getMtripSubjectsTypeface(this.activity.getApplicationContext()));
        tv.setText(this.activity.categoryName);
        tv.setBackgroundColor(this.activity.categoryIndex);
        holder.pictureView.setVisibility(View.VISIBLE);
        holder.pictureView.defaultText = this.activity.categoryName;
        AddRemoveButtonTextView button = holder.addButton;
        button.setVisibility(View.VISIBLE);
        // Initial state only; bindView sets the real added flag for each bound row.
        button.setAdded(true);
        button.setOnClickListener(new AddButtonClickListener(this, button, holder));
        view.setOnClickListener(new RowClickListener(this, view));
        // Key -111 carries the holder that bindView and the row click listener read back; the
        // untagged slot records the cursor position at creation.
        view.setTag(-111, holder);
        view.setTag(Integer.valueOf(cursor.getPosition()));
        return view;
    }

    /**
     * Returns the cursor position of the first row whose id column equals id, or -1 for a
     * non-positive id or no match; e.g. ids 7, 12, 30 and id 12 give 1. A match leaves the cursor
     * on that row; a miss moves it back to the saved position when that is still in range.
     */
    public final int findPositionById(int id) {
        if (id > 0) {
            Cursor cursor = getCursor();
            this.savedPosition = getCursor().getPosition();
            cursor.moveToPosition(-1);
            int counter = getCount();
            for (int i = 0; i < counter; i++) {
                cursor.moveToPosition(i);
                if (cursor.getInt(this.idColumn) == id) {
                    return cursor.getPosition();
                }
            }
            if (this.savedPosition >= 0 && this.savedPosition < getCount()) {
                getCursor().moveToPosition(this.savedPosition);
            }
        }
        return -1;
    }

    @Override
    public final void bindView(View view, Cursor cursor) {
        boolean added = true;
        GuideMapRowHolder holder = (GuideMapRowHolder) view.getTag(-111);
        int id = cursor.getInt(this.idColumn);
        holder.longitude = cursor.getDouble(this.latitudeColumn);
        holder.latitude = cursor.getDouble(this.longitudeColumn);
        holder.id = id;
        holder.position = cursor.getPosition();
        String picture = cursor.getString(this.pictureColumn);
        ImageView pictureView = holder.pictureView;
        try {
            pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
            // With billing required a thumbnail is loaded from "pictures"; otherwise display is
            // called with the settings DAO and three false flags.
            if (this.activity.isBillingRequired()) {
                this.activity.getUiComponent().displayThumbnail(picture, "pictures", pictureView, this.activity.getApplicationContext());
            } else {
                this.activity.getUiComponent().display(picture, pictureView, this.activity.settingsDao, this.activity.getApplicationContext(), false, false, false);
            }
        } catch (OutOfMemoryError e) {
            // The row is shown without its picture
        }
        holder.titleView.setText(cursor.getString(this.nameColumn));
        holder.ratingView.setVisibility(View.VISIBLE);
        holder.ratingView.setRating(cursor.getFloat(this.ratingColumn), true);
        // The address view shows the category name column.
        String address = cursor.getString(this.categoryColumn);
        holder.addressView.setText(address);
        AddRemoveButtonTextView addButtonView = holder.addButton;
        addButtonView.setVisibility(View.VISIBLE);
        holder.used = cursor.getInt(this.usedInTripColumn) == 1;
        // Only a used row is checked against the trip for the activity's visit day and period,
        // with trip id -1 when there are no trip settings; a row found in the trip gets
        // setAdded(false), any other row setAdded(true).
        boolean inTrip = holder.used && this.activity.tripDatabase.isInTrip(id, this.activity.visitDay, this.activity.visitPeriod, this.activity.tripSettings != null ? this.activity.tripSettings.tripId : -1);
        if (inTrip) {
            added = false;
        }
        addButtonView.setAdded(added);
        int priceRange = cursor.getInt(this.priceColumn);
        // A price range of 0 or less hides the price view with View.INVISIBLE.
        if (priceRange > 0) {
            holder.priceView.setLevel(priceRange, false);
            holder.priceView.setVisibility(View.VISIBLE);
            return;
        }
        holder.priceView.setVisibility(View.INVISIBLE);
    }
}
