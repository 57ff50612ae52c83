/*
 * Binds one activity row of the trip itinerary from the current cursor row and, when tapped,
 * records the chosen day and period before opening the visit dialog. bindActivity reads the row
 * id, trip id, day number and period through the adapter's cached column indices. It fills the
 * title and description, shows or hides the time banner, and attaches or reloads the nested POI
 * and picture lists. onClick works from the values stored by the last bind, so a holder only acts
 * on the row it currently shows; the adapter's lookup methods pick which row becomes the selected
 * day.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;
import com.velbevik.view.TripDialogLauncher;
import com.velbevik.view.component.list.LinearListView;
import com.quito.guide.R;

/**
 * Keeps the adapter so it can reach the fragment, its DAO and the column indices cached from the
 * current cursor; id, viewType, dayNumber, dayPeriod, position and expanded are inherited fields.
 */
final class ActivityViewHolder extends DayItemViewHolder {
    final VoyageCursorAdapter adapter;
    public TextView iconText;
    public TextView startTimeText;
    public TextView endTimeText;
    public TextView titleText;
    public TextView descriptionText;
    public LinearListView poiList;
    public LinearListView pictureList;
    public View bannerTimeContainer;
    public View timeSeparator;
    public View timeStartSeparator;

    /**
     * Each view is looked up once per inflated row, so the layout must contain every id used here
     * or the first call on a missing view throws.
     */
    public ActivityViewHolder(VoyageCursorAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.iconText = (TextView) view.findViewById(R.id.iconActivity);
        // The icon TextView gets the font that renders the category symbols set into it during
        // binding.
        this.iconText.setTypeface(FontManager.getMtripSubjectsTypeface(view.getContext().getApplicationContext()));
        this.startTimeText = (TextView) view.findViewById(R.id.startTimeTV);
        this.endTimeText = (TextView) view.findViewById(R.id.endTimeTV);
        this.titleText = (TextView) view.findViewById(R.id.poiTitleTV);
        this.descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
        this.poiList = (LinearListView) view.findViewById(R.id.poiLV);
        this.pictureList = (LinearListView) view.findViewById(R.id.pictureLV);
        this.bannerTimeContainer = view.findViewById(R.id.bannerTimeLL);
        this.timeSeparator = view.findViewById(R.id.timeSepartorTV);
        this.timeStartSeparator = view.findViewById(R.id.timeStartSepartorTV);
        // the click listener sits on the selection layout, not on the row
        view.findViewById(R.id.selectionHackLL).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every exception in the click path is swallowed, so a failed lookup or dialog leaves the
        // screen unchanged with no message.
        try {
            // Id -2 does nothing, id -8 behaves like the no-accommodation row, and ids of zero or
            // more open the visit dialog; other negative ids fall through with no action.
            if(this.id == -2) {
                // ignore, always visible
            } else if(this.id== -8) {
                adapter.travelFragment.saveSelectedTab();
                Navigator.getInstance().showConfirmationDialog(adapter.travelFragment.getChildFragmentManager());
            } else if(this.id >= 0){
                // dayNumber and dayPeriod are the values written by the last bindActivity; they
                // are copied into the shared trip object before being persisted.
                adapter.travelFragment.trip.dayNumber = dayNumber;
                adapter.travelFragment.trip.firstDay = dayPeriod;

                adapter.travelFragment.getPrimaryDao().setCurrentDayAndPeriod(adapter.travelFragment.trip.dayNumber, adapter.travelFragment.trip.firstDay, adapter.travelFragment.trip.tripId, adapter.travelFragment.trip.position);
                // Editing is allowed only while this row is not expanded.
                adapter.travelFragment.allowEdit = expanded == false;
                // Position 1 resolves to the last checked row on both branches, because
                // findIdForPeriodKey(1) also calls findCheckedId; position 0 yields -1, and other
                // positions take the nearest earlier row with a usable id.
                if(expanded == false && this.position == 1) {
                    adapter.travelFragment.selectedDay = adapter.findCheckedId();
                }
                else {
                    adapter.travelFragment.selectedDay = adapter.findIdForPeriodKey(this.position);
                }
                Navigator.getInstance();
                // viewType here holds the trip id read in bindActivity, not a layout type.
                TripDialogLauncher.showVisitDialog(adapter.travelFragment.getChildFragmentManager(), viewType, id);
            }
        } catch (Exception e) {
            // click errors are ignored
        }

    }

