/*
 * Nearby-places list screen with a compass arrow on each row. initList runs once, guarded by
 * isReady. It builds a row of subject buttons from the subjects cursor, picks a valid subject, and
 * starts loader 0, whose cursor feeds NearbyPoiAdapter. A new location fix or a subject change
 * restarts that loader when the subclass reports a reload is needed, and setLevel turns the
 * compass on each visible row. Preference keys are built from the runtime class name and the app
 * name: onPause saves the first visible row, onResume restores it, and handleBack clears the keys
 * and stops that saving.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.RadiusCursor;
import com.velbevik.osm.views.markers.RouteMapView;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppConstants;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractGuideAroundActivity extends AbstractCompassActivity 
implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, LocalizedLabels{

	/**
	 * Becomes true only at the end of initList's successful branch; reloads and isActive depend on
	 * it.
	 */
	protected boolean isReady = false;
	protected Location lastLocation;
	private ViewGroup subjectsContainer;
	/**
	 * -1 means no valid subject; populateSubjects replaces it with the first valid subject it
	 * finds.
	 */
	protected int selectedSubjectId;
	/**
	 * Set by handleBack, and after that onPause no longer saves the scroll position.
	 */
	private boolean resetRequested = false;
	/**
	 * This value and visibleItemCount are written by onScroll and read by onScrollStateChanged.
	 */
	private int firstVisibleIndex;
	
	private TextView titleView;

	private LayoutInflater inflater;
	boolean isFavoriteSubject;
	String subjectName;
  

	private int scrollState;
	private int visibleItemCount;
	boolean metricUnits;
	
	/**
	 * Caches one closed/open answer per place id for the activity's lifetime, so later calls for
	 * the same id ignore the date passed in.
	 */
	private SparseBooleanArray dateCache = new SparseBooleanArray();
	private boolean isScrolling = false;

	private ListView listView;

	protected NearbyPoiAdapter adapter;

	int lightGreyColor;
	int mainColor;
	int defaultSubjectId;
	public Date startTime;

	protected abstract boolean isSubjectValid(int id);
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Subject toggle buttons stay disabled until onLoadFinished delivers the cursor.
		setSubjectsEnabled(false);
		// loads the places of the selected subject in the background
		return new CursorLoaderBase(this) {

			@Override
			public final Cursor loadInBackground() {
				return loadCursor();
			}

			@Override
			public final Cursor loadCursor() {
				Cursor cursor = null;
				try {
					cursor = AbstractGuideAroundActivity.this.createQuery().queryGuides(null, AbstractGuideAroundActivity.this.selectedSubjectId,
							null, null, null, AbstractGuideAroundActivity.this.tripDatabase, null, 1, null, -1);
				} catch (Exception e) {
				}
				return cursor;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// While finishing, the cursor is not swapped in and the subject buttons stay disabled.
		if (!isFinishing()) {
			
			setSubjectsEnabled(true);
			adapter.swapCursor(cursor);
			
		}
	}
	
	abstract void onItemSelected(int id, int position); 
	
	
	
	@Override
	protected void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.guide_near_by_activity);
		lightGreyColor = getResources().getColor(R.color.TGLightGreyColor);
		mainColor = getResources().getColor(R.color.mainColor);
		
		startTime = Calendar.getInstance().getTime();
		// When shouldLoadOnCreate is overridden to return false, the subclass must call initList
		// itself.
		if (shouldLoadOnCreate()) {
			initList();
		}
	}
	
	
	@Override
	protected void onResume() {
		
		// The saved row is restored before super.onResume runs.
		restoreSelection();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(0);
		
		if (dateCache != null) {
			dateCache.clear();
			dateCache = null;
		}
		
		
		titleView = null;
		
		// Cursors are closed before the adapter and list are detached.
		if (listView != null) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null && listAdapter instanceof NearbyPoiAdapter) {
				Cursor c = ((NearbyPoiAdapter)listAdapter).getCursor();
				if (c != null)
					c.close();
			}
		}
		
		if (adapter != null) {
			Cursor cursor  = adapter.getCursor();
			if (cursor != null)
				cursor.close();
			adapter.changeCursor(null);
			adapter = null;
			
		}
		removeDialog(3);
		lastLocation = null;

		
		subjectName = null;
		
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
			
		}
		inflater = null;
		subjectsContainer = null;
		
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (isFinishing())
			return;
		super.onLocationChanged(location);
		// Only a fix that differs from the last one updates lastLocation, and a reload also needs
		// the adapter and isReady.
		if (location != null && !GeoUtils.isSameFix(lastLocation, location)) {
			lastLocation = location;
			if (adapter != null && isReady) {
				reloadCursor();
			}
			
		}
		
	}
	
	protected final void restoreSelection() {
		if (listView != null) {
			int current = settings.getInt(getCurrentSelectionKey(), 0);
			// A saved index outside the current rows is ignored; for example, a saved 7 with 5
			// rows leaves the list where it is.
			if (current >= 0 && listView.getAdapter() != null && listView.getAdapter().getCount() > current) {
				listView.setSelection(current);	
				((NearbyPoiAdapter)listView.getAdapter()).notifyDataSetChanged();
			}	
				
		}
	}
	
	public boolean shouldLoadOnCreate() {
		return true;
	}
	
	/**
	 * Synchronized, and the isReady guard makes repeat calls return at once, but only after a
	 * subject was found.
	 */
	protected final synchronized void initList()  {
		if (isReady) //Avoid entering here more than once
			return;
		getTripDao();
		subjectsContainer = (ViewGroup) findViewById(R.id.icon_subjects_list);
		Context applicationContext = getApplicationContext();
		metricUnits = AppPreferences.usesMetricUnits(getApplicationContext());
		adapter = new NearbyPoiAdapter(this);
		this.selectedSubjectId = settings.getInt(getCurrentSubjectKey());
		
		// An invalid stored subject is reset to -1, so populateSubjects picks the first valid
		// subject instead.
		if (!isSubjectValid(selectedSubjectId))
			selectedSubjectId = -1;
		
		populateSubjects();
		
		// Still -1 after populateSubjects means no subject is usable: the keys are cleared and the
		// guide is opened, and isReady stays false.
		if (selectedSubjectId == -1) {
			settings.remove(getCurrentSelectionKey());
			settings.remove(getCurrentSubjectKey());
			settings.remove(getCategory());
			if (this instanceof GuideAroundMeActivity) {
				MtripUtils.showLongToast(this, R.string.There_are_no_places_around_your_current_location__);
			}
			Navigator.getInstance().startGuide(this);
		} else {
			
			selectSubject(selectedSubjectId, false);
			
			defaultSubjectId = tripDatabase.loadTrip(true, true, true).tripId;
			listView = (ListView) findViewById(R.id.guideBrowserLV);

			listView.setAdapter(adapter);

			// The adapter is attached before loader 0 starts, because onLoadFinished swaps the
			// cursor into it.
			getSupportLoaderManager().initLoader(0, null, this);
			
			listView.setFocusableInTouchMode(false);
			listView.setItemsCanFocus(false);
			listView.setTextFilterEnabled(true);
			listView.setOnScrollListener(this);
			listView.setAnimationCacheEnabled(false);
			listView.setScrollingCacheEnabled(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				 
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					onItemSelected((int) arg3, arg2);
				}
			}); 	
				
			
			
			View mapBtn = findViewById(R.id.mapBtn);
			
			if (AppConfig.isCategoryPoiTranslated(applicationContext)) {
				mapBtn.setVisibility(View.GONE);
			}		
			// The listener is installed even when the button is hidden.
			mapBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only positive subject ids mark their map layer as enabled before the map
					// opens.
					if (selectedSubjectId > 0)
						settings.putBoolean(RouteMapView.confSubjectKey(selectedSubjectId), true);
					onShowMap();
				}
			});
			
			
			// Without a fix yet, a recent stored location is used when a load is pending.
			if (pendingLoad  && lastLocation == null) {
				
				lastLocation = GeoUtils.findRecentLocation(applicationContext);
			}
			
			
			
			titleView = (TextView) findViewById(R.id.titleGuideBrowserActivity);
			
			
			// Set last, so isActive and location reloads wait for a fully built list.
			isReady = true;
		}
		
	}
	
	
	protected abstract void onShowMap();
	
	@Override
	public final String getCurrentSubjectKey() {
		// Keys use getClass(), so each concrete subclass keeps its own preferences.
		return "KY_CURRENT_SUBJECT_" + getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	private String getCurrentSelectionKey() {
		return "current_selection_" + getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}


	@Override
	public final String getCategory() {
		return "id_poi_key_of_br_" + getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final String getPositionKey() {
		return "CURRENT_POSITION_POI_" + getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	@Override
	public final  String getHint() {
		return "KY_HAS_VIEW_PAGER_" + getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName();
	}
	
	
	/**
	 * Rebuilds the subject row, adding one button per row whose ZTYPE is not "free_text" and whose
	 * id passes isSubjectValid. Columns 0, 2 and 4 give the id, colour and symbol. Every button
	 * starts light grey, and the subject colour is kept in the hack_tag_sticky tag for
	 * selectSubject. A row that fails is skipped, and the method always returns true.
	 */
	@SuppressWarnings("deprecation")
	protected boolean populateSubjects() {
		
		
		subjectsContainer.removeAllViews();
		TextView button;  
		int padding = StringUtils.dpToPx(10, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);

		Cursor subjects = null;
		try {
			subjects = getTripDao().getSubjectsCursor(false);
			if (subjects != null && subjects.getCount() > 0) {				
				while (subjects.moveToNext()) {
					
					try {
						int subjectId = subjects.getInt(0);
						String type = subjects.getString(subjects.getColumnIndex("ZTYPE"));
						if (!"free_text".equalsIgnoreCase(type)  && isSubjectValid(subjectId)) {
							if (selectedSubjectId == -1)
								selectedSubjectId = subjectId;
							String colorString = subjects.getString(2);
							String symbol = subjects.getString(4);
							String key = "CONF_SUBJECT_" + subjectId;
							if (inflater == null)
								inflater  = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							
							button = (TextView)inflater.inflate(R.layout.guide_browser_around_subject, subjectsContainer, false);
							button.setTextColor(Color.WHITE);
							// A blank symbol falls back to AppConstants.SPECIAL_CHAR, and a blank
							// colour falls back to ultra-light grey.
							if (StringUtils.isBlank(symbol))
								symbol = AppConstants.SPECIAL_CHAR;
							button.setText(symbol);
							int subjectColor;
							if (StringUtils.isBlank(colorString)) {
								subjectColor = getResources().getColor(R.color.TGUltraLightGreyColor);
							} else {
								subjectColor = StringUtils.parseColor(colorString);
							}
							button.setBackgroundColor(getResources().getColor(R.color.TGUltraLightGreyColor));
							subjectsContainer.addView(button, params);
							button.setId(subjects.getCount());
							button.setOnClickListener(new AroundItemClickListener(this, subjectId));
							button.setTag(key.toLowerCase(Locale.getDefault()));
							button.setTag(R.string.Subject, Integer.valueOf(subjectId));
							button.setTag(R.string.hack_tag_sticky, Integer.valueOf(subjectColor));
							
						}
					} catch (Exception ex) {
						
					}
				}
			}
			
		} catch (Throwable e) {
			// a failing subjects query leaves the container as it is
		} finally {
			if (subjects != null) {
				subjects.close();
			}
		}
		return true;
	}
	

	/**
	 * Returns early for -1 or while finishing. For example, with buttons for subjects 3 and 5 and
	 * subjectId 9, button 3 is highlighted while selectedSubjectId becomes 9.
	 */
	void selectSubject(int subjectId, boolean invokeReload) {
		if (subjectId == -1 || isFinishing()) {
			return;
		}
		isFavoriteSubject = tripDatabase.showsPicture(subjectId);
		subjectName = tripDatabase.getSubjectSymbol(subjectId);
		boolean selectedFound = false;
		TextView button;
		int count = subjectsContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = subjectsContainer.getChildAt(i);
			if (child instanceof TextView) {
				button = (TextView) child;
				// Every TextView child needs an Integer Subject tag, or this cast fails.
				boolean isSelected = ((Integer) button.getTag(R.string.Subject)).intValue() == subjectId;
				if (isSelected) {
					selectedFound = true;
				}

				button.setBackgroundColor(isSelected ? ((Integer) button.getTag(R.string.hack_tag_sticky)).intValue() : getResources().getColor(R.color.TGUltraLightGreyColor));
			}
		}

		if (!selectedFound && count > 0) {
			button = (TextView) subjectsContainer.getChildAt(0);
			button.setBackgroundColor((Integer) button.getTag(R.string.hack_tag_sticky));
		}

		selectedSubjectId = subjectId;
		if (invokeReload)
			reloadCursor();
	}
	
	/**
	 * Restarts loader 0 only when the subclass reports that a reload is needed.
	 */
	private void reloadCursor() {
		if (isReloadNeeded()) {
			getSupportLoaderManager().restartLoader(0, null, AbstractGuideAroundActivity.this);	
		}
	}

	protected abstract boolean isReloadNeeded();
	
	
	@Override
	protected ImageLoader createUiComponent() {
		getResources().getColor(R.color.bkg_no_image);
		return new ImageLoader(getResources().getColor(R.color.white));
		
	}
	
	/**
	 * Clears the stored selection, subject and category, and stops the next onPause from saving a
	 * position.
	 */
	@Override
	protected void handleBack() {
		settings.remove(getCurrentSelectionKey());
		settings.remove(getCurrentSubjectKey());
		settings.remove(getCategory());
		resetRequested = true;
	}
	
	@Override
	protected void onPause() {
		if (listView == null) {
			super.onPause();
			return;
		}
		// Position 0 is never written, so after scrolling back to the top an older saved row, say
		// 7, is still restored on resume.
		if (!resetRequested)
		if (listView.getFirstVisiblePosition() > 0)
			settings.putInt(getCurrentSelectionKey(), listView.getFirstVisiblePosition());
		super.onPause();
	}
		
	
	protected final void loadImage(ImageView iv, String imageUri) {
		// Passes !isScrolling to the image loader, so loading differs while the list is moving.
		getUiComponent().display(imageUri, iv, getSettingsDao(), getApplicationContext(), false, !isScrolling, false);
	
		
	}
	
	public boolean isSortingEnabled() {
		return false;
	}
	
	public final boolean isAvailableOn(Date dt, TripDao tripDao, int id) {
		boolean closed;
		int availabilityIndex = dateCache.indexOfKey(id); 
		if (availabilityIndex >= 0) {
			closed = dateCache.get(id);
		} else {
			closed = MtripUtils.isClosedAt(dt, tripDao, id);
			dateCache.put(id, closed);		
		}
	
		return !closed;
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		isScrolling = scrollState != SCROLL_STATE_IDLE;
		this.scrollState = scrollState;
		boolean needInvalidate = false;
		// Also redraws while scrolling past the end; for example, first row 8 with 5 visible and
		// 12 rows gives 13 > 12.
		if (this.scrollState == SCROLL_STATE_IDLE)
			needInvalidate = true;
		else if (listView != null && firstVisibleIndex + visibleItemCount > listView.getCount())
			needInvalidate = true;
		if (needInvalidate && listView != null)
			listView.invalidate();
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleIndex = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}
	
	@Override
	public void setLevel(float compassAngle) {
		// The exclusive bound is one past the last visible row; the loop stops as
		// soon as scrolling starts.
		int firstPosition = listView.getFirstVisiblePosition(); 
		int endPosition = listView.getLastVisiblePosition();
		if (endPosition < listView.getCount())
			endPosition += 1;
		for (int j = firstPosition; j < endPosition; j++) {
			if (isScrolling)
				break;
			// Every visible child must have a NearbyPoiViewHolder tag.
			NearbyPoiViewHolder holder = (NearbyPoiViewHolder) listView.getChildAt(j - firstPosition).getTag();
			int compassVisibility;
			// Rows without valid coordinates hide their compass instead of showing a heading.
			if (GeoUtils.isValidCoordinate(holder.latitude, holder.longitude)) {
				holder.compassView.setHeading(getAngleTo(holder.latitude, holder.longitude, compassAngle));
				compassVisibility = View.VISIBLE;
			} else {
				compassVisibility = View.INVISIBLE;
			}
			holder.compassView.setVisibility(compassVisibility);
		}
		
	}
	
	@Override
	public final boolean isActive() {
		// Returns true as soon as any condition holds: location unavailable, no list, not ready,
		// no fix yet, or scrolling.
		return  !isLocationAvailable() || listView == null || !isReady || lastLocation == null || isScrolling;
	}
	
	protected abstract boolean isLocationAvailable();
	


	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing()) {
			setSubjectsEnabled(false);
			
			// The adapter loses its cursor before the loader releases it, and the subject buttons
			// stay disabled until the next load finishes.
			adapter.swapCursor(null);
			
			
		}
		
	}	
	
	protected abstract RadiusCursor createQuery();

	private void setSubjectsEnabled(boolean enabled) {
		if (!isFinishing()) {
			int count = subjectsContainer.getChildCount(); 
			for (int i = 0; i < count; i++) {
				View child = subjectsContainer.getChildAt(i);
				// Only ToggleButton children are switched on or off; other views in the row are
				// left unchanged.
				if (child instanceof ToggleButton)
					((ToggleButton)child).setEnabled(enabled);
			}
		}
		
	}
}
