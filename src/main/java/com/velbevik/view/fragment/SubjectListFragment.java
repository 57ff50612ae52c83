/*
 * Shows the subject list as a dialog, fills a ListView from a background loader and reports the
 * tapped subject id. onCreateView inflates the layout, registers click handling and starts loader
 * 0, and onLoadFinished wraps the loaded OsmPoi list in a SubjectAdapter. A click goes to the
 * parent fragment if it implements OnSubjectClickListener, otherwise to the activity, and the
 * dialog is then dismissed. Subclasses override the factory, the loader query or the click
 * contract.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.osm.geo.OsmPoi;
import com.velbevik.util.AppConstants;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.ArrayList;

public class SubjectListFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<ArrayList<OsmPoi>>,
		AdapterView.OnItemClickListener {
 
	private boolean facebookSession;

	private ListView listView;  
	protected SubjectAdapter adapter;

	public static SubjectListFragment newInstance() {
		SubjectListFragment f = new SubjectListFragment(); 
		Bundle args = new Bundle(); 
		args.putBoolean("facebook-session", false);
		f.setArguments(args);
		return f;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by a factory such as newInstance; without them getArguments()
		// returns null and this line throws.
		this.facebookSession = this.getArguments().getBoolean("facebook-session");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Release the view references
		adapter = null;
		listView = null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_view_v3, container);
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// If a loader with id 0 already exists, for example after the view is recreated, the
		// LoaderManager reuses it and delivers its last result again instead of starting a new
		// load.
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	public void onLoadFinished(final Loader<ArrayList<OsmPoi>> loader, final ArrayList<OsmPoi> data) {
		if (listView != null && !isActivityGone()) {
			adapter = new SubjectAdapter(this, data,
				getActivity().getApplicationContext());
		 
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onLoaderReset(final Loader<ArrayList<OsmPoi>> loader) {
		if (listView != null && !isActivityGone()) {
			listView.setAdapter(null);
			adapter = null;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (!isActivityGone()) {
			// The parent fragment takes precedence over the activity. The id passed on is the
			// adapter's row id narrowed to int, and the dialog is dismissed even when neither host
			// implements the listener.
			if (this.getParentFragment() instanceof OnSubjectClickListener) {
				((OnSubjectClickListener) getParentFragment()).onSubjectClick((int) id);
			} else if (this.getActivity() instanceof OnSubjectClickListener) {
				((OnSubjectClickListener) getActivity()).onSubjectClick((int) id);
			}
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
				// Forces a reload on every start, so each start queries the database again.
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

						// Any exception while reading a row, such as an unreadable column or a
						// color that parseColor rejects, skips that row only.
						try {
							int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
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
								list.add(poi);
							}

						} catch (Exception ex) {
						}
					}

				} catch (Exception ex) {

				} finally {
					// The cursor is closed in finally, so it is released even after a failure. The
					// list, possibly partial, is still returned and is never null.
					if (cursor != null) {
						cursor.close();
					}
				}

				return list;
			}
		};
	}
	
}
