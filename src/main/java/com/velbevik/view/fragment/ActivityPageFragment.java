/*
 * Displays one page of a trip's activity list as a vertically scrolling list with sticky headers.
 * The parent TripActivityFragment comes either from the constructor or, after the system recreates
 * the fragment through the no-argument constructor, from getParentFragment in onCreate. The page
 * number is read from the "num" argument. onCreateView builds the list and its spacing.
 * onActivityCreated, which runs after onCreateView, then hands this fragment to
 * ActivityCursorLoadTask, so the list view already exists when loading starts.
 */
package com.velbevik.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.base.StickyHeaderAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.quito.guide.R;

/**
 * Shows the activity list of one page of a TripActivityFragment.
 */
@SuppressLint("ValidFragment")
public final class ActivityPageFragment extends Fragment {

	StickyListHeadersRecyclerGridView lvActivity;

	/**
	 * Taken from the "num" argument in onCreate; it is 1 when the fragment has no arguments at
	 * all.
	 */
	int pageNumber;

	/**
	 * onCreateView dereferences this, so it must be set by the constructor or found as the parent
	 * fragment in onCreate.
	 */
	TripActivityFragment tripFragment;

	/**
	 * Android re-instantiates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public ActivityPageFragment() {
		super();
	}

	public ActivityPageFragment(TripActivityFragment tripFragment) {
		super();
		this.tripFragment = tripFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.trip_activity_list_pager, container, false);

		lvActivity = (StickyListHeadersRecyclerGridView) rootView.findViewById(R.id.itemsLV);
		// Tells RecyclerView that adapter content changes do not change the list's own size, so it
		// can skip a full relayout.
		lvActivity.setHasFixedSize(true);
		tripFragment.getActivity().getApplicationContext();
		lvActivity.setLayoutManager(new LinearLayoutManager(tripFragment.getActivity().getApplicationContext()));


		// Converted to whole pixels once and captured by the decoration below, so every item uses
		// the same value.
		final int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		lvActivity.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int position = parent.getChildAdapterPosition(view);
				RecyclerView.Adapter adapter = parent.getAdapter();
				// Header rows get no offsets and sit flush. With an adapter that is not a
				// StickyHeaderAdapter, every row is spaced as an item.
				if ((adapter instanceof StickyHeaderAdapter) && ((StickyHeaderAdapter)adapter).isHeader(position)) {
					return;
				}

				// Add a bottom margin below each item
				outRect.bottom = margin;
				outRect.left = 0;
				outRect.right = 0;

				// Add top margin only for the first item
				if (position == 0) {
					outRect.top = margin;
				}
			}
		});


		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (tripFragment == null && getParentFragment() instanceof TripActivityFragment) {
			tripFragment = (TripActivityFragment) getParentFragment();
		}
		pageNumber = (getArguments() != null) ? getArguments().getInt("num") : 1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new ActivityCursorLoadTask(this).execute();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
