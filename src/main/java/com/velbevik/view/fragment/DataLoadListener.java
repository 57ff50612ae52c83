/*
 * Callback pair for the start and end of a data load, reporting whether any data arrived.
 */
package com.velbevik.view.fragment;

public interface DataLoadListener
{
    void onLoadStart();



    void onLoadEnd(boolean hasData);
}
