/*
 * Lists trip POIs from a cursor and, on a tap, records the chosen POI in the travel fragment's
 * settings before starting the related-POI guide screen. The title (2) and subtitle (1) indexes
 * are fixed. The share id column is looked up by name in the constructor and again in swapCursor,
 * so it follows each new cursor. newView builds the row and its click listener around a
 * RowViewHolder. bindView fills that holder with the cursor's id, position and share id, which the
 * listener reads at tap time.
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
import com.velbevik.view.GuideHtmlPoiTripActivity;
import com.velbevik.view.GuideHtmlUserPoiRelatedFromTripActivity;
import com.velbevik.view.LocalizedLabels;
import com.velbevik.view.RowViewHolder;
import com.quito.guide.R;

/*
 * Travel activity row adapter providing a new row for each POI
 */
final class TravelRowAdapter extends ResourceCursorAdapter 
{
	final TripActivityFragmentTravel travel;

	private int titleColumn = 2;
	private int subtitleColumn = 1;

	private int shareIdColumn;

	TravelRowAdapter(final TripActivityFragmentTravel travel, final Cursor cursor, final Context context) 
	{
		super(context, R.layout.trip_activity_fragment_travel_row, cursor, 0);
		this.travel = travel;
		this.readColumns(cursor);	
	}

	private void readColumns(final Cursor cursor)
	{	
		if (cursor != null) 
		{
			this.shareIdColumn = cursor.getColumnIndex("ZA_ZIDSHARE");
		}
	}

	@Override
	public Cursor swapCursor(final Cursor cursor)
	{
		// The index is read before the swap, so it already matches the new cursor when rows are
		// bound from it.
		this.readColumns(cursor);

		return super.swapCursor(cursor);
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) 
	{
		// Inflate the layout resource that'll be returned
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.trip_activity_fragment_travel_row, parent, false);

		final RowViewHolder holder = new RowViewHolder(row);
		row.setTag(holder);

		row.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(final View view) 
			{
				LocalizedLabels activity = (LocalizedLabels)travel.getActivity();
				String guideActivityName = GuideHtmlPoiTripActivity.class.getName();
				// Each key joins one of the activity's label strings with the guide activity's
				// class name. The hint flag is set, the subtitle flag is cleared, and the POI id
				// and list position are stored next to the detail-view flag and share id.
				travel.settings.putBoolean(activity.getHint() + guideActivityName, true);
				travel.settings.putBoolean(activity.getSubtitle() + guideActivityName, false);
				travel.settings.putInt(activity.getCategory() + guideActivityName, holder.poiId);
				travel.settings.putInt(activity.getPositionKey() + guideActivityName, holder.position);
				travel.settings.putBoolean("KY_IS_DETAIL_VIEW_OPEN", true);

				travel.settings.putInt("ID_SHARE_POI" + guideActivityName, holder.rowIndex);

				Navigator.getInstance().startGuideActivity(travel.getActivity(), GuideHtmlUserPoiRelatedFromTripActivity.class);
			}}
				);
		return row;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) 
	{
		RowViewHolder holder = (RowViewHolder)view.getTag();
		holder.poiId = cursor.getInt(0);
		holder.position = cursor.getPosition();
		holder.rowIndex = cursor.getInt(this.shareIdColumn);

		holder.titleView .setText(cursor.getString(this.titleColumn));
		holder.subjectView .setText(cursor.getString(this.subtitleColumn));
	}
}
