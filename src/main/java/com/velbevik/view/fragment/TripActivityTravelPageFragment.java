/*
 * Shows one day's travel list in a sticky-header recycler view. The parent
 * TripActivityFragmentTravel is passed to the constructor, or, after the system recreates the
 * fragment through the empty constructor, taken from the parent fragment in onCreate. onCreate
 * also reads the page number from the "num" argument. onCreateView sets up the list and its
 * spacing. onActivityCreated then starts a TravelCursorLoadTask, which fills recyclerView and
 * therefore needs onCreateView to have run first.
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
 * Page of the travel list.
 */
@SuppressLint("ValidFragment")
public final class TripActivityTravelPageFragment extends Fragment 
{
	/** The fragment argument representing the section number for a fragment. */
	int pageNumber;

	/**
	 * The list of this page
	 */
	StickyListHeadersRecyclerGridView recyclerView;

	TripActivityFragmentTravel travel;

	/**
	 * Used when the framework recreates the fragment. travel stays null until onCreate finds it
	 * among the parent fragments.
	 */
	public TripActivityTravelPageFragment()
	{
		super();
	}

	public TripActivityTravelPageFragment(final TripActivityFragmentTravel travel) 
	{
		super();
		this.travel = travel;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) 
	{	
		// Inflate the layout resource that'll be returned
		View rootView = inflater.inflate(R.layout.trip_activity_list_pager_travel, container, false);

		this.recyclerView = (StickyListHeadersRecyclerGridView)rootView.findViewById(R.id.itemsLV);

		this.recyclerView.setHasFixedSize(true);
		this.travel.getActivity().getApplicationContext();
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.travel.getActivity().getApplicationContext()));

		final int marginLeft = (int)(this.getResources().getDimension(R.dimen.dip_margin_left_nav));
		// Non-header rows get a bottom gap of dip_margin_left_nav, and the first row also gets a
		// top gap, so rows are spaced evenly. Header rows get no offset. With an adapter that is
		// not a StickyHeaderAdapter, every row counts as a non-header.
		this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() 
		{
			@Override
			public void getItemOffsets(final Rect outRect, final View view, final RecyclerView rv, final RecyclerView.State state) 
			{
				int position = rv.getChildAdapterPosition(view);
				RecyclerView.Adapter adapter = rv.getAdapter();
				boolean isHeader = false;
				if (adapter instanceof StickyHeaderAdapter)
				{
					isHeader = ((StickyHeaderAdapter)adapter).isHeader(position);
				}
				if (!isHeader)
				{	
					outRect.bottom = marginLeft;
					outRect.left = 0;
					outRect.right = 0;
					if (position == 0)
					{
						outRect.top = marginLeft;
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (this.travel == null && this.getParentFragment() instanceof TripActivityFragmentTravel)
		{
			this.travel = (TripActivityFragmentTravel)this.getParentFragment();
		}
		// Without arguments the page defaults to 1, which the load task turns into day 2.
		this.pageNumber = this.getArguments() != null ? getArguments().getInt("num") : 1;	
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new TravelCursorLoadTask(this).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
