/*
 * Base view holder for day items in a RecyclerView. It carries public per-row state (selection,
 * position, id, day number, period, expansion) that binding code sets directly, and subclasses
 * must implement onClick.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract class DayItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public boolean selected;
	public int position;
	public int id;
	public int dayNumber;
	public int dayPeriod;
	public boolean expanded;
	
	protected int viewType;

	public DayItemViewHolder(final View itemView) {
		super(itemView);
	}


	@Override
	public String toString() {
		return "position: " + position + " id " + id + " dayPeriod : " + dayPeriod + " dayNumber: " + dayNumber;
	}
	
}
