/*
 * Supplies the full subject list in a dialog. The factory sets facebook-session to true in the
 * arguments. The loader replaces the base one so that it drops rows typed coupon, tour or
 * activity. View creation, loading callbacks and click handling all come from SubjectListFragment.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.util.AppConstants;
import com.velbevik.util.StringUtils;

import java.util.ArrayList;

public class AllSubjectsFragment extends SubjectListFragment {
	
	
	
	public static AllSubjectsFragment createAllSubjects() {
		AllSubjectsFragment f = new AllSubjectsFragment(); 
		Bundle args = new Bundle(); 
		args.putBoolean("facebook-session", true);
		f.setArguments(args);
		return f;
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
				// Forces a fresh query every time the loader starts instead of reusing a cached
				// result.
				this.forceLoad();
			}

			// Retrieve the subjects from the DB
			private ArrayList<OsmPoi> loadSubjects() {
				Cursor cursor =  null;
				ArrayList<OsmPoi> list = new ArrayList<OsmPoi>();

				try {
					cursor = getPrimaryDao().getSubjectsCursor(true);
					OsmPoi poi = null ;
					while(cursor!=null && cursor.moveToNext()) {

						try {
							int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
							String type = cursor.getString(cursor.getColumnIndex("ZTYPE"));

							// Keeps rows whose id is below 900000 and whose type is none of the
							// three excluded values, compared ignoring case. A null type passes,
							// because equalsIgnoreCase(null) is false. For example, id 12 with
							// type "Tour" is dropped.
							if (id < 900000 && !"coupon".equalsIgnoreCase(type) && !"tour".equalsIgnoreCase(type) && !"activity".equalsIgnoreCase(type)) {

								String mac = cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
								String aic = cursor.getString(cursor.getColumnIndex("ZA_ICONCOLOR"));
								String symb = cursor.getString(cursor
										.getColumnIndex("ZSYMBOL"));

								poi = new OsmPoi();

								poi.symbol = (StringUtils.isEmpty(symb)) ? AppConstants.SPECIAL_CHAR : symb;
								poi.title = cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION"));
								poi.id = id;
								// parseColor throws on a malformed or null color string, and the
								// per-row catch turns that into skipping just this row.
								poi.mainColor = Color.parseColor(mac);
								poi.iconColor = Color.parseColor(aic);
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
