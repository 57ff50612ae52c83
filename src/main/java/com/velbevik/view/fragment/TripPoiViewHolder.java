/*
 * Holds the views of one place row in the day list, fills them from the adapter's current cursor
 * row and handles taps on the row. bindPoi copies the id, day number, period type, trip id, period
 * key, visited state and coordinate check into fields inherited from DayItemViewHolder. onClick
 * reads those fields back to set the trip's current day and period, sets the fragment's
 * selectedDay and allowEdit, and then opens the visit dialog. bindPoi must therefore run before a
 * tap, and it reads every column through indices the adapter provides.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.data.StoragePaths;
import com.velbevik.view.TripDialogLauncher;
import com.velbevik.view.component.PositionImageView;
import com.quito.guide.R;

/**
 * POI row; id, day, period and periodKey stored on bind drive the click handling.
 */
final class TripPoiViewHolder extends DayItemViewHolder {
    /**
     * The adapter supplies the column indices and the neighbour lookups. Its travelFragment is the
     * fragment whose state a tap changes.
     */
    final VoyageCursorAdapter adapter;

	public View visitedView;
	public ViewGroup thumbContainer;
    public TextView timeText;
    public TextView titleText;
    public TextView categoryText;
    public TextView startTimeText;
    public TextView cityAreaText;
    public PositionImageView pictureView;
    public View walkIcon;
    public TextView commentText;
    public View startTimeContainer;
	
	public TripPoiViewHolder(VoyageCursorAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
		visitedView = view.findViewById(R.id.visitedPoiTV);
		thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
		timeText = (TextView) view.findViewById(R.id.poiTimeTV);
		titleText = (TextView) view.findViewById(R.id.poiTitleTV);
		categoryText = (TextView) view.findViewById(R.id.poiCategoryTV);
		cityAreaText = (TextView) view.findViewById(R.id.cityAreaTV);
		startTimeText = (TextView) view.findViewById(R.id.startTimeTV);
		pictureView = (PositionImageView) view.findViewById(R.id.pictureThumbPIV);
		walkIcon = view.findViewById(R.id.walkIV);
		commentText = (TextView) view.findViewById(R.id.commentTV);
        startTimeContainer = view.findViewById(R.id.startTimeLL);

		// The holder itself is the click listener, so one handler serves every rebind of the row.
		view.setOnClickListener(this);

		// bindPoi never touches the comment view, so it stays empty and hidden on every row.
		commentText.setText((CharSequence) null);
		commentText.setVisibility(View.GONE);
	}

	@Override
	public String toString() {
		// If the title view was not found, this falls back to the superclass's text.
		return this.titleText != null? this.titleText.getText().toString() : super.toString();
	}

