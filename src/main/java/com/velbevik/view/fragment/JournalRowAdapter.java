/*
 * Binds trip journal rows from a cursor into the main journal list, filling in the title, counts,
 * date range and cover photo. Each new row gets a JournalRowViewHolder, a touch listener that
 * leaves selection mode, and a delete listener. All of them share this adapter's fragment, whose
 * inSelectionMode and selectedId decide which row shows the delete panel.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import java.util.Date;
import java.util.Locale;

final class JournalRowAdapter extends ResourceCursorAdapter {
	final GuideTripJournalMainFragment fragment;
	/**
	 * Columns are read by fixed position, so the cursor must list id, title, note count, picture
	 * count, start, end, path and place count in that order. The indices stay unset until the
	 * first non-null cursor arrives.
	 */
	private int titleColumn;
	private int noteCountColumn;
	private int pictureCountColumn;
	private int startDateColumn;
	private int endDateColumn;
	private int pathColumn;
	private int idColumn;
	private int placeCountColumn;
	
	public JournalRowAdapter(final GuideTripJournalMainFragment fragment) {
		// Starts with no cursor; one arrives later through changeCursor or swapCursor.
		super(fragment.getActivity(), R.layout.guide_trip_journal_main_activity_row, null, 0);
		this.fragment = fragment;
		updateColumnIndices(null);
		// Resets the fragment's list selection to the first row.
		fragment.getListState().setSelection(0);
	}
	
	private void updateColumnIndices(final Cursor cursor) {
		if (cursor != null) {
			this.idColumn = 0;
			this.titleColumn = 1;
			this.noteCountColumn = 2;
			this.pictureCountColumn = 3;
			this.startDateColumn = 4;
			this.endDateColumn = 5;
			this.pathColumn = 6;
			this.placeCountColumn = 7;
		}
	}
	
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		View v;
		final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.guide_trip_journal_main_activity_row, parent, false);
		final JournalRowViewHolder viewHolder = new JournalRowViewHolder(fragment, v);
		if (v != null) {
			v.setOnTouchListener(new JournalRowTouchListener(this));
		}
		viewHolder.deleteButton.setOnClickListener(new JournalDeleteClickListener(this, viewHolder));
		v.setTag(viewHolder);
		return v;
	}
	
	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		// tripId is stored on the holder so the delete listener of a recycled row acts on the
		// journal currently bound to it.
		final JournalRowViewHolder holder = (JournalRowViewHolder) view.getTag();
		//memorize id
		holder.tripId = cursor.getInt(idColumn);
		final int tripId = holder.tripId;
		holder.titleView.setText(cursor.getString(titleColumn));
		//places
		final int placeCount = cursor.getInt(placeCountColumn);
		holder.placeCountView.setText(fragment.getString(R.string.decimalValue__place_s_, placeCount));
		//notes
		final int noteCount = cursor.getInt(noteCountColumn);
		holder.noteCountView.setText(fragment.getString(R.string.decimalValue__note_s_, noteCount));
		//pictures
		final int pictureCount = cursor.getInt(pictureCountColumn);
		
		holder.pictureCountView.setText(fragment.getString(R.string.decimalValue__picture_s_, pictureCount));
		// Both timestamps go through AppUtils.shiftTimeZone with the flag true, so the comparison
		// and the display both use the shifted time.
		final Date startDate = new Date(AppUtils.shiftTimeZone(new Date(cursor.getLong(startDateColumn)).getTime(), true));
		final Date endDate = new Date(AppUtils.shiftTimeZone(new Date(cursor.getLong(endDateColumn)).getTime(), true));
		// One date is shown when both fall on the same calendar day. Otherwise, e.g. a trip from
		// the 3rd to the 5th shows the start and end joined by " | ", each formatted with the
		// fragment's date format and upper-cased.
		if (startDate.getDate() == endDate.getDate() && startDate.getMonth() == endDate.getMonth() && startDate.getYear() == endDate.getYear()) {
			holder.dateView.setText(holder.fragment.dateFormat.format(startDate).toUpperCase(Locale.getDefault()));
		} else {
			holder.dateView.setText(holder.fragment.dateFormat.format(startDate).toUpperCase(Locale.getDefault()) + " | " 
					+ holder.fragment.dateFormat.format(endDate).toUpperCase(Locale.getDefault()));
		}
		//delete element
		if (!fragment.inSelectionMode || tripId < 0 || fragment.selectedId != tripId) {
			// Hidden unless selection mode is on, tripId is non-negative and it equals selectedId.
			holder.deleteLayout.setVisibility(View.GONE);
		} else {
			holder.deleteLayout.setVisibility(View.VISIBLE);
		}
		//image
		final String path = cursor.getString(pathColumn);
		// Rows with pictures display an image from the path after MtripUtils.replaceThbWithLocal.
		// Rows without any clear every photo drawable and hide the view.
		if (pictureCount > 0) {
			fragment.getItemMenu().display(MtripUtils.replaceThbWithLocal(path), holder.photoView, fragment.getTertiaryDao(), fragment.getActivity().getApplicationContext(), false, false, false);
		} else {
			holder.photoView.setBackgroundDrawable(null);
			holder.photoView.setImageBitmap(null);
			holder.photoView.setBackgroundResource(0);
			holder.photoView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void changeCursor(final Cursor cursor) {
		updateColumnIndices(cursor);
		super.changeCursor(cursor);
	}
	
	@Override
	public final Cursor swapCursor(final Cursor cursor) {
		updateColumnIndices(cursor);
		return super.swapCursor(cursor);
	}
}
