/*
 * Fills a visit row from the list cursor and reacts to taps on it. bindCursor reads the row's ids,
 * day and period through the column indexes held by TripActivityListAdapter and loads the
 * thumbnail. It also shows a duration next to the walk view, measured from the reference point the
 * adapter finds for the row's day. onClick uses the fields bindCursor stored: it makes the row's
 * day and period the trip's current ones, sets whether editing is allowed and which preceding row
 * is the selected day, then opens the visit dialog.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.TripDialogLauncher;
import com.quito.guide.R;

/**
 * Holder for a trip activity list row item.
 */
final class TripRowHolder extends DayItemViewHolder
{
	final TripActivityListAdapter adapter;
	
	public View visitedView;
	
	public ViewGroup thumbContainer;
	
	/**
	 * The distance label.
	 */
	public TextView timeView;
	
	/**
	 * The POI's title. 
	 */
	public TextView titleView;
	
	/**
	 * The POI's rating.
	 */
	public RatingTextView ratingView;
	
	/**
	 * The POI's category name.
	 */
	public TextView categoryView;
	
	/**
	 * The POI's city area name.
	 */
	public TextView cityAreaView;
	
	/**
	 * The POI's picture thumbnail.
	 */
	public PositionImageView pictureView;
	public View walkView;

	/** Row id (-2 fixed row, -8 no accommodation), subject id, period, day key of the row. */
	int rowId, poiId, periodType, dayId;
	/** Accommodation row; row with valid coordinates. */
	boolean isFlagged, location;

	/**
	 * Builds a new holder. All views are assigned according to the specified view.
	 * @param view
	 */
	public TripRowHolder(TripActivityListAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		
		this.visitedView = view.findViewById(R.id.visitedPoiTV);
		this.thumbContainer = (ViewGroup)view.findViewById(R.id.poiThumbRL);
		this.timeView = (TextView)view.findViewById(R.id.poiTimeTV);
		this.titleView = (TextView)view.findViewById(R.id.poiTitleTV);
		this.ratingView = (RatingTextView)view.findViewById(R.id.poiRatingBarRB);
		this.categoryView = (TextView)view.findViewById(R.id.poiCategoryTV);
		this.cityAreaView = (TextView)view.findViewById(R.id.cityAreaTV);
		this.pictureView = (PositionImageView)view.findViewById(R.id.pictureThumbPIV);
		this.walkView = view.findViewById(R.id.walkIV);
		view.setOnClickListener(this);
	}
	
	@Override
	public String toString() 
	{
		return (titleView != null) ? titleView.getText().toString() : super.toString();
	}

	@Override
	public void onClick(final View v) 
	{
		try 
		{
			// A row id of -2 ignores taps, the no-accommodation row opens the favorites
			// confirmation, and only non-negative ids open the visit dialog.
			if (rowId == -2) 
			{
				return;
			} 
			else if (rowId == TripActivityFragment.NO_ACCOMMODATION_ID) 
			{
				adapter.fragment.saveSelectedTab();
				Navigator.getInstance().showConfirmationDialog(adapter.fragment.getChildFragmentManager());
				return;
			}
			else if (rowId >= 0)
			{
				// dayNumber is the inherited field filled from the visit day column, while dayId
				// comes from the fragment's day column. Both must have been bound before a tap.
				adapter.fragment.trip.dayNumber = dayNumber;
				adapter.fragment.trip.firstDay = periodType;
				adapter.fragment.getDataManager().setCurrentDayAndPeriod(
						adapter.fragment.trip.dayNumber, 
						adapter.fragment.trip.firstDay, 
						adapter.fragment.trip.tripId, 
						adapter.fragment.trip.position);
				
				// Flagged rows (flag column equal to 1) disable editing. For an unflagged row with
				// day key 1 the selected day is the last flagged row's id. findIdByDayNumber(1)
				// returns that same id, so a flagged day-1 row ends up identical.
				adapter.fragment.allowEdit = !this.isFlagged;
				
				if (!this.isFlagged && dayId == 1)
				{
					adapter.fragment.selectedDay = adapter.findLastSectionId();
				}
				else 
				{
					adapter.fragment.selectedDay = adapter.findIdByDayNumber(dayId);	
				}
				Navigator.getInstance();
				TripDialogLauncher.showVisitDialog(
						adapter.fragment.getChildFragmentManager(), 
						poiId,
						rowId);
			}
		} 
		catch(Exception e) { }
	}

