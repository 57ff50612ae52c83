/*
 * Callbacks that search pages use to read the current query text and report a selected list item
 * or map search result, along with the query that produced it.
 */
package com.velbevik.view.fragment;

import com.skobbler.ngx.search.SKSearchResult;

public interface SearchCallback
{
    String getQueryText();



    void onItemSelected(int pos_click, int pos_child, int number, String originQuery);



    void onSearchResultSelected(SKSearchResult result, String originQuery);
}
