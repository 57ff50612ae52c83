package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.Bundle;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.search.SKSearchResult;

import java.util.ArrayList;

/**
 * The streets tab of the search screen: the guide's streets whose name matches the text; a chosen
 * street goes to the host's {@link SearchCallback#onSearchResultSelected}, placed at its first
 * point.
 */
public class SearchResultsFragment extends SearchListFragment {

	/**
	 * The query travels in the arguments, so it is still there when the system recreates the
	 * fragment.
	 */
	public static SearchResultsFragment newInstance(String query) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		Bundle args = new Bundle();
		args.putString(KEY_QUERY, query);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	Cursor search(String text) {
		return getPrimaryDao().searchStreets(text);
	}

	@Override
	void onResultClick(Cursor row, int position, String text) {
		int streetId = row.getInt(row.getColumnIndex("_id"));
		String name = row.getString(row.getColumnIndex("ZA_ZNAME"));
		SKCoordinate location = null;
		ArrayList<ArrayList<org.pellatec.track.GeoPoint>> lines = getPrimaryDao().getStreetById(streetId,
				getActivity().getApplicationContext());
		// A street with no lines, or whose first line has no points, is still handed on, with a
		// null location.
		if (lines != null && !lines.isEmpty() && !lines.get(0).isEmpty()) {
			org.pellatec.track.GeoPoint first = lines.get(0).get(0);
			location = new SKCoordinate(first.getLongitude(), first.getLatitude());
		}
		((SearchCallback) getActivity()).onSearchResultSelected(new SKSearchResult(streetId, name, location), text);
	}
}
