package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.Bundle;

/**
 * The places tab of the search screen: the guide's places whose name matches the text; a chosen
 * place goes to the host's {@link SearchCallback#onItemSelected}.
 */
public class ArticlesSearchFragment extends SearchListFragment {

	private static final String KEY_POI_SEARCH = "KY_IS_POI_SEARCH";

	public static ArticlesSearchFragment newInstance(String query, boolean poiSearchAvailable) {
		ArticlesSearchFragment fragment = new ArticlesSearchFragment();
		Bundle args = new Bundle();
		args.putString(KEY_QUERY, query);
		args.putBoolean(KEY_POI_SEARCH, poiSearchAvailable);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	Cursor search(String text) {
		// The flag defaults to true when absent. When place search is off, null leaves the list
		// empty.
		if (!getArguments().getBoolean(KEY_POI_SEARCH, true)) {
			return null;
		}
		return getPrimaryDao().searchAttractions(text, null);
	}

	/** Place id, its subject id and the row's position. */
	@Override
	void onResultClick(Cursor row, int position, String text) {
		((SearchCallback) getActivity()).onItemSelected(row.getInt(row.getColumnIndex("_id")),
				row.getInt(row.getColumnIndex("ZIDMTRIP")), position, text);
	}
}
