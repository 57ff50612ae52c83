/*
 * View holder for the more panel's weather row; it binds nothing itself and keeps only its
 * adapter.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class WeatherHolder extends RecyclerView.ViewHolder {

    final MorePanelAdapter adapter;



    WeatherHolder(final MorePanelAdapter adapter, final View root) {
        super(root);

        this.adapter = adapter;
    }
}