	/**
	 * Updates the content of this view with the model of the passed cursor. The cursor should be already be positioned.
	 * 
	 * @param cursor
	 */
	public void bindCursor(final Cursor cursor) 
	{	
		this.visitedView.setVisibility(cursor.getInt(adapter.visitedColumn) == 1 ? View.VISIBLE : View.INVISIBLE);
		
		// poiId comes from the ZIDMTRIP column and is passed, together with rowId, to the visit
		// dialog.
		this.poiId = cursor.getInt(adapter.tripIdColumn);
		
		this.location = GeoUtils.isValidCoordinate(
				cursor.getDouble(adapter.latitudeColumn), 
				cursor.getDouble(adapter.longitudeColumn));
		
		this.rowId = cursor.getInt(adapter.idColumn);
		this.dayNumber = cursor.getInt(adapter.dayNumberColumn);
		this.periodType = cursor.getInt(adapter.periodTypeColumn);
		
		PositionImageView imageView = this.pictureView;
		
		this.isFlagged = cursor.getInt(adapter.flagColumn) == 1;
		
		// Flagged rows show a fixed glyph in the trip typeface without rounded clipping. Other
		// rows show the subject's symbol in the subjects typeface.
		if (this.isFlagged)
		{
			imageView.clipRounded = false;
			imageView.defaultText = "J";
			imageView.setTextTypeface(FontManager.getMtripTypeface(adapter.fragment.getActivity().getApplicationContext()));
		}
		else 
		{
			imageView.defaultText = cursor.getString(adapter.symbolColumn);
			imageView.setTextTypeface(FontManager.getMtripSubjectsTypeface(adapter.fragment.getActivity().getApplicationContext()));
		}
		
		this.thumbContainer.setVisibility(View.VISIBLE);
		
		TripActivityFragment fragment = adapter.fragment;
		String picture = cursor.getString(adapter.pictureColumn);
		int pictureId = cursor.getInt(adapter.pictureIdColumn);
		if (!fragment.isFinishing())
		{
			// A positive picture id loads the image remotely from an address built from that id
			// and the URL-encoded picture name, caching as StoragePaths allows. Otherwise the
			// picture value is displayed directly with the fragment's image options.
			if (pictureId > 0)
			{
				fragment.getImageLoader().loadRemoteImage(
						picture,
						"http://cdn.travelguide.example/img/" + pictureId + "/original/" + DataSyncer.urlEncode(picture),
						imageView,
						fragment.getActivity().getApplicationContext(),
						false,
						StoragePaths.getInstance(fragment.getActivity().getApplicationContext())
								.isImageCacheEnabled(fragment.getActivity().getApplicationContext()));
			}
			else
			{
				fragment.getImageLoader().display(
						picture,
						imageView,
						fragment.getImageOptions(),
						fragment.getActivity().getApplicationContext(),
						false, false, false);
			}
		}

		this.titleView.setText(cursor.getString(adapter.nameColumn));

		this.ratingView.setVisibility(View.VISIBLE);
		this.ratingView.setRating(cursor.getFloat(adapter.ratingColumn), true);

		this.categoryView.setText(cursor.getString(adapter.categoryNameColumn));
		
		this.cityAreaView.setVisibility(View.VISIBLE);
		MarkerFactory.setCityAreaText(	
				this.cityAreaView,
				adapter.showDetails,
				cursor, 
				adapter.municipalityColumn,
				adapter.cityAreaColumn);

		// Kept for onClick and also used for the distance lookup below.
		int dayId = cursor.getInt(adapter.dayColumn);
		this.dayId = dayId;
		
		// The time text and walk view are reset first because holders are reused. They show again
		// only when a reference point exists, this row's own coordinate is valid and the formatted
		// duration is not empty.
		this.timeView.setText("");
		this.walkView.setVisibility(View.INVISIBLE);
		org.pellatec.track.GeoPoint point = adapter.findLocationForDay(dayId);
		if (point != null && this.location)
		{
			// A reference point with a zero latitude or zero longitude counts as unset.
			if (point.latitude != 0.0 && point.longitude != 0.0)
			{
				// The distance from the reference point to this row's coordinates goes through
				// GeoUtils.toPixelScale and is truncated to int before being formatted as a
				// duration.
				double pixelScale = GeoUtils.toPixelScale(point.distanceTo(
						cursor.getDouble(adapter.latitudeColumn),
						cursor.getDouble(adapter.longitudeColumn)));
				String distance = StringUtils.formatDuration((int)pixelScale, adapter.fragment.getActivity().getApplicationContext());
				if (!StringUtils.isEmpty(distance))
				{
					this.timeView.setText(" ~" + distance);
					this.walkView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
