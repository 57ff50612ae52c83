/*
 * Base class for search tabs; subclasses supply search, which runs on a worker thread, and
 * onResultClick. runSearch is the single entry point for searching. It cancels any running task
 * and clears the list for blank text. Otherwise it starts a new AsyncTask whose cursor goes to the
 * adapter or is closed. Typing, the initial KY_QUERY argument and refresh all lead to runSearch,
 * and onDestroyView cancels the task and detaches the adapter.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velbevik.view.StreetSearchCursorAdapter;

/**
 * A tab of the search screen: a text field and the list of the names that match it, searched
 * again as the text changes or the host's query changes. The rows are read from a cursor with the
 * columns _id and ZA_ZNAME.
 */
abstract class SearchListFragment extends BaseFragment implements Refreshable {

	/**
	 * Argument key whose value, if present, is placed in the text field in onCreateView.
	 */
	static final String KEY_QUERY = "KY_QUERY";

	EditText queryView;
	ListView listView;
	StreetSearchCursorAdapter adapter;
	/**
	 * At most one search task is referenced at a time; every runSearch cancels and replaces it.
	 */
	private AsyncTask<String, Void, Cursor> task;

	/** Runs off the main thread; null: no result. */
	abstract Cursor search(String text);

	/** A row was chosen; the cursor sits on it. */
	abstract void onResultClick(Cursor row, int position, String text);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		queryView = new EditText(inflater.getContext());
		queryView.setSingleLine(true);
		root.addView(queryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView = new ListView(inflater.getContext());
		// Height 0 with weight 1 lets the list take all the space left below the text field.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		adapter = new StreetSearchCursorAdapter(getActivity().getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row cursor is handed to onResultClick only when the adapter returns one for
				// this position.
				Cursor row = (Cursor) adapter.getItem(position);
				if (row != null) {
					onResultClick(row, position, queryView.getText().toString());
				}
			}
		});
		queryView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				runSearch(s.toString());
			}
		});
		// The watcher is added before this setText, so a query passed as an argument starts a
		// search at once.
		String query = getArguments() != null ? getArguments().getString(KEY_QUERY) : null;
		if (query != null) {
			queryView.setText(query);
		}
		return root;
	}

	/** The host's query changed (the pager is refreshed): show and search it. */
	@Override
	public void refresh() {
		if (queryView != null && getActivity() instanceof SearchCallback) {
			String query = ((SearchCallback) getActivity()).getQueryText();
			// A different host query is put in the field, and the watcher then searches it. An
			// equal or null query re-runs the search on the current text.
			if (query != null && !query.equals(queryView.getText().toString())) {
				queryView.setText(query);
			} else {
				runSearch(queryView.getText().toString());
			}
		}
	}

	private void runSearch(final String text) {
		if (task != null) {
			// cancel(false) does not interrupt a search already running; its result is closed in
			// onCancelled and never reaches the adapter.
			task.cancel(false);
		}
		// Whitespace-only text such as "  " clears the list without running a search.
		if (text.trim().length() == 0) {
			task = null;
			if (adapter != null) {
				adapter.changeCursor(null);
			}
			return;
		}
		task = new AsyncTask<String, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(String... params) {
				return search(params[0]);
			}

			@Override
			protected void onPostExecute(Cursor result) {
				// These checks cover a view destroyed while the search ran; the cursor is then
				// closed instead of being bound.
				if (isCancelled() || isActivityGone() || adapter == null) {
					if (result != null) {
						result.close();
					}
					return;
				}
				adapter.changeCursor(result);
			}

			@Override
			protected void onCancelled(Cursor result) {
				if (result != null) {
					result.close();
				}
			}
		}.execute(text);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		if (adapter != null) {
			// With adapter set to null, a search that finishes later takes the close path in
			// onPostExecute instead of binding its cursor.
			adapter.changeCursor(null);
			adapter = null;
		}
	}
}