    @Override
    public void onClick(View v) {
        try {
            // Id -2 rows ignore taps; -8 opens the confirmation dialog; other negative ids do
            // nothing.
            if(this.id == -2) {
                // ignore, always visible
            } else if(this.id== -8) {
                // The page is saved first so the list reopens on the same day after the dialog.
                adapter.travelFragment.saveSelectedTab();
                Navigator.getInstance().showConfirmationDialog(adapter.travelFragment.getChildFragmentManager());
            } else if(this.id >= 0){
                // Day and period come from the last bindPoi, so they describe the row as it was
                // drawn.
                adapter.travelFragment.trip.dayNumber = dayNumber;
                adapter.travelFragment.trip.firstDay = dayPeriod;

                adapter.travelFragment.getPrimaryDao().setCurrentDayAndPeriod(adapter.travelFragment.trip.dayNumber, adapter.travelFragment.trip.firstDay, adapter.travelFragment.trip.tripId, adapter.travelFragment.trip.position);
                // Checked rows (expanded) forbid editing; an unchecked row with key 1 selects the
                // last checked id.
                adapter.travelFragment.allowEdit = expanded == false;
                // Example: an unchecked row with period key 1 uses findCheckedId. A checked row,
                // or an unchecked row with key 2, uses findIdForPeriodKey(2).
                if(expanded == false && this.position == 1) {
                    adapter.travelFragment.selectedDay = adapter.findCheckedId();
                }
                else {
                    adapter.travelFragment.selectedDay = adapter.findIdForPeriodKey(this.position);
                }
                Navigator.getInstance();
                // selectedDay and allowEdit are set before the dialog opens, because the
                // fragment's action handlers read them when the dialog's buttons are tapped.
                TripDialogLauncher.showVisitDialog(adapter.travelFragment.getChildFragmentManager(), viewType, id);
            }
        } catch (Exception e) {
            // click errors are ignored
        }
    }
    public void bindPoi(Cursor cursor) {
        // visitedColumn 1 shows the mark; INVISIBLE keeps its space so the layout does not shift.
        visitedView.setVisibility(cursor.getInt(adapter.visitedColumn) == 1? View.VISIBLE: View.INVISIBLE);

        // viewType holds the trip id read from the row and is passed to the visit dialog.
        viewType = cursor.getInt(adapter.tripIdColumn);
        // selected is true only when both coordinates are valid, and the walking time below
        // depends on it.
        selected = GeoUtils.isValidCoordinate(cursor.getDouble(adapter.latitudeColumn), cursor.getDouble(adapter.longitudeColumn));
        id = cursor.getInt(adapter.idColumn);
        dayNumber = cursor.getInt(adapter.dayNumberColumn);
        dayPeriod = cursor.getInt(adapter.periodTypeColumn);
        this.thumbContainer.setVisibility(View.VISIBLE);
        boolean isVisited = cursor.getInt(adapter.checkedColumn) == 1;
        this.pictureView.clipRounded = false;
        // expanded holds the visited state, which onClick reads to allow or forbid editing.
        this.expanded = isVisited;

        int periodKey = cursor.getInt(adapter.periodKeyColumn);
        // Checked rows show the fixed "J" symbol in the app font and badge offset -1; others show
        // the row symbol badged with the period key.
        if(isVisited) {
            this.pictureView.defaultText = "J";
            this.pictureView.setTextTypeface(FontManager.getMtripTypeface(adapter.travelFragment.getActivity().getApplicationContext()));
            this.pictureView.setBadgeOffset(-1);
        } else {
            this.pictureView.defaultText = cursor.getString(adapter.symbolColumn);
            this.pictureView.setTextTypeface(FontManager.getMtripSubjectsTypeface(adapter.travelFragment.getActivity().getApplicationContext()));
            this.pictureView.setBadgeOffset(periodKey);
        }


        TripActivityFragmentTravel travel = adapter.travelFragment;
        String picture = cursor.getString(adapter.pictureColumn);
        int activityTripId = cursor.getInt(adapter.activityTripIdColumn);
        // Once the activity is gone, no picture is requested, since both loaders use its
        // application context.
        if(!travel.isActivityGone()) {
            // A positive trip id loads the picture remotely; zero or negative loads it from local
            // storage.
            if(activityTripId > 0) {
                // pictures of shared activities come from the image server
                travel.getImageLoader().loadRemoteImage(picture,
                        "http://cdn.guide-app.example/img/" + travel.getPrimaryDao().getPictureId(picture) + "/original/" + DataSyncer.urlEncode(picture),
                        this.pictureView, travel.getActivity().getApplicationContext(), false,
                        StoragePaths.getInstance(travel.getActivity().getApplicationContext())
                                .isImageCacheEnabled(travel.getActivity().getApplicationContext()));
            } else {
                // Local pictures use the fragment's default picture as their fallback.
                travel.getImageLoader().display(picture, this.pictureView, travel.getDefaultPicture(), travel.getActivity().getApplicationContext(), false, false, false);
            }
        }

        this.titleText.setText(cursor.getString(adapter.nameColumn));
        this.categoryText.setText(cursor.getString(adapter.categoryNameColumn));

        // An empty or null start time hides the whole time container, label included.
        String startTime = cursor.getString(adapter.startTimeColumn);
        if(StringUtils.isEmpty(startTime)) {
            startTimeContainer.setVisibility(View.GONE);
        } else {
            startTimeContainer.setVisibility(View.VISIBLE);
            startTimeText.setText(startTime);
        }
        // Visibility is reset on every bind because a recycled row may have hidden it for an
        // earlier place.
        this.cityAreaText.setVisibility(View.VISIBLE);
        // The setting picks which of municipality and city area is tried first; the other is the
        // fallback, and if both are empty the text is hidden.
        if(adapter.municipalityFirst) {
            String municipality = AppUtils.orDefault(cursor.getString(adapter.municipalityColumn), "");
            this.cityAreaText.setText(municipality);
            if(StringUtils.isEmpty(municipality)) {
                municipality = AppUtils.orDefault(cursor.getString(adapter.cityAreaColumn), "");
                this.cityAreaText.setText(municipality);
                if(StringUtils.isEmpty(municipality))
                    this.cityAreaText.setVisibility(View.GONE);
            }
        } else {
            String municipality = AppUtils.orDefault(cursor.getString(adapter.cityAreaColumn), "");
            this.cityAreaText.setText(municipality);
            if(StringUtils.isEmpty(municipality)) {
                municipality = AppUtils.orDefault(cursor.getString(adapter.municipalityColumn), "");
                this.cityAreaText.setText(municipality);
                if(StringUtils.isEmpty(municipality))
                    this.cityAreaText.setVisibility(View.GONE);
            }
        }
        // position holds the period key, not the adapter position; onClick passes it to the id
        // search.
        this.position = periodKey;

        // distance
        this.timeText.setText("");
        // The text and the icon are both cleared first, so a recycled row never keeps the previous
        // place's walking time.
        this.walkIcon.setVisibility(View.INVISIBLE);

        // Walking time is shown only when this row and the previous located row both have
        // coordinates; a zero latitude or longitude on the previous row skips it.
        org.pellatec.track.GeoPoint previousLocation = adapter.findLocationForPeriodKey(periodKey);
        // A null point means there is nothing to walk from, so no time is shown.
        if(previousLocation != null) {
            if(selected){
                if(previousLocation.latitude != 0 && previousLocation.longitude != 0){
                    // The distance to this row's coordinates is passed through
                    // GeoUtils.toPixelScale and truncated to int before it is formatted.
                    int meters = (int) GeoUtils.toPixelScale(previousLocation.distanceTo(cursor.getDouble(adapter.latitudeColumn), cursor.getDouble(adapter.longitudeColumn)));
                    String walkDuration = StringUtils.formatDuration(meters, adapter.travelFragment.getActivity().getApplicationContext());
                    if(!StringUtils.isEmpty(walkDuration)) {
                        this.timeText.setText(" ~" + walkDuration);
                        walkIcon.setVisibility(View.VISIBLE);
                    }
                }


            }
        }
    }
}
