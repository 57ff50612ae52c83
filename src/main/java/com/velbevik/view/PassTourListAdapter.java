/*
 * Cursor-backed RecyclerView adapter for the pass and tour browser list, with optional sticky
 * section headers. swapCursor is the entry point for new data. It updates the activity's
 * empty-state views, caches column indices by name, enables headers only for area or municipality
 * sorting, and then hands the cursor to the superclass. Item rows are inflated as
 * PassTourPoiViewHolder. Header rows are TripHeaderViewHolder, titled with the row's city area or
 * municipality, resolved as a string resource with an "Others" fallback. getHeaderId hashes the
 * same text, so rows with equal resolved text get the same header id.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.enums.DateMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TimeCounter;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.quito.guide.R;

/**
 * A collection of tag markers...
 */
final class PassTourListAdapter extends StickyCursorAdapter<RecyclerView.ViewHolder> {

    /**
     * Owning activity; the adapter reads its sort mode, search and category state and changes its
     * visibility.
     */
    final GuideBrowserListPassTourActivity activity;

    /**
     * Column indices are package-visible so view holders can read them. They stay 0 until a cursor
     * arrives, and getColumnIndex sets -1 for any column the cursor lacks.
     */
    int municipalityColumn;
    int usedInTripColumn;
    private int cityAreaColumn;
    int idColumn;
    int ratingColumn;
    private int latitudeColumn;
    private int longitudeColumn;
    private int mtripIdColumn;
    private int aMtripIdColumn;
    private int priceRangeColumn;
    private int visitedColumn;
    private int tripColumn;
    private int distanceColumn;
    int nameColumn;
    int showPictureColumn;
    int symbolColumn;
    int pictureMtripIdColumn;
    int favoriteColumn;
    int pictureColumn;
    int priceCatColumn;
    int bookingIdColumn;
    int featuredColumn;


    @Override
    public final RecyclerView.ViewHolder onCreateItemHolder(final ViewGroup parent, final int viewType) {
        // Inflated without a parent, so the root's layout attributes are not turned into parent
        // LayoutParams.
        final View result = this.activity.getInflater().inflate(R.layout.guide_browser_list_activity_tour_item_row_new, null, false);
        return new PassTourPoiViewHolder(this, result);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final Cursor cursor, final int position) {
        new StringBuilder().append(this.getClass().toString()).append(".bindView");
        new TimeCounter();

        // Only PassTourPoiViewHolder rows are bound here; any other holder passed in is left
        // unchanged.
        if (holder instanceof PassTourPoiViewHolder) {
            final PassTourPoiViewHolder poiViewHolder = (PassTourPoiViewHolder) holder;
            poiViewHolder.bind(cursor);
        }
    }

    /**
     * @param thisActivity the context, to manage strings
     */
    public PassTourListAdapter(final GuideBrowserListPassTourActivity thisActivity) {
        // Starts with no cursor; data arrives later through swapCursor.
        super(null);

        this.activity = thisActivity;

        // can swap the list only after all the fields have been initialized
        this.setColumnIndices(null);
        // With a null cursor the row-count test cannot hold, so only the category and hasItems
        // test can switch to the empty state.
        this.updateEmptyView(null);
    }

    /**
     * Load the index manually, for a safe handling
     */
    private void setColumnIndices(final Cursor cursor2) {
        // Nothing is updated for a null cursor or a finishing activity, so the previous indices
        // stay in place.
        if (cursor2 != null && !this.activity.isFinishing()) {
            this.idColumn = cursor2.getColumnIndex("_id");
            this.municipalityColumn = cursor2.getColumnIndex("ZA_ZMUNICIPALITY");
            this.pictureColumn = cursor2.getColumnIndex("ZA_ZPICTURE");
            this.nameColumn = cursor2.getColumnIndex("ZA_ZNAME");
            this.ratingColumn = cursor2.getColumnIndex("ZA_ZRATING");
            this.distanceColumn = cursor2.getColumnIndex("ZA_ZDISTANCE");
            this.latitudeColumn = cursor2.getColumnIndex("ZA_ZLATITUDE");
            this.longitudeColumn = cursor2.getColumnIndex("ZA_ZLONGITUDE");
            this.priceRangeColumn = cursor2.getColumnIndex("ZA_ZPRICERANGE");
            this.usedInTripColumn = cursor2.getColumnIndex("ZA_ZUSEDINTRIP");
            this.cityAreaColumn = cursor2.getColumnIndex("ZCITYAREA_ZNAME");
            this.mtripIdColumn = cursor2.getColumnIndex("ZIDMTRIP");
            this.aMtripIdColumn = cursor2.getColumnIndex("ZA_ZIDMTRIP");
            this.favoriteColumn = cursor2.getColumnIndex("ZA_ZFAVORITE");
            this.visitedColumn = cursor2.getColumnIndex("ZPOIVISIT_ZVISITED");
            this.tripColumn = cursor2.getColumnIndex("ZPOIVISIT_ZTRIP");
            this.showPictureColumn = cursor2.getColumnIndex("ZSHOW_PICTURE");
            this.featuredColumn = cursor2.getColumnIndex("ZA_ZFEATURED");
            this.symbolColumn = cursor2.getColumnIndex("ZSYMBOL");
            this.pictureMtripIdColumn = cursor2.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
            this.priceCatColumn = cursor2.getColumnIndex("ZA_ZPRICECAT");
            this.bookingIdColumn = cursor2.getColumnIndex("ZA_ZBOOKINGID");
        }
    }

