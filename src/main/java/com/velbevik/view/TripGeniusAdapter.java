/*
 * Cursor adapter that lists categories, each with a seek bar for its intensity preference.
 * Intensities are read from AppPreferences into intensityMap when the adapter is built or its
 * cursor changes, defaulting to 2.5. bindView sets each bar from that map, and releasing a bar
 * writes the new value to both the preferences and the map. Progress and intensity differ by a
 * factor of 24, so 2.5 shows as 60 and progress 48 stores 2.0.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.velbevik.model.DefaultFloatMap;
import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

final class TripGeniusAdapter extends ResourceCursorAdapter {
	/**
	 * Resolved in loadIntensities, which bindView relies on, so each cursor must pass through it
	 * before binding.
	 */
	private int nameColumnIndex, categoryIdColumnIndex;
	final DefaultFloatMap intensityMap = new DefaultFloatMap();
	final TripGeniusActivity activity;

	TripGeniusAdapter(TripGeniusActivity activity, Cursor cursor) {
		super(activity.getApplicationContext(), R.layout.trip_genius_items, cursor);
		this.activity = activity;
		loadIntensities(cursor);
	}
	
	private void loadIntensities(Cursor c) {
		if (c != null) {
			categoryIdColumnIndex = c.getColumnIndex("ZCATEGORY_ZIDMTRIP");
			// Walks each row from the cursor's current position, keying each intensity by category
			// id, so category 7 is stored under U_INTENSITY_7.
			while (c != null & c.moveToNext()) {
				String key = "U_INTENSITY_" + c.getInt(categoryIdColumnIndex);
				intensityMap.put(key, AppPreferences.getFloat(activity.getApplicationContext(), key, 2.5f));
			}
			nameColumnIndex = c.getColumnIndex("ZCATEGORY_ZNAME");
		}
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = layoutInflater.inflate(R.layout.trip_genius_items, parent, false);
		final TripGeniusViewHolder holder = new TripGeniusViewHolder(this, rowView);
		holder.intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only when the touch ends, not on every progress step; the map copy keeps
				// later rebinds showing the new value.
				AppPreferences.putFloat(activity.getApplicationContext(),
						"U_INTENSITY_" + holder.categoryId, (float) (seekBar.getProgress() / 24.0));
				//update adapter
				intensityMap.put("U_INTENSITY_" + holder.categoryId, (float) (seekBar.getProgress() / 24.0));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		rowView.setTag(holder);
		return rowView;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		TripGeniusViewHolder holder = (TripGeniusViewHolder) view.getTag();
		holder.categoryId = cursor.getInt(categoryIdColumnIndex);
		String catName = cursor.getString(nameColumnIndex);
		holder.itemName.setText(catName);
		holder.intensitySeekBar.setProgress((int) (intensityMap.getFloat("U_INTENSITY_" + holder.categoryId) * 24.0));
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// Columns and intensities are refreshed before the base class takes the new cursor and
		// redraws.
		loadIntensities(cursor);
		super.changeCursor(cursor);
	}

}
