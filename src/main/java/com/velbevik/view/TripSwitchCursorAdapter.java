/*
 * Binds a trip day's visit cursor to a reorderable list with separator rows and visit rows; a
 * header flag of 1 selects the layout, the view type and the holder. Column indices are looked up
 * by name whenever a cursor arrives, so the bind code reads by index only. Drops reported by the
 * TouchInterceptor list write the new order and period to the trip database, then requery and swap
 * in the day's cursor, while draggedId keeps the dragged row hidden until clearDrag resets it.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.DragListener;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.TouchInterceptor;
import com.quito.guide.R;

final class TripSwitchCursorAdapter extends ResourceCursorAdapter implements DragListener {
	
	final TripDayListFragment fragment;
    /**
     * Flag column names come from the activity's key fields; getColumnIndex leaves -1 for any name
     * that is missing.
     */
    private int routeFlagColumn,headerFlagColumn,emptyFlagColumn ;
    int idColumn,colorColumn,categoryColumn,
            pictureColumn,
            symbolColumn,
            dayNumberColumn,
            periodTypeColumn,
            ratingColumn, nameColumn, orderColumn,
            latitudeColumn,
            longitudeColumn,
            tripIdColumn ,
            visitedColumn,
            cityAreaColumn;
    /**
     * Set by onRowMoved, reset to -1 by clearDrag, and compared against row ids in bindView.
     */
    private long draggedId;

	public TripSwitchCursorAdapter(final TripDayListFragment fragment, final Cursor c) {
		super(fragment.activity.getApplicationContext(), R.layout.trip_activity_switch_activity_row,  c, 0);
		this.fragment = fragment;
        bindColumns(c);
	}
    private void bindColumns(final Cursor cursor) {
        // A null cursor or a finishing activity leaves the previous indices in place.
        if(cursor != null && !fragment.activity.isFinishing()) {
            idColumn =  cursor.getColumnIndex(BaseColumns._ID);
            ratingColumn=  cursor.getColumnIndex("ZA_ZRATING");
            nameColumn =  cursor.getColumnIndex("ZA_ZNAME");
            pictureColumn=cursor.getColumnIndex("ZA_ZPICTURE");
            categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            dayNumberColumn =cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
            periodTypeColumn =cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
            colorColumn = cursor.getColumnIndex(fragment.activity.visitOrderKey);
            latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            orderColumn = cursor.getColumnIndex("ZVISIT_ZORDERINPERIOD");
            routeFlagColumn = cursor.getColumnIndex(fragment.activity.startingPointKey);
            headerFlagColumn = cursor.getColumnIndex(fragment.activity.separatorViewKey);
            emptyFlagColumn = cursor.getColumnIndex(fragment.activity.hasPoiItemKey);
            cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
            symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");

        }
    }
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

		View view;
		// getViewTypeCount returns 2 so the list never recycles a separator view into a visit row,
		// or the other way round.
		if (rowType(cursor) == 1) {
			view = fragment.activity.inflater.inflate(R.layout.trip_activity_header_switch_row, null, false);
			final PeriodSeparatorHolder holder = new PeriodSeparatorHolder(view);
			view.setTag(holder);

		} else {
			view = fragment.activity.inflater.inflate(R.layout.trip_activity_switch_activity_row, null, false);
			final VisitRowHolder holder = new VisitRowHolder(view);
			final View row = view;
			final View dndll = view.findViewById(R.id.routeDNDLL);
			// pressing the handle starts dragging the whole row
			dndll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Only a down event starts a drag; holder.id is read at touch time, so it
                    // holds the id from the latest bindView.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        ((TouchInterceptor)fragment.getListView())
                            .startDrag(row, holder.id, event);
                    }
                    return false;
                }
            });

			view.setTag(holder);

		}
		return view;
	}

    // 1 for a separator row, 0 for a visit row
    private int rowType(final Cursor cursor) {
        return cursor.getInt(headerFlagColumn) == 1 ? 1 : 0;
    }
	
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // Rows with an id of -1 or less are disabled and cannot be clicked.
        return getItemId(position) > -1;
    }

    @Override
    public final int getItemViewType(final int position) {
        try {
            Cursor cursor  = (Cursor) getItem(position);
            return rowType(cursor);
        } catch (final Exception e) {}
        return 0;
    }
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {

        if (!cursor.isClosed()) {
            // bind values
            view.setVisibility(View.VISIBLE);
            int rowType = rowType(cursor);
            if (rowType == 1) {

                final PeriodSeparatorHolder holder = (PeriodSeparatorHolder) view.getTag();
                holder.separatorView.setText((cursor.getString(nameColumn).toUpperCase()));
                // A flag of 0 shows the empty placeholder under the separator; any other value
                // hides it.
                final boolean hasPoi = cursor.getInt(emptyFlagColumn) != 0;
                //empty item
                if (!hasPoi)
                    holder.emptyView.setVisibility(View.VISIBLE);
                else
                    holder.emptyView.setVisibility(View.GONE);
            } else {

                final VisitRowHolder holder = (VisitRowHolder) view.getTag();
                final int attractionId= cursor.getInt(idColumn);

                // During a drag the row matching draggedId stays invisible, and the rest bind
                // normally.
                if (((TouchInterceptor) fragment.getListView()).isDragging() && attractionId == draggedId) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    holder.visitedView.setVisibility(cursor.getInt(visitedColumn) == 1 ? View.VISIBLE : View.INVISIBLE);
                    holder.tripId = cursor.getInt(tripIdColumn);
                    holder.selected = GeoUtils.isValidCoordinate(cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn));
                    holder.id = attractionId;
                    holder.dayNumber = cursor.getInt(dayNumberColumn);
                    holder.dayPeriod = cursor.getInt(periodTypeColumn);
                    final boolean hasRoute = cursor.getInt(routeFlagColumn) == 1;


                    // Rows with an id of 0 or less get only the tag fields set above; their
                    // picture and labels are left as they were.
                    if (attractionId > 0) {
                        final PositionImageView imageView = holder.pictureView;
                        // A row roams only when its route flag is 1 and its id equals the current
                        // poi's dbId, and never when there is no current poi.
                        final boolean roam = fragment.activity.currentPoi != null ? hasRoute && attractionId == (fragment.activity.currentPoi.dbId) : false;

                        imageView.clipRounded = false;
                        final int position = cursor.getInt(colorColumn);
                        //current poi is set to roam
                        if(roam) {
                            imageView.defaultText = "J";
                            imageView.setTextTypeface(FontManager.getMtripTypeface(fragment.activity.getApplicationContext()));
                            imageView.setBadgeOffset(-1);
                        }else{
                            imageView.defaultText =cursor.getString(symbolColumn);
                            imageView.setTextTypeface(FontManager.getMtripSubjectsTypeface(fragment.activity.getApplicationContext()));
                            imageView.setBadgeOffset(position);
                        }
                        fragment.activity.loadPicture(holder.pictureView, cursor.getString(pictureColumn));
                        holder.titleView.setText(cursor.getString(nameColumn));

                        holder.ratingView.setVisibility(View.VISIBLE);
                        holder.ratingView.setRating(cursor.getFloat(ratingColumn),true);
                        final String categoryName = cursor.getString(categoryColumn);
                        holder.categoryView.setText(categoryName);
                        holder.cityAreaView.setText(cursor.getString(cityAreaColumn));
                        holder.position = position;


                    }
                }

            }
        }
    }

    @Override
    public final void changeCursor(final Cursor c) {
        // Indices are refreshed before the superclass publishes the cursor, so the rebind that
        // follows reads the new positions.
        bindColumns(c);
        super.changeCursor(c);
    }

    @Override
    public final Cursor swapCursor(final Cursor c) {
        bindColumns(c);
        return super.swapCursor(c);
    }

    /**
     * Orders, periods and ids are read from the current cursor before any write, because the
     * requery swaps that cursor out; imagesHidden stays true while the database is updated.
     */
    @Override
    public final void onRowMoved(final int from, final int to, final long itemId) {
        new NullTarget();
        draggedId = itemId;
        fragment.activity.imagesHidden = true;

        final int dayNumber = fragment.activity.currentDay.dayNumber;
        final int tripId = fragment.activity.currentDay.tripId;

        final int fromPeriod = dayPeriodAt(from);
        int toPeriod = dayPeriodAt(to);

        //order occurs in period
        final int fromOrder = orderAt(from);
        int toOrder = orderAt(to);

        new StringBuilder(" fromOrderInPeriod ").append(fromOrder).append(" toOrderInPeriod ").append(toOrder);
        StringUtils.logDebug();
        new StringBuilder(" fromDayPeriod ").append(fromPeriod).append(" toDayPeriod ").append(toPeriod);
        StringUtils.logDebug();
        new StringBuilder(" DragListener from ").append(from).append(" DragListener to ").append(to);
        StringUtils.logDebug();
        final int attractionFrom = (int) getItemId(from);
        final int attractionTo = (int) getItemId(to);

        new StringBuilder(" DragListener fromId ").append(attractionFrom).append(" DragListener toId ").append(attractionTo);
        StringUtils.logDebug();

        // Both rows are visits, so they trade order and period: from with order 2 in period 1 onto
        // to with order 2 in period 3 gives the dragged visit order 3 in period 3 and the target
        // order 2 in period 1.
        if (attractionFrom >= 0 && attractionTo >= 0) {
            if (fromOrder == toOrder)
                toOrder += 1;

            fragment.activity.tripDatabase.addVisit(attractionFrom ,toOrder,dayNumber, toPeriod,tripId);
            fragment.activity.tripDatabase.addVisit(attractionTo, fromOrder,dayNumber,fromPeriod,tripId);
            swapCursor(fragment.activity.buildVisitCursor(fragment.activity.currentDay.dayNumber));

        } else if (attractionFrom >= 0 && attractionTo < -1) {

            // The target id is below -1. If the periods differ or the orders match, the visit goes
            // to the target period, stepping back one period from the accommodation period and
            // giving up if that lands on the accommodation id; within the same period it moves to
            // the next period.
            if (fromPeriod != toPeriod || fromOrder == toOrder) {
                boolean isLastPeriod = fragment.activity.tripDatabase.isAccommodationPeriodType(toPeriod);
                if (isLastPeriod) {
                    toPeriod = fragment.activity.tripDatabase.getPreviousPeriod(toPeriod);
                    final int noPeriod = fragment.activity.tripDatabase.getAccommodationPeriodTypeId();
                    if(toPeriod == noPeriod) {
                        fragment.activity.imagesHidden = false;
                        notifyDataSetChanged();
                        fragment.getListView().invalidateViews();
                        return;
                    }
                }
            }else
                toPeriod = fragment.activity.tripDatabase.getNextPeriod(fromPeriod);

            // When isInTrip returns true for that day and period, nothing is written, but the
            // cursor is still requeried.
            final boolean canPlace = fragment.activity.tripDatabase.isInTrip(attractionFrom,dayNumber,toPeriod, tripId);
            if(!canPlace) {
                // A drag upward appends after the period's highest order, for example order 5 when
                // the maximum is 4; a drag downward renumbers the period and places the visit at
                // order 1.
                if (to < from) {
                    final int appendOrder = fragment.activity.tripDatabase.getMaxOrderInPeriod(dayNumber,toPeriod, tripId);
                    fragment.activity.tripDatabase.updateVisit(attractionFrom, appendOrder + 1, dayNumber, toPeriod,fromPeriod,tripId);
                }else{
                    fragment.activity.tripDatabase.reorderVisits(dayNumber,toPeriod, tripId);
                    //insert visit as first item
                    fragment.activity.tripDatabase.updateVisit(attractionFrom, 1, dayNumber, toPeriod,fromPeriod,tripId);

                }

            }
            swapCursor(fragment.activity.buildVisitCursor(fragment.activity.currentDay.dayNumber));
        }
        // Also reached when neither branch applied, such as a target id of exactly -1; then only
        // the redraw happens.
        fragment.activity.imagesHidden = false;
        // Runs on every path except the early return above, which repeats these steps itself.
        notifyDataSetChanged();
        fragment.getListView().invalidateViews();

	}

    private int dayPeriodAt(final int position) {
        return readColumn(position, periodTypeColumn);
    }
    private int orderAt(final int position) {
        return readColumn(position,orderColumn);
    }
/**
 * Moves the adapter's own cursor; a null cursor or an out-of-range position gives 0, which the
 * drag code then uses as the period or order.
 */
private int readColumn(final int position, final int column) {
	Cursor cursor = getCursor();
   return cursor != null && cursor.moveToPosition(position) ? cursor.getInt(column) : 0;
    
}

    @Override
    public final void clearDrag() {
        // When a drag ends, the main trip is touched and draggedId is reset so the hidden row
        // reappears; this is skipped while the activity is finishing or has no database.
        if(!fragment.activity.isFinishing() && fragment.activity.tripDatabase != null ) {
            fragment.activity.tripDatabase.touchMainTrip();
            draggedId = -1L;
            notifyDataSetChanged();
        }
    }

}
