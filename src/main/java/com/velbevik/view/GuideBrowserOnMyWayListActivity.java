/*
 * Lists points of interest along the way, queried around lastLocation. It saves the first visible
 * row on pause unless isPaused is set. Back sets that flag, so leaving this way does not store the
 * row, and it also removes the saved row and, when it leaves, the category. persistState either
 * stores or clears the search state. onDestroy tears down the loader and drops view references.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import com.velbevik.Navigator;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiListCursor;
import com.velbevik.view.component.StickyListHeaders.StickyCursorAdapter;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.quito.guide.R;

public class GuideBrowserOnMyWayListActivity extends
		AbstractGuideBrowserListActivity implements BrowserListCallbacks {

	@Override
	protected final void handleBack() {

		// Removed on every back press, even when back only closes the search.
		ListPositionStore.remove(getSelectionKey());

		isPaused = true;
		if (isSearchOpen) {
			closeSearch(true);
		} else {

			ListPositionStore.remove(getCategoryKey());
			Navigator.getInstance().startTripOrMap(this, true);

		}
	}
	@Override
	public final void onSubjectPicked(final int poiId, final int requestCode) {
		Navigator.getInstance().startEditPoi(poiId, requestCode, this);
	}

	

	
	@Override	
	protected void onPause() {
		if (!isPaused) {
			if (listView != null) {
				// Row 0 is never written, so an earlier saved row stays in the store when the list
				// is at the top.
				if (listView.getFirstVisiblePosition() > 0) {
					ListPositionStore.putInt(getSelectionKey(),
							listView.getFirstVisiblePosition());
				}
			}
		}
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		

		// Loader 0 is destroyed after super.onDestroy.
		getSupportLoaderManager().destroyLoader(0);
		

		if (listAdapter != null) {
			listAdapter = null;
		}

		// Dialog id 3 is released along with the view fields.
		removeDialog(3);

		lastLocation = null;

		if (listView != null) {
			listView = null;
		}


		addRemoveButton = null;
		sortMode = null;

		searchEditText = null;

		addPoiButton = null;
		sortButton = null;

	
		layoutInflater = null;

		// Child views are removed before the layout reference is dropped.
		if (filterLayout != null) {
			filterLayout.removeAllViews();
			filterLayout = null;
		}
		
		if (topBanner != null) {
			topBanner = null;
		}
	}
	
	@Override	
	final void setupAddPoiButton(final View v) {
		v.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				setResult(RESULT_OK);
				Navigator.getInstance().startTripOrMap(GuideBrowserOnMyWayListActivity.this, true);

			}
		});
	}
	
	@Override	
	final void setupMapButton(final View v) {
		OnClickListener listener = new OnClickListener() {
			public final void onClick(View v) {
				Navigator.getInstance().startOnMyWayMap(GuideBrowserOnMyWayListActivity.this);
			}
		};
		v.setOnClickListener(listener);
	}
	
	
	@Override	
	final StickyCursorAdapter createAdapter() {
			return new GuideBrowserPoiAdapter(this);
	}
	
	@Override
	protected final void persistState(final boolean onPause) {
		// A pause keeps the search-open flag and text. Any other call removes both, plus the
		// category key.
		if (onPause) {
			ListPositionStore.putBoolean(getSearchOpenKey(), isSearchOpen);
			ListPositionStore.putString(getMessageKey(), searchText);

		} else {
			ListPositionStore.remove(getSearchOpenKey());
			ListPositionStore.remove(getMessageKey());
			ListPositionStore.remove(getCategoryKey());
		}
	}


	@Override
	public final void loadSubjectItems(final int subjectId) {
		Navigator.getInstance().startGuideActivity(GuideBrowserOnMyWayListActivity.this,GuideHtmlPoiOnMyWayActivity.class);
		if (isSearchOpen) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.searchEditText).getWindowToken(), 0);
		}
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request 550 restarts the loader so the list requeries.
		if (requestCode == 550 && resultCode == RESULT_OK) {
			restartLoader();
		}

	}

	@Override
	public final GuideQuery createSearchBuilder() {
		
		// Uses lastLocation as it stands when the search is built.
		return new NearbyPoiListCursor(lastLocation);
		
	}

	@Override
	public final void openAddPoi() {
		Navigator.getInstance().startBrowserMode(this, subjectId);
	}
}
