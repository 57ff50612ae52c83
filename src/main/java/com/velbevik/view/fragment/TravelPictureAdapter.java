/*
 * Shows a cursor of trip pictures as rows whose image comes from the string in column 1, and opens
 * the full-screen photo viewer on a tap. newView inflates the row, stores a TravelUserViewHolder
 * as its tag and attaches a click listener that reads that holder. bindView runs each time a row
 * is shown or reused and writes the current cursor values into the holder. A tap therefore always
 * uses the data of the row's last binding.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.view.GuideTripActivityAlbumActivity;
import com.quito.guide.R;

final class TravelPictureAdapter extends ResourceCursorAdapter 
{
	final TripActivityFragmentTravel travel;

	/*Expected column indexes*/
	private int nameColumn = 1;
	private int pictureIdColumn = 2;
	private int captionColumn = 3;

	TravelPictureAdapter(final TripActivityFragmentTravel travel, final Cursor cursor) 
	{
		super(travel.getActivity().getApplicationContext(), R.layout.trip_activity_fragment_picture_travel_row, cursor, 0);
		this.travel = travel;
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) 
	{
		// Inflate the layout resource that'll be returned
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.trip_activity_fragment_picture_travel_row, parent, false);

		final TravelUserViewHolder holder = new TravelUserViewHolder(this.travel, row);

		row.setTag(holder);

		row.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View view) 
			{
				Navigator.getInstance().startPhotoFullScreen(
						travel.getActivity(), 
						holder.itemIndex, 
						null, 
						holder.rowIndex, 
						GuideTripActivityAlbumActivity.class);
			}}
				);
		return row;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) 
	{
		TravelUserViewHolder holder = (TravelUserViewHolder)view.getTag();

		// Indexes are fixed, so the query must keep this column order. Column 0 fills the section,
		// column 2 the picture id passed to the viewer as its row index, and the cursor position
		// becomes the item index the viewer opens at.
		holder.sectionIndex = cursor.getInt(0);
		holder.rowIndex = cursor.getInt(this.pictureIdColumn);
		holder.itemIndex = cursor.getPosition();
		
		final String imageUrl = cursor.getString(this.nameColumn);
		cursor.getString(this.captionColumn);
		if (!this.travel.isFinishing())
		{
			this.travel.getImageLoader().display(
					imageUrl,
					holder.userPicView,
					this.travel.getImageOptions(),
					this.travel.getActivity().getApplicationContext(),
					false, false, false);
		}
	}
}