    /**
     * Show the no POI message.
     */
    private void updateEmptyView(final Cursor cursor2) {
        // A safe check
        if (!this.activity.isFinishing() && this.activity.allowEmpty && !this.activity.isSearchOpen) {
            // Since && binds tighter than ||, the empty state is shown in two cases. One is a
            // non-null cursor with no rows while the category list is non-null and empty. The
            // other is a non-empty category list for which tripDatabase reports no items for the
            // current search text, subject and sort mode. The outer check limits all of this to
            // allowEmpty with search closed.
            if (cursor2 != null && cursor2.getCount() <= 0 && this.activity.selectedCategories != null && this.activity.selectedCategories.isEmpty()
                    || this.activity.selectedCategories != null && !this.activity.selectedCategories.isEmpty()
                    && this.activity.tripDatabase != null && !this.activity.tripDatabase
                            .hasItems(this.activity.searchText, this.activity.subjectId,
                                    this.activity.sortMode, "")) {
                // A safe check
                if (!this.activity.isFinishing()) {
                    // The empty state hides the list and option background and shows noItemLayout
                    // when present. The add button becomes INVISIBLE, so it keeps its space in the
                    // layout.
                    this.activity.listView.setVisibility(View.GONE);
                    if (this.activity.noItemLayout != null) {
                        this.activity.noItemLayout.setVisibility(View.VISIBLE);
                    }
                    this.activity.addPoiButton.setVisibility(View.INVISIBLE);
                    this.activity.findViewById(R.id.optionDisplayBackground).setVisibility(View.GONE);
                }
            } else {
                // A safe check
                if (!this.activity.isFinishing()) {
                    // The reverse of the empty state; noItemLayout is optional and checked for
                    // null.
                    this.activity.findViewById(R.id.optionDisplayBackground).setVisibility(View.VISIBLE);
                    this.activity.listView.setVisibility(View.VISIBLE);
                    this.activity.addPoiButton.setVisibility(View.VISIBLE);
                    if (this.activity.noItemLayout != null) {
                        this.activity.noItemLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public final Cursor swapCursor(final Cursor cursor) {
        // Runs before the superclass swap, so the empty-state check sees the new cursor's row
        // count.
        this.updateEmptyView(cursor);
        this.setColumnIndices(cursor);

        // Headers are on only for AREA and MUNICIPALITY sort modes and off for every other mode.
        final boolean force = this.activity.sortMode == DateMode.AREA
                || this.activity.sortMode == DateMode.MUNICIPALITY;
        this.setHeadersEnabled(force);

        return super.swapCursor(cursor);
    }

    @Override
    protected final long getHeaderId(final Cursor cursor) {
        // Area sorting reads the city area column; every other mode reads the municipality column.
        // An unresolved value falls back to the "Others" string, and the id is the text's
        // hashCode.
        final long currentHeaderId = AppUtils.orDefault(MtripUtils.resolveStringResource(
                cursor.getString(this.activity.sortMode == DateMode.AREA
                        ? this.cityAreaColumn : this.municipalityColumn),
                this.activity.getApplicationContext()),
                this.activity.getString(R.string.Others))
                .hashCode();
        return currentHeaderId;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
        // Header rows are inflated without a parent; TripHeaderViewHolder sets their layout params
        // itself.
        return new TripHeaderViewHolder
                (this.activity.getInflater().inflate(R.layout.trip_activity_header_row, null));
    }

    @Override
    public final void bindHeaderViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        // Reads the cursor row at the header's position.
        final Cursor cursor = (Cursor) getItem(position);

        // Built from the same column choice and fallback as getHeaderId, so the title shown
        // matches the grouping.
        final String headerText = AppUtils.orDefault(MtripUtils.resolveStringResource(cursor.getString(this.activity.sortMode == DateMode.AREA ? this.cityAreaColumn : this.municipalityColumn), this.activity.getApplicationContext()), this.activity.getString(R.string.Others))
                + "";
        final TripHeaderViewHolder holder = (TripHeaderViewHolder) vh;
        holder.separatorView.setText(headerText);
    }
}
