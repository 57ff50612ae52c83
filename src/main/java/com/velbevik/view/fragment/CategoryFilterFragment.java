/*
 * Dialog that lists the categories for one subject and reports the chosen one to the host
 * activity. newInstance stores the subject in the arguments and onCreate reads it back.
 * onCreateView creates the adapter and starts loader 0, whose CategoryCursorLoader reads subjectId
 * from this fragment. Loaded cursors reach the adapter only while it and the activity exist, and
 * onDestroyView drops the views and destroys the loader.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quito.guide.R;

public final class CategoryFilterFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {
	/**
	 * Read by CategoryCursorLoader and passed back with each selection.
	 */
	int subjectId;
	private ListView listView;
	private CategoryCursorAdapter adapter;
	
	public static CategoryFilterFragment newInstance(final int subjectId) {
		final CategoryFilterFragment f = new CategoryFilterFragment();
        final Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", subjectId);
        // set the argument to the fragment
        f.setArguments(args);
        return f;
	}
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set through newInstance.
		subjectId = getArguments().getInt("KY_CURRENT_SUBJECT");
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		adapter = null;
		listView = null;
		getLoaderManager().destroyLoader(0);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.list_view_v3, parent);
		listView = (ListView) v.findViewById(R.id.listView);
		adapter = new CategoryCursorAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Loader id 0 matches the id destroyed in onDestroyView.
		getLoaderManager().initLoader(0, null, this);
		return v;
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		return new CategoryCursorLoader(this, getActivity());
	}
	

	@Override
	public final void onLoadFinished(Loader arg0, Object arg1) {
		final Cursor cursor = (Cursor) arg1;
		// Skips the swap once onDestroyView has nulled the adapter.
		if (!isActivityGone() && adapter != null) {
			adapter.swapCursor(cursor);
		}
	}

	@Override
	public final void onLoaderReset(Loader arg0) {
		if (!isActivityGone() && adapter != null) {
			adapter.swapCursor(null);
		}
	}

	@Override
	public final void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long id) {
		final CategorySelectionListener listener = (CategorySelectionListener) getActivity();
		// The id is the row's _id as reported by the cursor adapter, so picking the "All" row
		// sends category 0. The host activity must implement CategorySelectionListener.
		listener.onCategorySelected((int) id, subjectId);
		dismiss();
	}
}
