/*
 * Lists points of interest near the trip's current accommodation, which is loaded from
 * tripDatabase when services start. On resume it restores the saved scroll row from
 * ListPositionStore. The add and back actions return to the trip or map screen, and back first
 * clears the list's stored keys. Dates are disabled, and searches use a DateRangeCursor.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.velbevik.Navigator;
import com.velbevik.data.DateRangeCursor;
import com.velbevik.data.GuideQuery;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

public class GuideBrowserNearAccomodationListActivity extends
		AbstractGuideBrowserListActivity {

	GeoPoint accommodationSearch;

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		accommodationSearch = tripDatabase.loadCurrentAccommodation();
	}
	

	@Override
	protected void onResume() {
		// A missing key yields row 0. The list scrolls only when the adapter has more items than
		// the row, so a saved row 12 needs at least 13 items. The cast holds because createAdapter
		// returns a NearAccomodationAdapter.
		final int pos=ListPositionStore.getInt(getSelectionKey(), 0);
		if(pos>=0){			
			if(listView.getAdapter()!=null && listView.getAdapter().getItemCount()>pos){
				listView.scrollToPositionSafe(pos);
				((NearAccomodationAdapter)listView.getAdapter()).refresh();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		accommodationSearch = null;
	}

	@Override
	final void setupAddPoiButton(final View v) {
		v.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				// The OK result is set before navigating away, so the caller sees success.
				setResult(RESULT_OK);
				Navigator.getInstance().startTripOrMap(GuideBrowserNearAccomodationListActivity.this, true);
			}
		});

	}
	
	@Override	
	final void setupMapButton(final View v) {
		OnClickListener listener = new OnClickListener() {
			public final void onClick(View v) {
				Navigator.getInstance().startNearAccommodationMap(GuideBrowserNearAccomodationListActivity.this);
			}
		};
		v.setOnClickListener(listener);
	}

	@Override	
	final StickyCursorAdapter createAdapter() {
		return new NearAccomodationAdapter(this);		
	}
	
	

	@Override
	public final void loadSubjectItems(int subjectId) {		
		Navigator.getInstance().startGuideActivity(GuideBrowserNearAccomodationListActivity.this,GuideHtmlPoiNearAcccomodationActivity.class);
		// The keyboard is hidden only when the search field is open.
		if (isSearchOpen) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.searchEditText).getWindowToken(), 0);
		}
	}

	@Override
	public final boolean allowsDates() {
		return false;
	}

	@Override
	public final GuideQuery createSearchBuilder() {
		return new DateRangeCursor();
	}

	@Override
	public final void openAddPoi() {		
		Navigator.getInstance().startBrowserMode(this, subjectId);
	}

	@Override
	protected final void handleBack() {
		// isPaused is set whether back closes the search or leaves the screen.
		isPaused = true;
		if (isSearchOpen) {
			closeSearch(true);
		} else {
			// Clears every list key before leaving, so the search, category and scroll row start
			// afresh next time.
			ListPositionStore.removeKeys(getSubtitle(), getCategory(),
					getPositionKey(), getSelectionKey(),
					getCategoryKey(), getMessageKey(), getSearchOpenKey(),
					getOptionKey());
			
			
			Navigator.getInstance().startTripOrMap(GuideBrowserNearAccomodationListActivity.this, true);
			
		}
	}
	

}