    /**
     * The cursor must already sit on this holder's row; every value read here, and the fields
     * onClick later uses, come from that row.
     */
    public void bindActivity(Cursor cursor) {
        this.id = cursor.getInt(adapter.idColumn);
        this.viewType = cursor.getInt(adapter.tripIdColumn);
        dayNumber = cursor.getInt(adapter.dayNumberColumn);
        dayPeriod = cursor.getInt(adapter.periodTypeColumn);

        this.titleText.setText(cursor.getString(adapter.nameColumn));
        this.descriptionText.setText(cursor.getString(adapter.descriptionColumn));

        boolean hasStartTime = false;
        boolean hasEndTime = false;
        boolean hasCategorySymbol = false;

        String startTime =  cursor.getString(adapter.startTimeColumn);
        // The value shown in the end-time text is read from the visit duration column.
        String endTime =  cursor.getString(adapter.durationColumn);
        String categorySymbol = cursor.getString(adapter.categorySymbolColumn);

        // Each of the three values counts as present when StringUtils.isEmpty returns false.
        if(!StringUtils.isEmpty(categorySymbol)) {
            hasCategorySymbol = true;
        }
        if(!StringUtils.isEmpty(endTime)) {
            hasEndTime = true;
        }
        if(!StringUtils.isEmpty(startTime)) {
            hasStartTime = true;
        }
        // The banner is hidden only when all three values are empty; with only a category symbol,
        // the banner shows the icon while both time texts and their separators are gone.
        if(!hasCategorySymbol && !hasEndTime && !hasStartTime) {
            bannerTimeContainer.setVisibility(View.GONE);
        } else {
            bannerTimeContainer.setVisibility(View.VISIBLE);

            // Each time text and its separator switch together, so a separator never shows next to
            // a hidden time.
            if(hasStartTime) {
                this.startTimeText.setVisibility(View.VISIBLE);
                this.timeStartSeparator.setVisibility(View.VISIBLE);
                this.startTimeText.setText(startTime);
            } else {
                this.timeStartSeparator.setVisibility(View.GONE);
                this.startTimeText.setVisibility(View.GONE);
            }

            if(hasEndTime) {
                this.endTimeText.setText(endTime);
                this.timeSeparator.setVisibility(View.VISIBLE);
                this.endTimeText.setVisibility(View.VISIBLE);
            } else {
                this.timeSeparator.setVisibility(View.GONE);
                this.endTimeText.setVisibility(View.GONE);
            }
            if(hasEndTime) {

                this.endTimeText.setText(endTime);
            }
            // The icon text is set even when the symbol is empty, which replaces any symbol left
            // by a previous bind.
            this.iconText.setText(categorySymbol);

        }
        // A recycled holder keeps the nested adapter from its previous row, so that adapter gets a
        // new cursor instead of being rebuilt.
        TravelRowAdapter adapter1 = (TravelRowAdapter) poiList.getAdapter();
        // The list starts hidden and is shown only when the share id is positive.
        poiList.setVisibility(View.GONE);
        if(cursor.getInt(adapter.shareIdColumn) > 0 ) {
            poiList.setVisibility(View.VISIBLE);

            if (adapter1 != null) {
                adapter1.changeCursor(adapter.travelFragment.getPrimaryDao().getUserPoiCursor(cursor.getInt(adapter.shareIdColumn)));
                adapter1.notifyDataSetChanged();
            } else {
                poiList.setAdapter(new TravelRowAdapter(adapter.travelFragment, adapter.travelFragment.getPrimaryDao().getUserPoiCursor(cursor.getInt(adapter.shareIdColumn)), adapter.travelFragment.getActivity().getApplicationContext()));
            }
        } else {
            // With no share id, the reused adapter is handed a null cursor so the hidden list
            // keeps nothing from the earlier row.
            if (adapter1 != null) {
                adapter1.changeCursor(null);
                adapter1.notifyDataSetChanged();
            }
        }
        // Pictures are gated on the same share id, but they are loaded by the row id, not by the
        // share id.
        TravelPictureAdapter adapterPictures = (TravelPictureAdapter) pictureList.getAdapter();
        pictureList.setVisibility(View.GONE);
        if(cursor.getInt(adapter.shareIdColumn) > 0 ) {
            pictureList.setVisibility(View.VISIBLE);

            if (adapterPictures != null) {
                adapterPictures.changeCursor(adapter.travelFragment.getPrimaryDao().getPictures(id));
                adapterPictures.notifyDataSetChanged();
            } else {
                pictureList.setAdapter(new TravelPictureAdapter(adapter.travelFragment, adapter.travelFragment.getPrimaryDao().getPictures(id)));
            }
        } else {
            if (adapterPictures != null) {
                adapterPictures.changeCursor(null);
                adapterPictures.notifyDataSetChanged();
            }
        }
    }
}
