/*
 * Drives a RecyclerView of one trip's itinerary from a single database cursor, choosing for each
 * row a header, POI, no-accommodation, activity or free-text layout. Column indices are resolved
 * by name in cacheColumnIndices on construction and on each swapCursor. The view holders then read
 * row values through these shared package fields. getItemViewType classifies a row,
 * onCreateViewHolder inflates the matching holder and bindView fills it, while rows are grouped
 * under sticky headers by period type. The lookup helpers scan the cursor for the last checked row
 * or for the row before a period key, then put the cursor back at its saved position.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.adapter.base.StickyHeaderAdapter;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.quito.guide.R;

final class VoyageCursorAdapter extends CursorRecyclerAdapter implements StickyHeaderAdapter {

    /**
     * Cursor position saved before scanning the rows
     */
    private int savedPosition;
    /**
     * Both header columns are private: the flag is read only by getItemViewType, and the
     * visibility flag only by bindHeaderViewHolder.
     */
    private int headerFlagColumn;
    private int headerVisibleColumn;
    int ratingColumn;
    int nameColumn;
    int pictureColumn;
    int categoryNameColumn;
    int dayNumberColumn;
    int periodTypeColumn;
    int periodKeyColumn;
    int latitudeColumn;
    int longitudeColumn;
    int orderColumn;
    int checkedColumn;
    /**
     * Read once from TripSettings in the constructor; swapping the cursor does not refresh it.
     */
    boolean municipalityFirst;
    int idColumn;
    int cityAreaColumn;
    int activityTripIdColumn;
    int tripIdColumn;
    int symbolColumn;
    int typeColumn;
    int visitedColumn;
    int startTimeColumn;
    int municipalityColumn;
    int descriptionColumn;
    int durationColumn;
    int categorySymbolColumn;
    int shareIdColumn;
    int commentsColumn;
    int reservationCodeColumn;
    int roomTypeColumn;


    /**
     * Supplies the layout inflater, the DAO and four column names; the view holders reach it
     * through this field.
     */
    final TripActivityFragmentTravel travelFragment;

    public VoyageCursorAdapter(TripActivityFragmentTravel fragment, Cursor cursor) {
        super(cursor);
        this.travelFragment = fragment;
        // Indices are cached right after the superclass takes the cursor, so they are ready before
        // any row is bound.
        this.cacheColumnIndices(cursor);
        municipalityFirst = TripSettings.getInstance(fragment.getPrimaryDao()).municipalityFirst; // true shows the municipality before the city area
    }
    /**
	 * Caches the column indices of the given cursor.
     * @param cursor 
	 */
	private void cacheColumnIndices(Cursor cursor) {
        // Indices are refreshed only for a non-null cursor while the activity is still present;
        // otherwise the previous values stay. getColumnIndex returns -1 for a column the query
        // lacks.
        if (cursor != null && !travelFragment.isActivityGone()) {
            // Cache column indices.
            idColumn = cursor.getColumnIndex("_id");
            activityTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            dayNumberColumn = cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
            periodTypeColumn = cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
            // These four column names come from the fragment, so its query aliases must match
            // them.
            periodKeyColumn = cursor.getColumnIndex(travelFragment.periodKeyColumnName);
			latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            orderColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
            checkedColumn = cursor.getColumnIndex(travelFragment.checkedColumnName);
            headerFlagColumn = cursor.getColumnIndex(travelFragment.headerFlagColumnName);
            headerVisibleColumn = cursor.getColumnIndex(travelFragment.headerVisibleColumnName);
            cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
            symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            typeColumn = cursor.getColumnIndex("ZTYPE");
            visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            startTimeColumn = cursor.getColumnIndex("ZVISIT_ZSTART_TIME");
            municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            descriptionColumn = cursor.getColumnIndex("ZDESCRIPTION_ZTEXTHTML");
            durationColumn = cursor.getColumnIndex("ZVISIT_ZVISIT_DURATION");
            categorySymbolColumn = cursor.getColumnIndex("ZCATEGORY_ZSYMBOL");
            shareIdColumn = cursor.getColumnIndex("ZA_ZIDSHARE");
            commentsColumn = cursor.getColumnIndex("ZVISIT_ZCOMMENTS");
            reservationCodeColumn = cursor.getColumnIndex("ZVISIT_ZRESERVATION_CODE");
            roomTypeColumn = cursor.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM");
        }
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The numbers match those returned by getItemViewType, which only produces 0 to 4.
        if(viewType == 4)
            return new FreeTextViewHolder(this, travelFragment.layoutInflater.inflate(R.layout.trip_travel_activity_free_txt_row, viewGroup, false));
		if(viewType == 3)
            return new ActivityViewHolder(this, travelFragment.layoutInflater.inflate(R.layout.trip_travel_activity_row, viewGroup, false));
        if(viewType == 2)
            return new NoAccommodationViewHolder(this, travelFragment.layoutInflater.inflate(R.layout.trip_activity_no_acco_row, viewGroup, false));
        if(viewType == 1)
            return new TripPoiViewHolder(this, travelFragment.layoutInflater.inflate(R.layout.trip_travel_poi_activity_row, viewGroup, false));
        // Type 0 goes through createViewHolder, the same factory the sticky-header support uses.
        if(viewType == 0)
            return createViewHolder(viewGroup);
        return null;
	}

	@Override
	public void bindView(RecyclerView.ViewHolder e, Cursor cursor, int position) {
        try {
            new StringBuilder().append(getClass().toString()).append(".onBindViewHolder");
            new NullTarget();
            // On a closed cursor nothing is bound, and the holder keeps whatever it showed before.
            if (!cursor.isClosed()) {

                // The type is recomputed from the position, so the cast below matches the holder
                // that onCreateViewHolder built for this type.
                int viewType = getItemViewType(position);
                if(viewType == 4) {
                    FreeTextViewHolder viewHolder1 = (FreeTextViewHolder) e;
                    viewHolder1.descriptionText.setText(cursor.getString(viewHolder1.adapter.descriptionColumn));
                } else
                if (viewType == 3) {
                    ActivityViewHolder vh = (ActivityViewHolder) e;
                    vh.bindActivity(cursor);
                } else if (viewType == 2) {
                    // the no-accommodation row has nothing to bind
                } else if (viewType == 1) {
                    TripPoiViewHolder vh = (TripPoiViewHolder) e;
                    vh.bindPoi(cursor);
                } else if (viewType == 0) {
                    // Headers are bound by position through getItem, not through the cursor passed
                    // in.
                    bindHeaderViewHolder(e, position);
                }
            }
        } catch (Exception e1) {
            // binding errors are ignored
        }
	}

    @Override
    public long getHeaderId(int position) {
        // The header id is the period type, so rows that share a period type are grouped under the
        // same sticky header; getItemHeaderId uses the same rule.
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getInt(periodTypeColumn);
    }

    @Override
    public int getHeaderPosition(int position) {
        // Positions map to themselves, and getPositionInSection does the same.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(this, travelFragment.layoutInflater.inflate(R.layout.trip_activity_header_row_with_edge, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        HeaderViewHolder vh = (HeaderViewHolder) viewholder;
        Cursor cursor = (Cursor) getItem(position);
        // The separator starts hidden and is shown only when the header-visible flag is non-zero
        // and the name is non-empty.
        vh.separatorText.setVisibility(View.GONE);
        int headerVisible = cursor.getInt(vh.adapter.headerVisibleColumn);
        if(headerVisible != 0) {
            String countryName = cursor.getString(vh.adapter.nameColumn);
            if(!StringUtils.isEmpty(countryName)) {
                vh.separatorText.setVisibility(View.VISIBLE);
                vh.separatorText.setText(countryName.toUpperCase());
            }
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        return getItemViewType(itemPosition) == 0;
    }

    @Override
    public boolean hasStickyHeaders() {
        return true;
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public int getPositionInSection(int itemPosition) {
        return itemPosition;
    }

    @Override
    public long getItemHeaderId(int itemPosition) {
        Cursor cursor = (Cursor) getItem(itemPosition);
        return cursor.getInt(periodTypeColumn);
    }

    /**
     * Needs at least two rows. It scans from the last row to the first and returns the id of the
     * first row it meets whose checked column is 1, otherwise -1. Example: with rows 1 and 3
     * checked, it returns the id of row 3; negative ids are not filtered out here.
     */
    public int findCheckedId() {
        int checkedId = -1;
        Cursor cursor = this.getCursor();
        if(cursor.getCount() >= 2) {
            // The scan moves the shared cursor, so its position is saved first and restored after
            // the loop.
            saveCursorPosition();
            for (int i = this.getItemCount() - 1 ; i >= 0; i--) {
                if(cursor.moveToPosition(i)) {
                    if(cursor.getInt(checkedColumn) == 1) {
                        checkedId = cursor.getInt(idColumn);
                        break;
                    }
                }
            }
            restoreCursorPosition();
        }
        return checkedId;
    }
    /**
     * Key 0 returns -1 and key 1 returns findCheckedId. Any other key finds the first row with
     * that period key, then walks back to the nearest earlier row with an id of zero or more.
     * Example: ids 5 and -8 at rows 0 and 1, key at row 2, gives -8 first, then 5. If the match is
     * row 0 the result is -1, and if row 0 is reached with a negative id, that negative id is
     * returned.
     */
    public int findIdForPeriodKey(int targetperiodKey) {
        int foundId = -1;
        if(targetperiodKey == 1) {
            // period key 1 uses the last checked row
            foundId = findCheckedId();
        } else if(targetperiodKey != 0) {

            Cursor cursor = this.getCursor();
            saveCursorPosition();
            cursor.moveToPosition(-1);
            int currentKey;
            // The loop stops before count, so a key found in no row leaves foundId at -1.
            for (int i = 0, count = this.getItemCount(); i < count; i++) {
                cursor.moveToPosition(i);
                currentKey = cursor.getInt(periodKeyColumn);
                if(currentKey == targetperiodKey ) {
                    // do search backwards
                    while(true) {
                        if(i - 1 >= 0) { // not the first row
                            if(i <  cursor.getCount()) { // row exists
                                i--;
                                cursor.moveToPosition(i);
                                foundId = cursor.getInt(idColumn);
                                if(foundId >= 0) {
                                    break;
                                }
                            } else break;
                        } else break;
                    }
                    break;
                }

            }
            restoreCursorPosition();
        }
        return foundId;
    }

    /**
     * A single slot holds the saved position, so a scan must restore it before another scan saves.
     */
    private void saveCursorPosition() {
        savedPosition = this.getCursor().getPosition();
    }

    private void restoreCursorPosition() {
        // Only a position inside 0 to itemCount-1 is restored; a saved -1 leaves the cursor where
        // the scan stopped.
        if(savedPosition >= 0) {
            if(savedPosition < this.getItemCount()) {
                this.getCursor().moveToPosition(savedPosition);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Rows are tested in order: free_text is 4, activity is 3, a header flag of 1 is 0, id -8
        // is 2, and anything else is 1. The type texts ignore case and take priority over the
        // header flag.
        int contentType = 0;
        try {

            Cursor cursor = (Cursor) getItem(position);
            if("free_text".equalsIgnoreCase(cursor.getString(typeColumn))) contentType = 4;
            else if ("activity".equalsIgnoreCase(cursor.getString(typeColumn))) contentType = 3;
            else if (cursor.getInt(VoyageCursorAdapter.this.headerFlagColumn ) == 1) contentType = 0;
            else if (cursor.getInt(this.idColumn) == -8) contentType = 2;
            else contentType = 1;
        } catch (Exception e) {
            // unreadable rows are shown as headers
        }

        return contentType;

    }

    /**
     * Same search as findIdForPeriodKey, but it returns the row's latitude and longitude; it
     * returns null for key 0, for no match, and when no usable id is found.
     */
    public org.pellatec.track.GeoPoint findLocationForPeriodKey(int targetPeriodKey) {
        org.pellatec.track.GeoPoint tmpLocation = null;
        if(targetPeriodKey != 0) {
            if(targetPeriodKey == 1) {
                // last checked row with a valid id
                Cursor cursor = this.getCursor();
                // Unlike findCheckedId, the last checked row must also have an id of zero or more;
                // fewer than two rows gives null.
                if(cursor.getCount() >= 2) {
                    saveCursorPosition();
                    for (int i = this.getItemCount() - 1 ; i >= 0 ; i--) {
                        if(cursor.moveToPosition(i)) {
                            if(cursor.getInt(checkedColumn) == 1 && cursor.getInt(idColumn) >= 0) {
                                tmpLocation = new org.pellatec.track.GeoPoint(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
                                break;
                            }
                        }
                    }
                    restoreCursorPosition();
                }
            }
            else {
                Cursor cursor = this.getCursor();
                saveCursorPosition();
                cursor.moveToPosition(-1);
                int currentKey;
                for (int i = 0, count = this.getItemCount() ; i < count ; i++) {
                    cursor.moveToPosition(i);
                    currentKey = cursor.getInt(periodKeyColumn);
                    if(currentKey == targetPeriodKey ) {
                        // do search backwards
                        int tempRowPosition = i;
                        int id = -1;
                        while(true) {
                            if(tempRowPosition - 1 >= 0) { // not the first row

                                if(tempRowPosition <  cursor.getCount()) { // row exists
                                    tempRowPosition--;
                                    cursor.moveToPosition(tempRowPosition);
                                    id = cursor.getInt(idColumn);
                                    if(id >= 0) {
                                        break;
                                    }
                                } else break;
                            } else break;
                        }
                        // A point is built only when the backward walk stopped on an id of zero or
                        // more, so a match at row 0 yields null.
                        if(id >= 0) {
                            tmpLocation = new org.pellatec.track.GeoPoint(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
                        }
                        break;
                    }

                }
                restoreCursorPosition();
            }

        }
        return tmpLocation;

    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indices are cached from the new cursor before the superclass swap; a null cursor leaves
        // the old indices in place.
        this.cacheColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }
}
