/*
 * Lets the user pick guides for the current voyage and keeps a counter of how many are still free
 * to choose. A support loader with id 0 supplies the list of MapDescriptor items, which is shown
 * in a list through GuideVoyageSelectionAdapter. At the same time SelectedGuidesLoadTask fills the
 * ids already chosen, and the static helpers give other classes a way to refresh the counter or
 * send the pending selection. onDestroy releases the views and both id lists together, so code
 * that runs later must check guideNumberView first.
 */
package com.velbevik.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.model.MapDescriptor;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

import java.util.ArrayList;

public class GuideVoyageSelectionActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<ArrayList<MapDescriptor>>, AbsListView.OnScrollListener {

	private ListView listView;
	TextView guideNumberView;
	private int scrollState;
	private int firstVisibleItem;
	private int visibleItemCount;
	boolean scrolling = true;
	private boolean destroyed = false;

	private int zeroValue = 0;
	private int oneValue = 1;
	private int twoValue = 2;
	private int threeValue = 3;
	/**
	 * Cap that updateGuideNumber compares with the combined count of selected and pending ids; it
	 * is also the number shown once the cap is reached.
	 */
	private int fourValue = 4;
	private int fiveValue = 5;
	private int sixValue = 6;
	private int sevenValue = 7;
	private int eightValue = 8;
	private int nineValue = 9;
	private int tenValue = 10;

	/**
	 * Ids already selected for the trip, filled in the background by
	 * SelectedGuidesLoadTask. Both lists are set to null in onDestroy, so nothing may
	 * touch them after that.
	 */
	ArrayList<String> selectedIds = new ArrayList<String>();
	ArrayList<String> pendingIds = new ArrayList<String>();

	/**
	 * Counts automatic resends after a network failure. SendGuideSelectionTask resets it
	 * once it gives up.
	 */
	int retryCount = 0;

	@Override
	protected final ImageLoader createUiComponent() {
		return new ImageLoader();
	}

	@Override
	public void onLoadFinished(
			android.support.v4.content.Loader<ArrayList<MapDescriptor>> loader,
			ArrayList<MapDescriptor> guidesRet) {
		ArrayList<MapDescriptor> guides = guidesRet;
		// Results that arrive after finish() has begun are dropped, so neither the adapter nor the
		// back navigation is touched on a closing screen.
		if (!this.isFinishing()) {
			if (guides != null && !guides.isEmpty()) {
				// The previous adapter is detached first, so each non-empty load replaces whatever
				// list was shown before.
				listView.setAdapter(null);
				listView.setAdapter(new GuideVoyageSelectionAdapter(this, guides));
			}

			// A null or empty result leaves the list unchanged, shows a short toast and returns to
			// the voyage through handleBack.
			if (guides == null || guides.isEmpty()) {
				MtripUtils.showShortToast(this, R.string.None);

				handleBack();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listview, int scrollState) {
		// True for the touch-scroll and fling states, false only when the list is idle.
		scrolling = scrollState!=SCROLL_STATE_IDLE;
		this.scrollState = scrollState;

		// Uses the positions stored by onScroll; for example, first item 10 with 5 visible in a
		// list of 14 gives 15 > 14, so the list is redrawn even while it is still moving.
		boolean loadMore = this.scrollState == SCROLL_STATE_IDLE
				|| (this.listView != null && ((this.firstVisibleItem + this.visibleItemCount) > this.listView.getCount()));
		if (loadMore && this.listView != null) {
			this.listView.invalidate();
		}
	}

	@Override
	protected final void handleBack() {
		Navigator.getInstance().startVoyage(this, true);
	}

	@Override
	public void onScroll(AbsListView listview, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public Loader<ArrayList<MapDescriptor>> onCreateLoader(int arg0,
			Bundle arg1) {
		Loader<ArrayList<MapDescriptor>> loader = new UnownedGuidesLoader(this, this);
		return loader;
	}

	@Override
	public void onLoaderReset(
			android.support.v4.content.Loader<ArrayList<MapDescriptor>> loader) {
		if (!this.isFinishing()) {
			listView.setAdapter(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		// The stored locale is applied before setContentView so that the layout and its strings
		// resolve in that locale.
		config.locale = AppPreferences.getLocale(this.getApplicationContext());
		resources.updateConfiguration(config,
				resources.getDisplayMetrics());
		setContentView(R.layout.guide_voyage_selection_activity);

		this.findViewById(R.id.saveBtn).setOnClickListener(new SaveGuideSelectionClickListener(this));
		this.guideNumberView = (TextView) this.findViewById(R.id.guideNumberTV);
		this.listView = (ListView) this.findViewById(R.id.itemsLV);
		this.listView.setOnScrollListener(this);
		// The chosen ids and the guide list are fetched in parallel, and nothing here orders the
		// two.
		new SelectedGuidesLoadTask(this).execute();
		// Id 0 must match the destroyLoader(0) call in onDestroy.
		this.getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		destroyed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The loader is torn down before the fields are cleared, so no later load callback has to
		// deal with a null listView.
		this.getSupportLoaderManager().destroyLoader(0);
		destroyed = true;

		if (this.listView != null) {
			this.listView = null;
		}

		// The lists are cleared and nulled together with guideNumberView; updateGuideNumber relies
		// on that view being null to avoid touching the lists.
		if (this.pendingIds != null) {
			this.pendingIds.clear();
			this.pendingIds = null;
		}

		if (this.selectedIds != null) {
			this.selectedIds.clear();
			this.selectedIds = null;
		}
		this.guideNumberView = null;
	}

	// Sends the pending guide selection and refreshes the trip.
	static void startAuthentication(GuideVoyageSelectionActivity activity) {
		// A new task is built on each call because an AsyncTask instance can execute only once;
		// SendGuideSelectionTask calls back here for each retry.
		new SendGuideSelectionTask(activity).execute(new Void[0]);
	}

	/**
	 * For example, 1 selected and 2 pending make 3 < 4, which shows the "select" text with max(0,
	 * 4 - 3) = 1; 5 ids show the "selected" text with 4.
	 */
	static void updateGuideNumber(GuideVoyageSelectionActivity activity) {
		if(activity.guideNumberView != null && !activity.isFinishing()){
			if((activity.selectedIds.size() + activity.pendingIds.size()) >= activity.fourValue){
				activity.guideNumberView.setText(activity.getString(R.string.You_have_selected_your_decimalValue__free_guides, activity.fourValue));
			}else{
				activity.guideNumberView.setText(activity.getString(R.string.Select_your_decimalValue__free_guide_s_, Math.max(0, activity.fourValue - (activity.selectedIds.size() + activity.pendingIds.size()))));
			}
		}
	}
}
