/*
 * Lets the user pick one subject from a list narrowed by a caller-supplied string. createForData
 * stores that string under KY_DATA, and the loader passes it to getFilteredSubjectsCursor and also
 * reads each row's ZPOSITION. Clicks are reported through OnSubjectSelectedListener rather than
 * the base click listener. A row whose adapter item is a SectionHeaderItem produces no selection.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.util.AppConstants;
import com.velbevik.util.StringUtils;

import java.util.ArrayList;

public class SubjectPickerFragment extends SubjectListFragment {
	
	public static SubjectPickerFragment createForData(String data) {
		SubjectPickerFragment f = new SubjectPickerFragment();
		Bundle args = new Bundle(); 
		args.putBoolean("facebook-session", true);
		args.putString("KY_DATA", data);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isActivityGone()) {
			if (this.getParentFragment() instanceof OnSubjectSelectedListener) {
				// The adapter item at the clicked position decides whether this row is a section
				// header.
				Object o = adapter.getItem(position);
				if (! (o instanceof SectionHeaderItem)) {
					((OnSubjectSelectedListener) this.getParentFragment()).onSubjectSelected((int) id);
				}
			} else if (this.getActivity() instanceof OnSubjectSelectedListener) {
				Object o = adapter.getItem(position);
				if (! (o instanceof SectionHeaderItem)) {
					((OnSubjectSelectedListener) this.getActivity()).onSubjectSelected((int) id);
				} 
			}
			// Runs for every click, including header taps and hosts that implement neither
			// listener.
			dismiss();
		}
	}
	
	
	@Override
	public Loader<ArrayList<OsmPoi>> onCreateLoader(int arg0, Bundle arg1) {
		return new AsyncTaskLoader<ArrayList<OsmPoi>>(getActivity()) {

			@Override
			public ArrayList<OsmPoi> loadInBackground() {
				return loadSubjects();
			} 
			
			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				this.forceLoad();
			}

			// Retrieve the subjects from the DB
			private ArrayList<OsmPoi> loadSubjects() {
				Cursor cursor =  null;
				ArrayList<OsmPoi> list = new ArrayList<OsmPoi>();

				try {
					// KY_DATA is read back from the arguments set by createForData; a fragment
					// built without that key passes null.
					cursor = getPrimaryDao().getFilteredSubjectsCursor(getArguments().getString("KY_DATA"));
					OsmPoi poi = null ;
					while(cursor!=null && cursor.moveToNext()) {

						try {
							int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
							// Same 900000 id cutoff as the base loader, with no type exclusion.
							if (id < 900000) {

								String mac = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
								String aic = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
								String symb = cursor.getString(cursor
										.getColumnIndex("ZSYMBOL"));

								poi = new OsmPoi();

								poi.symbol = (StringUtils.isEmpty(symb)) ? AppConstants.SPECIAL_CHAR : symb;
								poi.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
								poi.id = id;
								poi.mainColor = Color.parseColor(mac);
								poi.iconColor = Color.parseColor(aic);
								// If ZPOSITION cannot be read, the catch below skips the whole
								// row, the same as for a bad color.
								poi.position = cursor.getInt(cursor.getColumnIndex("ZPOSITION"));
								list.add(poi);
							}

						} catch (Exception ex) {
						}
					}

				} catch (Exception ex) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				return list;
			}
		};
	}
	 
}
