/*
 * Holds the views of one point-of-interest row and fills them from the current cursor row in bind,
 * using the column indexes cached on GuideBrowserPoiAdapter. Each widget is looked up once in the
 * constructor. Because the holder is recycled, bind resets each view's visibility and content on
 * every row. It reads shared state from the adapter (editMode, selectedPosition, showDistance) and
 * from the activity (chosen day, location, display flags, trip database). It also stores poiId and
 * inTrip so the adapter's click listeners act on the row currently shown.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.quito.guide.R;

////////////////////////////////////////////////////////////
// View holder

final class PoiRowHolder extends RecyclerView.ViewHolder
{
	public final ViewGroup thumbLayout;
	public final PositionImageView photoView;
	public final TextView titleView;
	public TextView addressView;
	public TextView cityAreaView;
	private View rowView;
	
	public RatingTextView ratingView;
	public final TextView distanceView;
	public View useInTripView;
	public final View featuredView;
	public final AddRemoveButtonTextView addButton;
	public PriceIconTextView priceRangeView;
	public View favoriteView;
	
	public ViewGroup removeLayout;
	public RemoveButtonTextView removeButton;
	public final TextView visitedView;
	public Button deleteButton;
	
	/**
	 * Both fields are set by bind. The add button's click handler changes inTrip after a trip edit
	 * succeeds, and the edit-mode listener reads poiId.
	 */
	public int poiId;
	public boolean inTrip;
	
	// Parents reference
	final GuideBrowserPoiAdapter adapter;
	
	// Constructors
	
	public PoiRowHolder(GuideBrowserPoiAdapter adapter, View row)
	{
		super(row);
		this.adapter = adapter;
		rowView = row;
		
        // FeaturedIV widget
        featuredView = row.findViewById(R.id.featuredIV);
        
		// CityArea widget
        cityAreaView = (TextView)row.findViewById(R.id.cityAreaTV);
		        
		// DistanceIV widget
		distanceView = (TextView)row.findViewById(R.id.poiDistanceTV);
		
		// TitleTV widget
        titleView = (TextView)row.findViewById(R.id.poiTitleTV);
        
        // RatingRB widget
        ratingView = (RatingTextView)row.findViewById(R.id.poiRatingBarRB);
        
        // Adress widget
        addressView = (TextView)row.findViewById(R.id.poiAdressTV);
        
        // PriceRange area
        priceRangeView = (PriceIconTextView)row.findViewById(R.id.priceRangeIV);
        
        // Thumb
        thumbLayout = (ViewGroup)row.findViewById(R.id.poiThumbRL);
        
        // Add button
        addButton = (AddRemoveButtonTextView)row.findViewById(R.id.addToPoiListTB);
        favoriteView = row.findViewById(R.id.favoriteIV);
        useInTripView = row.findViewById(R.id.useInTripIV);
        removeButton = (RemoveButtonTextView)row.findViewById(R.id.removeIV_ref);
        removeLayout = (ViewGroup)row.findViewById(R.id.removeIVRL);        
        photoView = (PositionImageView)row.findViewById(R.id.photoIV);
        visitedView = (TextView)row.findViewById(R.id.checkVisiteIV);
        deleteButton = (Button)rowView.findViewById(R.id.deleteBtn);
	}
	
	public void bind(Cursor rowData)
	{
		// A null cursor leaves the row showing whatever it was last bound to.
		if(rowData == null)
			return;

		// Featured
		featuredView.setVisibility(View.GONE);
		// The index must be above 0, so a missing column (-1) and a column at index 0 both skip
		// this block, leaving the featured mark hidden and the background as it was.
		if(adapter.featuredIndex > 0)
		{
			if(rowData.getInt(adapter.featuredIndex) == 1)
			{
				featuredView.setVisibility(View.VISIBLE);
				// Featured rows get a solid colour; other rows get the drawable with the selection
				// state.
				itemView.setBackgroundColor(adapter.activity.getResources().getColor(R.color.TGFeaturedColor));
			}
			else
			{
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}
		
		final int poiId = rowData.getInt(adapter.idIndex);
        
        // On lists that allow dates, the title is coloured main or grey depending on whether
        // isPoiOpen reports the point open.
        if (adapter.activity.allowsDates())
		{
			if (adapter.activity.isPoiOpen(poiId))
				titleView.setTextColor(adapter.activity.mainColor);
			else
				titleView.setTextColor(adapter.activity.greyColor);
		}
		
		this.poiId = poiId;
		
		// Configure the remove button
		RemoveButtonTextView removeView = removeButton;
		// The remove button appears only in edit mode on lists that allow empty content.
		if(adapter.editMode && adapter.activity.allowEmpty)
			removeView.setVisibility(View.VISIBLE);
		else
			removeView.setVisibility(View.GONE);
		removeView.setAdded(adapter.editMode && adapter.selectedPosition == poiId);
		
		// For example, with selectedPosition 42 in edit mode, only the row for poiId 42 shows the
		// delete button, and its distance view is hidden to make room.
		if(adapter.editMode && adapter.selectedPosition == poiId)
		{
			deleteButton.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.GONE);
		}
		else
		{
			deleteButton.setVisibility(View.GONE);
			distanceView.setVisibility(View.VISIBLE);
		}
        		
		// Read the data from the record
		final String title = rowData.getString(adapter.nameIndex);
		// A visit counts only when the visit's trip column equals the activity's startDay. For
		// example, visited 1 with trip 3 while startDay is 5 shows no check.
		boolean visited = rowData.getInt(adapter.visitedIndex) == 1;
		if(visited)
		{
			int visitDay = rowData.getInt(adapter.tripIndex);
			if(adapter.activity.startDay != visitDay)
				visited = false;
		}
		
		// Set photo
		boolean hasPhoto = adapter.activity.hasDistanceInfo || adapter.activity.allowEmpty && rowData.getInt(adapter.idMtripIndex) > 0 && rowData.getInt(adapter.showPictureIndex) == 1;
		if(hasPhoto)
		{
			thumbLayout.setVisibility(View.VISIBLE);
			// The symbol text is handed to photoView as its default text before the image is
			// loaded.
			photoView.defaultText = rowData.getString(adapter.symbolIndex);
			adapter.activity.loadImage(photoView, rowData.getString(adapter.pictureIndex), rowData.getInt(adapter.pictureIdMtripIndex));
		}
		else
		{
			thumbLayout.setVisibility(View.GONE);
		}
		
		// Check the visit
		if(visited)
		{
			visitedView.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the check's space in the row layout.
			visitedView.setVisibility(View.INVISIBLE);
		}
		
		titleView.setText(title);

		// Set rating
		if(adapter.activity.showExtraInfo)
		{
			ratingView.setVisibility(View.VISIBLE);
			float rating = rowData.getFloat(adapter.ratingIndex);
			ratingView.setRating(rating, true);
		}
		else
		{
			ratingView.setVisibility(View.INVISIBLE);
		}
		
		// Set favorite
		if(!adapter.activity.allowEmpty && rowData.getFloat(adapter.favoriteIndex) == 1)
		{
			favoriteView.setVisibility(View.VISIBLE);
		}
		else
		{
			favoriteView.setVisibility(View.INVISIBLE);
		}
		
		// Set "used in trip" information
		useInTripView.setVisibility(rowData.getInt(adapter.usedInTripIndex) == 1 ? View.VISIBLE : View.INVISIBLE);

		// Set addrress (POI type here!!)
        addressView.setText(rowData.getString(adapter.categoryNameIndex));
        
        // CityArea
        MarkerFactory.setMunicipalityAndArea(cityAreaView, adapter.showDistance, rowData, adapter.municipalityIndex, adapter.cityAreaIndex);
        
		// Set distance (if available in the record)
		if(rowData instanceof MatrixCursor){
			// A MatrixCursor carries the distance as display text, so it is shown as is.
			distanceView.setText(rowData.getString(adapter.distanceIndex));
		}
		else if(adapter.activity.lastLocation != null && adapter.distanceIndex != -1)
		{
			// With a known location and a distance column, the stored value is treated as an
			// angle, converted to meters and then formatted.
			String distance = GeoUtils.formatDistance(adapter.activity.getApplicationContext(), GeoUtils.angleToMeters(rowData.getDouble(adapter.distanceIndex)), adapter.activity.hasLocationAccess);
			distanceView.setText(distance);
		} else if(adapter.activity.lastLocation != null) {
			double lon = rowData.getDouble(adapter.longitudeIndex);
			double lat = rowData.getDouble(adapter.latitudeIndex);
			// Without a distance column, the distance is computed from the last location to the
			// row's latitude and longitude.
			double meters = GeoUtils.distanceMeters(adapter.activity.lastLocation.getLatitude(), adapter.activity.lastLocation.getLongitude(), lat, lon);
			String distance = GeoUtils.formatDistance(adapter.activity.getApplicationContext(), meters, adapter.activity.hasLocationAccess);
			distanceView.setText(distance);
		} else
		{
			// With no last location, the distance text is cleared, so a recycled row never shows a
			// stale distance.
			distanceView.setText("");
		}
		
		// Price range
		int priceRange = rowData.getInt(adapter.priceRangeIndex);
		// Only positive price levels are drawn. A level of 0 or less hides the icon but keeps its
		// space.
		if(priceRange > 0)
		{
			priceRangeView.setLevel(priceRange, false);
			priceRangeView.setVisibility(View.VISIBLE);
		}
		else
		{
			priceRangeView.setVisibility(View.INVISIBLE);
		}
		
		// Configure the add button
		addButton.setVisibility(View.VISIBLE);
		inTrip = rowData.getInt(adapter.usedInTripIndex) == 1;
		// added stays true unless the row is marked usedInTrip and the trip database holds this
		// point for the chosen day. In that case it becomes false, the same state the click
		// handler sets after a successful add.
		boolean added = true;
		if(inTrip)
		{
			// Offer removal when the poi is in the trip database for this day
			if(adapter.activity.tripDatabase.isInTrip(poiId, adapter.activity.startMonth, adapter.activity.startYear, adapter.activity.startDay))
				added = false;
		}
		addButton.setAdded(added);
	}
}
